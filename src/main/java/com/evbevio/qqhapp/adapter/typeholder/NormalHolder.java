/*
 * Fills a single image row whose picture comes from stored preferences rather than from the bound
 * value. bindViewHolder reads the path saved under home_bottom_img and passes it to Glide with the
 * shared options.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.utils.GlideUtil;
import com.evbevio.qqhapp.utils.SPUtils;

public class NormalHolder extends AbstractViewHolder<String> {

    public ImageView homeBottomImg;

    public NormalHolder(View itemView) {
        super(itemView);
        homeBottomImg = (ImageView)itemView.findViewById(R.id.home_bottom_img);
    }

    @Override
    public void bindViewHolder(String data) {
        // The data argument is not read, and with no stored entry the default null is what reaches
        // Glide.
        String bottomImgPath = (String)SPUtils.get(homeBottomImg.getContext(), "home_bottom_img", null);
        Log.d("bindInviteViewHolder", "bottomImgPath:" + bottomImgPath);
        Glide.with(YxeApplication.getInstance())
                .load(bottomImgPath)
                .apply(GlideUtil.createGlideOptions(false))
                .into(homeBottomImg);
    }
}
