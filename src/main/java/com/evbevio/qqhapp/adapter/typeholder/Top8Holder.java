/*
 * Binds one TopEight deal row. bindViewHolder loads the item's image path through Glide using the
 * shared options plus a circle crop, so the logo is drawn round. It then copies the name, the
 * merchant name and the per text into their views.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.model.TopEight;
import com.evbevio.qqhapp.utils.GlideUtil;

public class Top8Holder extends AbstractViewHolder<TopEight>{

    public ImageView icon;

    public TextView title;

    public TextView merchantPer;

    public TextView merchantName;

    public Top8Holder(View itemView) {
        super(itemView);
        icon = (ImageView)itemView.findViewById(R.id.haitao_top8_deal_item_logo);
        title = (TextView)itemView.findViewById(R.id.haitao_top8_deal_item_title);
        merchantName = (TextView)itemView.findViewById(R.id.haitao_top8_deal_item_merchant_name);
        merchantPer = (TextView)itemView.findViewById(R.id.haitao_top8_deal_item_merchant_per);
    }

    @Override
    public void bindViewHolder(TopEight datas) {
        String path = datas.getPath();
        Glide.with(YxeApplication.getInstance())
                .load(path)
                .apply(GlideUtil.createGlideOptions(false).circleCrop())
                .into(icon);
        // The title color is set to black on every bind, so a color applied to this view earlier
        // does not carry over when the row is reused.
        title.setTextColor(Color.BLACK);
        title.setText(datas.getName());
        merchantName.setText(datas.getMerchantname());
        merchantPer.setText(datas.getPer());
    }

}
