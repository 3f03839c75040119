/*
 * Fills the home invite row. Two images get their paths from SPUtils storage under the keys
 * home_left_img and home_right_img, and two panels open YxehtFragmentShowActivity with a screen
 * type extra. The VIP panel opens the upgrade screen. The invite panel first removes the
 * invite_without_login entry, then opens the invite registration screen. The String model is not
 * read.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.utils.GlideUtil;
import com.evbevio.qqhapp.utils.SPUtils;

public class InviteHolder extends AbstractViewHolder<String> {

    public ImageView homeLeftImg;
    public ImageView homeRightImg;
    public View mVipUpgrade;
    public View mInviteUser;

    public InviteHolder(View itemView) {
        super(itemView);
        mVipUpgrade = itemView.findViewById(R.id.vip_upgrade_panel);
        mInviteUser = itemView.findViewById(R.id.invite_user_panel);
        homeLeftImg = (ImageView) itemView.findViewById(R.id.home_left_img);
        homeRightImg = (ImageView) itemView.findViewById(R.id.home_right_img);
    }

    @Override
    public void bindViewHolder(String model) {

        // A missing key yields null, which is passed to Glide as the load source; both paths are
        // logged under the tag bindInviteViewHolder.
        String leftImgPath = (String) SPUtils.get(homeLeftImg.getContext(), "home_left_img", null);
        Log.d("bindInviteViewHolder", "leftImgPath:" + leftImgPath);
        Glide.with(YxeApplication.getInstance()).load(leftImgPath).apply(GlideUtil.createGlideOptions(false)).into(homeLeftImg);
        String rightImgPath = (String) SPUtils.get(homeLeftImg.getContext(), "home_right_img", null);
        Log.d("bindInviteViewHolder", "rightImgPath:" + rightImgPath);
        Glide.with(YxeApplication.getInstance()).load(rightImgPath).apply(GlideUtil.createGlideOptions(false)).into(homeRightImg);

        // Listeners are reset on each bind and capture nothing from the model, so reusing the row
        // does not change what they do.
        mVipUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                // fragment_show_type tells YxehtFragmentShowActivity which screen to show.
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_VIP_UPGRADE);
                YxeApplication.getInstance().startActivity(intent);
            }
        });

        mInviteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored invite_without_login entry is cleared before the invite screen opens,
                // so that screen starts without it.
                SPUtils.remove(YxeApplication.getInstance(), "invite_without_login");
                Intent intent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_INVITE_FOR_REGIST);
                YxeApplication.getInstance().startActivity(intent);
            }
        });
    }
}
