/*
 * Fills one coupon item row from a Coupon model. The item image and shop logo load through Glide,
 * and the text fields get fallbacks, so missing data hides a view or shows a tip instead of blank
 * text. Unlike the saved-coupon row it has no action button, and the price line comes from the
 * coupon use value.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.model.Coupon;
import com.evbevio.qqhapp.utils.GlideUtil;

public class CouponHolder extends AbstractViewHolder<Coupon> {

    public ImageView goodIcon;
    public TextView goodTitle;
    public ImageView shopIcon;
    public TextView shopName;
    public TextView saleVol;
    public TextView goodPrice;
    public TextView goodCoupon;

    public CouponHolder(View itemView) {
        super(itemView);
        goodIcon = (ImageView) itemView.findViewById(R.id.good_icon);
        goodTitle = (TextView) itemView.findViewById(R.id.good_title);
        shopIcon = (ImageView) itemView.findViewById(R.id.shop_icon);
        shopName = (TextView) itemView.findViewById(R.id.shop_name);
        saleVol = (TextView) itemView.findViewById(R.id.sale_vol);
        goodPrice = (TextView) itemView.findViewById(R.id.good_price);
        goodCoupon = (TextView) itemView.findViewById(R.id.good_coupon);
    }

    @Override
    public void bindViewHolder(final Coupon model) {

        String icon = model.getPicture();
        Glide.with(YxeApplication.getInstance()).load(icon).apply(GlideUtil.createGlideOptions(false)).into(goodIcon);

        String shopIconUrl = model.getMerchantImg();
        goodTitle.setText(model.getCommodityname());

        String shopNameText = model.getShop();
        // The shop logo hides when the merchant image URL is empty and loads otherwise. Visibility
        // is set both ways because a reused row may hold the other state.
        if (TextUtils.isEmpty(shopIconUrl)) {
            shopIcon.setVisibility(View.GONE);
        } else {
            shopIcon.setVisibility(View.VISIBLE);
            Glide.with(YxeApplication.getInstance()).load(shopIconUrl).apply(GlideUtil.createGlideOptions(false)).into(shopIcon);

        }
        if (TextUtils.isEmpty(shopNameText)) {
            shopName.setVisibility(View.GONE);
        } else {
            shopName.setVisibility(View.VISIBLE);
            shopName.setText(shopNameText);
        }

        String sales = model.getSales();
        // The text "null" is treated as no value so the sales line hides.
        if ("null".equals(sales)) {
            sales = null;
        }
        if (TextUtils.isEmpty(sales)) {
            saleVol.setVisibility(View.GONE);
        } else {
            saleVol.setVisibility(View.VISIBLE);
            saleVol.setText(YxeApplication.getRes().getString(R.string.coupon_sales_count, sales));
        }

        String priceDeno = model.getCoupon_use();
        String noPriceInfoTip = YxeApplication.getRes().getString(R.string.coupon_no_price_info_tip);
        // An empty use value shows the coupon_no_price_info_tip string; otherwise the value is
        // formatted into coupon_item_deno.
        String goodPriceDeno = TextUtils.isEmpty(priceDeno) ? noPriceInfoTip : YxeApplication.getRes().getString(R.string.coupon_item_deno, priceDeno);
        goodPrice.setText(goodPriceDeno);

        String couponDeno = model.getCouponvalue();
        // An empty coupon value is set as empty text, so a reused row does not keep the last
        // item's value.
        if (TextUtils.isEmpty(couponDeno)) {
            couponDeno = "";
        }
        goodCoupon.setText(couponDeno);
    }
}
