/*
 * Fills one overseas deal row. The image path is trimmed and loaded through Glide wrapped in
 * MyGlideUrl, and the name, discount text, merchant and time are set with blank or dash fallbacks.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.model.HaitaoDeal;
import com.evbevio.qqhapp.utils.GlideUtil;
import com.evbevio.qqhapp.utils.MyGlideUrl;

public class HaitaoDealHolder extends AbstractViewHolder<HaitaoDeal> {

    public ImageView goodIcon;
    public TextView goodTitle;
    public TextView shopName;
    public TextView shopPer;
    public TextView durationTime;

    public HaitaoDealHolder(View itemView) {
        super(itemView);
        goodIcon = (ImageView) itemView.findViewById(R.id.oversea_good_icon);
        goodTitle = (TextView) itemView.findViewById(R.id.oversea_good_title);
        shopPer = (TextView) itemView.findViewById(R.id.oversea_good_merchant_per) ;
        shopName = (TextView) itemView.findViewById(R.id.oversea_good_merchant);
        durationTime = (TextView) itemView.findViewById(R.id.oversea_activity_time);
    }

    @Override
    public void bindViewHolder(HaitaoDeal model) {

        // The default image is set first, so a reused row does not show the previous item's
        // picture while the new one loads.
        goodIcon.setImageResource(R.mipmap.ic_loading_default);

        String icon = model.getPath();
        // Strip the trailing size suffix after the last underscore
        if (!TextUtils.isEmpty(icon) && icon.contains("_")) {
            // Example: "pic_1.jpg" becomes "pic"; a path without an underscore is kept whole.
            icon = icon.substring(0, icon.lastIndexOf("_"));
        }
        Glide.with(YxeApplication.getInstance()).load(new MyGlideUrl(icon)).apply(GlideUtil.createGlideOptions(false)).into(goodIcon);

        goodTitle.setText(model.getName());

        shopPer.setText(model.getPer());
        String shopNameText = model.getMerchantname();
        if (TextUtils.isEmpty(shopNameText)) {
            shopNameText = "";
        }
        shopName.setText(shopNameText);

        String durationTimeText = model.getTime();
        if ("null".equals(durationTimeText)) {
            durationTimeText = null;
        }
        // A missing or "null" time shows "-", so the view stays visible with a placeholder rather
        // than hiding.
        durationTime.setText(TextUtils.isEmpty(durationTimeText) ? "-" : durationTimeText);
    }
}
