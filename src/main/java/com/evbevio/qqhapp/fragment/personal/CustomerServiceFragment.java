/*
 * Offers three customer-service contacts, each a button that opens a QQ chat with a fixed number.
 * A click maps the button id to its number and checks that a QQ client package is installed. It
 * then builds an mqqwpa chat URI and starts it only if some activity resolves that intent.
 * refreshData and refreshUI hold no work, so the screen has nothing to load when it starts.
 */
package com.evbevio.qqhapp.fragment.personal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.base.BaseFragment;

import java.util.List;

public class CustomerServiceFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = CustomerServiceFragment.class.getSimpleName();

    public static CustomerServiceFragment newInstance() {
        CustomerServiceFragment fragment = new CustomerServiceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_service, container, false);
        // All three entries share this fragment as listener; onClick tells them apart by view id.
        view.findViewById(R.id.customer_ser1).setOnClickListener(this);
        view.findViewById(R.id.customer_ser2).setOnClickListener(this);
        view.findViewById(R.id.customer_ser3).setOnClickListener(this);
        return view;
    }

    private void refreshData() {

    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onStart() {
        super.onStart();
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Stays null for any other id, so the empty check below skips the launch.
        String qq = null;
        switch (v.getId()) {
            case R.id.customer_ser1:
                qq = "1000000001";
                break;
            case R.id.customer_ser2:
                qq = "1000000002";
                break;
            case R.id.customer_ser3:
                qq = "1000000003";
                break;
            default:
        }
        // Both checks must pass: the first needs an installed client, the second needs an activity
        // that handles the URI, since startActivity throws ActivityNotFoundException when none
        // does.
        if (!TextUtils.isEmpty(qq) && isQQClientAvailable(YxeApplication.getInstance())) {
            final String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
            if (isValidIntent(YxeApplication.getInstance(), intent)) {
                startActivity(intent);
            }
        }
    }

    /**
     * 判断qq是否可用
     *
     * @param context 上下文
     * @return 是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Walks every installed package and returns true at the first whose name equals one of
        // three client package names, ignoring case; a null list gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite")
                        || pn.equalsIgnoreCase("com.tencent.mobileqq")
                        || pn.equalsIgnoreCase("com.tencent.tim")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isValidIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // A non-empty list means at least one activity can take the intent.
        List activities = packageManager.queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }

}
