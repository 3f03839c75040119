/*
 * Binds one Merchant row in a list. The constructor looks up the icon, per and name views once,
 * and bindViewHolder fills them each time the row is reused. The icon is loaded through Glide from
 * the merchant's path, the per text is copied as is, and the name line is built from a string
 * resource with the country as its parameter.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.model.Merchant;
import com.evbevio.qqhapp.utils.GlideUtil;

public class MerchantHolder extends AbstractViewHolder<Merchant>{

    public TextView merchantName;

    public ImageView merchantIcon;

    public TextView merchantPer;

    public MerchantHolder(View itemView) {
        super(itemView);
        merchantIcon = (ImageView)itemView.findViewById(R.id.seller_icon);
        merchantPer = (TextView)itemView.findViewById(R.id.seller_per);
        merchantName = (TextView)itemView.findViewById(R.id.seller_name);
    }

    @Override
    public void bindViewHolder(Merchant data) {
        String path = data.getPath();
        Glide.with(YxeApplication.getInstance())
                .load(path)
                .apply(GlideUtil.createGlideOptions(false))
                .into(merchantIcon);
        merchantPer.setText(data.getPer());
        String countryText = YxeApplication.getRes().getString(R.string.merchant_country_with_mname_param, data.getCountry());
        // The text is set in both branches so a reused row never keeps an old value; only
        // visibility differs, and GONE takes the line out of the layout when the per flag is on.
        if(data.isShowPer()) {
            merchantName.setText(countryText);
            merchantName.setVisibility(View.GONE);
        } else {
            merchantName.setText(countryText);
            merchantName.setVisibility(View.VISIBLE);
        }
    }

}
