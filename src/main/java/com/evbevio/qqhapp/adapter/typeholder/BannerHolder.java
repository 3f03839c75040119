/*
 * Fills a navigation banner cell either from bundled resources or from a remote image and title,
 * chosen for each item by isLocal.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestOptions;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.model.NavItemOption;
import com.evbevio.qqhapp.utils.GlideUtil;

public class BannerHolder extends AbstractViewHolder<NavItemOption> {

    public ImageView bannerLogo;
    public TextView bannerTitle;

    public BannerHolder(View itemView) {
        super(itemView);

        bannerLogo = (ImageView) itemView.findViewById(R.id.demo_logo);
        bannerTitle = (TextView) itemView.findViewById(R.id.demo_title);
    }

    @Override
    public void bindViewHolder(NavItemOption navItemOption) {

        // Local items use resource ids for both icon and title. Remote items load the image URL
        // with Glide, centered inside the view without upscaling, and set a plain text title.
        if (navItemOption.isLocal()) {
            bannerLogo.setImageResource(navItemOption.getIconResId());
            bannerTitle.setText(navItemOption.getTitleResId());
        } else {
            String url = navItemOption.getImagePath();

            // The request is only built here; into starts it after the transform is applied.
            RequestBuilder<Drawable> builder = Glide.with(YxeApplication.getInstance()).load(url);
            GlideUtil.createGlideOptions(false);
            builder.apply(RequestOptions.bitmapTransform(new CenterInside())).into(bannerLogo);
            bannerTitle.setText(navItemOption.getTitle());
        }
    }
}
