/*
 * Shows one saved coupon item and lets the user toggle its saved state from the row's button.
 * bindViewHolder fills the image, title, shop, sales, price and coupon text, sets the button label
 * from the item's collect flag, and wires the button to collectGood with the item id. collectGood
 * checks for a login token, shows a lazily created progress dialog, sends the collect request on
 * an IO thread and handles the reply on the main thread. The reply's code or message decides the
 * toast text and the new button label, and a YxehtFragmentShowActivity host is asked to refresh
 * the saved-items screen.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.fragment.personal.MyCollectFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CollectCoupon;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.utils.GlideUtil;
import com.evbevio.qqhapp.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CollectCouponHolder extends AbstractViewHolder<CollectCoupon> {

    public ImageView goodIcon;
    public TextView goodTitle;
    public ImageView shopIcon;
    public TextView shopName;
    public TextView saleVol;
    public TextView goodPrice;
    public TextView goodCoupon;
    public Button cancelBtn;

    /**
     * Created on the first click and reused for later requests from this holder; both the error
     * and the completion path dismiss it.
     */
    private CustomDialog mCustomDialog;

    public CollectCouponHolder(View itemView) {
        super(itemView);
        goodIcon = (ImageView) itemView.findViewById(R.id.collect_good_icon);
        goodTitle = (TextView) itemView.findViewById(R.id.collect_good_title);
        shopIcon = (ImageView) itemView.findViewById(R.id.collect_shop_icon);
        shopName = (TextView) itemView.findViewById(R.id.collect_shop_name);
        saleVol = (TextView) itemView.findViewById(R.id.collect_sale_vol);
        goodPrice = (TextView) itemView.findViewById(R.id.collect_good_price);
        goodCoupon = (TextView) itemView.findViewById(R.id.collect_good_coupon);
        cancelBtn = (Button) itemView.findViewById(R.id.collect_good_cancel_coupon);
    }

    @Override
    public void bindViewHolder(final CollectCoupon model) {

        String icon = model.getPicture();
        Glide.with(YxeApplication.getInstance()).load(icon).apply(GlideUtil.createGlideOptions(false)).into(goodIcon);
        goodTitle.setText(model.getCommodityname());

        String shopNameText = model.getShop();
        String shopIconUrl = null;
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
        // The literal text "null" counts as no sales, so the line hides instead of showing that
        // text.
        if ("null".equals(sales)) {
            sales = null;
        }
        if (TextUtils.isEmpty(sales)) {
            saleVol.setVisibility(View.GONE);
        } else {
            saleVol.setVisibility(View.VISIBLE);
            saleVol.setText(YxeApplication.getRes().getString(R.string.coupon_sales_count, sales));
        }

        String priceDeno = model.getPrice();
        String noPriceInfoTip = YxeApplication.getRes().getString(R.string.coupon_no_price_info_tip);
        // A missing price shows a fixed tip; otherwise the price is formatted into the
        // coupon_item_deno string.
        String goodPriceDeno = TextUtils.isEmpty(priceDeno) ? noPriceInfoTip : YxeApplication.getRes().getString(R.string.coupon_item_deno, priceDeno);
        goodPrice.setText(goodPriceDeno);

        String couponDeno = model.getCouponvalue();
        if (TextUtils.isEmpty(couponDeno)) {
            couponDeno = "";
        }
        goodCoupon.setText(couponDeno);

        String collectStatus = model.getIsCollect();
        // Flag "1" means saved, so the button offers removal; "0" offers saving. Any other value
        // leaves the label the view already has.
        if ("1".equals(collectStatus)) {
            cancelBtn.setText("取消收藏");
        } else if ("0".equals(collectStatus)) {
            cancelBtn.setText("收藏");
        }

        // A new listener replaces the old one on each bind, so a reused row always acts on its
        // current item.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectGood(model.getId());
            }
        });
    }


    /**
     * Sends one request for the given item id, the same one whether saving or removing; which of
     * the two happened is read from the reply in onComplete.
     */
    void collectGood(String itemId){

        // Without a token nothing is sent and no dialog is shown.
        if (TextUtils.isEmpty(YxeApplication.getToken())) {
            Toast.makeText(YxeApplication.getInstance(), "token失效, 请重新登录!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is built with the row view's context, while the toasts use the application
        // instance.
        if (mCustomDialog == null) {
            Context context = itemView.getContext();
            mCustomDialog = new CustomDialog(context, R.style.CustomDialog);
        }
        mCustomDialog.show();

        HttpMethods.getInstance().createBizService(UserService.class)
                .collect(YxeApplication.getToken(), itemId, "json")
                .subscribeOn(Schedulers.io()) // 指定 subscribe() 发生在 IO 线程
                .observeOn(AndroidSchedulers.mainThread()) //指定 Subscriber 的回调发生在主线程
                .subscribe(new Observer<CommonResponse<List<CollectCoupon>>>() {

                    // Holds the last reply seen in onNext; onComplete reads it, and it stays null
                    // if the stream completes without an item.
                    CommonResponse<List<CollectCoupon>> response;

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CommonResponse<List<CollectCoupon>> commonResponse) {
                        response = commonResponse;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // In RxJava an error ends the stream without onComplete, so the dialog
                        // must be dismissed here as well.
                        mCustomDialog.dismiss();
                        Toast.makeText(YxeApplication.getInstance(), "收藏失败!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        mCustomDialog.dismiss();
                        if (response != null) {
                            Context context = itemView.getContext();
                            int resultCode = response.getCode();
                            String message = response.getMessage();
                            // 900001 and 900002 map to fixed texts and labels: after saving the
                            // button offers removal, and after removing it offers saving.
                            switch (resultCode){
                                case 900001:
                                    message = "收藏成功";
                                    cancelBtn.setText("取消收藏");
                                    break;
                                case 900002:
                                    message = "取消收藏成功";
                                    cancelBtn.setText("收藏");
                                    break;
                                default:
                                    // For other codes the message text decides. "取消" found past
                                    // the first character counts as removed, otherwise "成功"
                                    // found past the first character counts as collected. Anything
                                    // else keeps the server message and leaves the label alone.
                                    if (!TextUtils.isEmpty(message)) {
                                        // Example: the message "已取消收藏" has "取消" at index 1, so it
                                        // counts as removed. A message that starts with "取消" has
                                        // index 0 and falls through to the "成功" check.
                                        int cancelIndex = message.indexOf("取消");
                                        if (cancelIndex > 0) {
                                            message = "取消收藏成功";
                                            cancelBtn.setText("收藏");
                                        } else {
                                            int successIndex = message.indexOf("成功");
                                            if (successIndex > 0) {
                                                message = "收藏成功";
                                                cancelBtn.setText("取消收藏");
                                            }
                                        }
                                    }
                                    break;
                            }
                            // Code 200 is checked after the switch and replaces only the toast
                            // text; the button keeps whatever label the switch left.
                            if (resultCode == 200) {
                                message = "操作成功";
                            }

                            // The saved-items fragment, found by its simple class name, is
                            // refreshed only when the row lives in YxehtFragmentShowActivity;
                            // elsewhere only the toast shows.
                            if (context instanceof YxehtFragmentShowActivity) {
                                YxehtFragmentShowActivity activity = (YxehtFragmentShowActivity) context;
                                activity.refreshFragment(MyCollectFragment.class.getSimpleName());
                            }
                            Toast.makeText(YxeApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            // A stream that completes with no reply is reported as a failure.
                            Toast.makeText(YxeApplication.getInstance(), "操作失败!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
