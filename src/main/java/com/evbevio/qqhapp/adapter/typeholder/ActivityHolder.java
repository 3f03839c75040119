/*
 * Binds one activity row. The remote icon loads through Glide into a custom target that resizes
 * the image view and the bitmap to a third of the screen width. Title, deal text, time and
 * merchant name are then filled in. The time and merchant rows hide when empty, and a time holding
 * the literal text "null" counts as empty. Because holders are reused, the icon request from the
 * previous bind is cleared before a new one starts, and the view's layout params are rewritten on
 * every load.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.model.HaitaoActivity;
import com.evbevio.qqhapp.utils.GlideUtil;
import com.evbevio.qqhapp.utils.ScreenUtils;

public class ActivityHolder extends AbstractViewHolder<HaitaoActivity> {

    public ImageView goodIcon;
    public TextView goodTitle;
    public TextView durationTime;
    public TextView merchantname;
    public TextView per;
    /**
     * The icon request of the last bind, cleared on the next bind so an older image cannot land
     * on a reused row.
     */
    private SimpleTarget<Drawable> mIconTarget;

    public ActivityHolder(View itemView) {
        super(itemView);
        goodIcon = (ImageView) itemView.findViewById(R.id.oversea_activity_icon);
        goodTitle = (TextView) itemView.findViewById(R.id.oversea_activity_title);
        per = (TextView) itemView.findViewById(R.id.oversea_activity_deal) ;
        durationTime = (TextView) itemView.findViewById(R.id.oversea_activity_date);
        merchantname = (TextView) itemView.findViewById(R.id.oversea_activity_merchant_name);
    }

    @Override
    public void bindViewHolder(HaitaoActivity activity) {

        String icon = activity.getPath();
        Glide.with(YxeApplication.getInstance()).clear(mIconTarget);
        // The target, not the view, receives the drawable so the height can be set from the real
        // aspect ratio before the bitmap is shown.
        mIconTarget = Glide.with(YxeApplication.getInstance()).load(icon).apply(GlideUtil.createGlideOptions(false)).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                BitmapDrawable bd = (BitmapDrawable) resource;
                Bitmap bm = bd.getBitmap();

                // Scale the icon to a third of the screen width, keeping the aspect ratio
                LinearLayout.LayoutParams bmLayoutParams = (LinearLayout.LayoutParams) goodIcon.getLayoutParams();
                // Multiplying by 1.0f forces float division; for a 400x300 bitmap the ratio is
                // 0.75 rather than integer 0.
                float ratio = bm.getHeight()/(bm.getWidth() * 1.0f);
                // Example: a screen width of 1080 gives a width of 360 and a height of 0.75 * 1080
                // / 3 = 270.
                bmLayoutParams.height = (int) (ratio * ScreenUtils.getScreenWidth(YxeApplication.getInstance()) / 3.0f);
                bmLayoutParams.width = ScreenUtils.getScreenWidth(YxeApplication.getInstance()) / 3;
                goodIcon.setLayoutParams(bmLayoutParams);
                // The bitmap is rescaled to exactly the view size, so the view shows it without
                // further scaling.
                Bitmap zoomedBitmap = zoomImg(bm, bmLayoutParams.width, bmLayoutParams.height);
                goodIcon.setImageBitmap(zoomedBitmap);
            }
        });

        goodTitle.setText(activity.getTitle());

        String perValue = activity.getPer();
        per.setText(perValue);

        String timeValue = activity.getTime();
        // Some models carry the text "null" instead of a real null; it is treated as missing so
        // the row hides.
        if ("null".equals(timeValue)) {
            timeValue = null;
        }
        if (TextUtils.isEmpty(timeValue)) {
            durationTime.setVisibility(View.GONE);
        } else {
            durationTime.setVisibility(View.VISIBLE);
            durationTime.setText(timeValue);
        }

        String merchantnameValue = activity.getMerchantname();
        if (TextUtils.isEmpty(merchantnameValue)) {
            merchantname.setVisibility(View.GONE);
        } else {
            merchantname.setVisibility(View.VISIBLE);
            merchantname.setText(merchantnameValue);
        }

    }

    /**
     * Returns a new bitmap stretched to newWidth by newHeight, using separate x and y scale
     * factors with filtering on. The source bitmap is passed in and not changed here. Example:
     * 400x300 to 360x270 gives scales of 0.9 and 0.9.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newBm;
    }
}
