/*
 * Shows a tutorial menu whose two entries each open a tutorial page in WebViewActivity, passing
 * that page's title and address as extras.
 */
package com.evbevio.qqhapp.fragment.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.WebViewActivity;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.base.BaseFragment;

public class TutorialFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "TutorialFragment";

    public static TutorialFragment newInstance() {
        // An empty argument Bundle is attached, so getArguments() returns a bundle rather than
        // null.
        TutorialFragment fragment = new TutorialFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        // Both entries share onClick, which tells them apart by view id.
        view.findViewById(R.id.qun_tuiguang).setOnClickListener(this);
        view.findViewById(R.id.youhuiquan_jiaocheng).setOnClickListener(this);

        return view;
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
    public void onClick(View view) {
        int id = view.getId();
        // url stays null for any other id, and the empty check below then skips the launch.
        String url = null;
        String title = null;
        switch (id) {
            case R.id.qun_tuiguang :
                url = "http://tutorial-portal.example/index.php/port/dc.html";
                title = "群推广教程";
                break;
            case R.id.youhuiquan_jiaocheng:
                url = "http://tutorial-portal.example/index.php/port/tc.html";
                title = "优惠券使用教程";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(url)) {
            // WebViewActivity receives the web show type, the title and the address under the
            // extras fragment_show_type, fragment_title and url_need_load.
            Intent intent = new Intent(YxeApplication.getInstance(), WebViewActivity.class);
            intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_WEB_VIEW_SHOW);
            intent.putExtra("fragment_title", title);
            intent.putExtra("url_need_load", url);
            startActivity(intent);
        }
    }

    @Override
    public void refreshUI() {

    }

    private void refreshData() {
        
    }
}
