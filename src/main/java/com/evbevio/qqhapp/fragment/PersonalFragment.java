/*
 * Shows the personal-center screen. On each start it reads the stored login token and profile
 * values, fills the header, then shows or hides the member-only panels depending on whether a
 * token is present. All clicks go through one onClick, which opens a screen, an edit dialog or the
 * login screen, logs out, or starts the update check, depending on the panel and the login state.
 * Logging out wipes the stored user keys and resets the fields, so later clicks act as logged out.
 * The update path runs in order: a server check, a confirm dialog that stores the chosen
 * AppUpdate, a background download to a fixed APK path, then an install intent for that same file.
 */
package com.evbevio.qqhapp.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.LoginActivity;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.activities.personal.ApplyCashActivity;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.fragment.personal.EditDialogFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.AppUpdate;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.utils.AppUtils;
import com.evbevio.qqhapp.utils.L;
import com.evbevio.qqhapp.utils.SPUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "PersonalFragment";
    private static final String LOGIN_BUTTON_TEXT = "点击登录/注册";
    private static final int INSTALL_TOKEN = 0x01;

    /**
     * Panels hidden while logged out and shown after login; viewShowControl toggles them as a
     * group, so a new member-only panel must be added to both of its branches.
     */
    private View mLogoutPanel, mApplyCashPanel, mViewCashPanel, //
            myPerformancePanel, mMyInvitationPanel, mModifyNickNamePanel, mModifyPasswordPanel, mPersonalInfoPanel;
    private TextView mUserNameTV, mVipTitleTV, mUserInviteCodeTV;

    /**
     * Cached profile values; mToken is the login flag, since every check in this class treats a
     * non-empty token as logged in.
     */
    private String mToken, mUserName, mIsVip, mUserPhone, mUserIC;

    /**
     * Created anew for each download and shared with the task, which shows it, updates it and
     * dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Attaches an empty argument Bundle; nothing in this class reads arguments.
     */
    public static PersonalFragment newInstance() {
        PersonalFragment fragment = new PersonalFragment();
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_personal, container, false);

        // Kept so fillData and logout can swap this panel's background.
        mPersonalInfoPanel = rootView.findViewById(R.id.personal_info_panel);

        mUserNameTV = (TextView) rootView.findViewById(R.id.username);
        mUserNameTV.setOnClickListener(this);

        mVipTitleTV = (TextView) rootView.findViewById(R.id.is_super_vip);
        mVipTitleTV.setOnClickListener(this);

        mUserInviteCodeTV = (TextView) rootView.findViewById(R.id.user_invite_code);

        // These panels, like the update panel below, get no field because their visibility never
        // changes.
        rootView.findViewById(R.id.my_favourite_panel).setOnClickListener(this);
        rootView.findViewById(R.id.optional_tutorial_panel).setOnClickListener(this);
        rootView.findViewById(R.id.contact_service_panel).setOnClickListener(this);

        mApplyCashPanel = rootView.findViewById(R.id.apply_cash_panel);
        mApplyCashPanel.setOnClickListener(this);

        mViewCashPanel = rootView.findViewById(R.id.view_cash_panel);
        mViewCashPanel.setOnClickListener(this);

        myPerformancePanel = rootView.findViewById(R.id.my_performance_panel);
        myPerformancePanel.setOnClickListener(this);

        mMyInvitationPanel = rootView.findViewById(R.id.my_invitation_panel);
        mMyInvitationPanel.setOnClickListener(this);

        mModifyNickNamePanel = rootView.findViewById(R.id.modify_nick_name_panel);
        mModifyNickNamePanel.setOnClickListener(this);

        mModifyPasswordPanel = rootView.findViewById(R.id.modify_password_panel);
        mModifyPasswordPanel.setOnClickListener(this);

        rootView.findViewById(R.id.app_update_panel).setOnClickListener(this);

        mLogoutPanel = rootView.findViewById(R.id.logout_panel);
        mLogoutPanel.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start, so returning from LoginActivity, or starting after logout
        // removed the key, shows the current stored token before fillData uses it.
        mToken = (String) SPUtils.get(YxeApplication.getInstance(), "sp_key_token", null);
        fillData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An update check still running must not answer into a detached fragment.
        if (mUpdateDisposable != null) mUpdateDisposable.dispose();
    }

    void fillData() {
        boolean isLogin = !TextUtils.isEmpty(mToken);
        mUserName = (String) SPUtils.get(getActivity(), "sp_key_username", null);
        mIsVip = (String) SPUtils.get(getActivity(), "sp_key_is_vip", "0");

        // Only "1" and "0" change the backgrounds; any other stored value leaves whatever
        // background the views already had.
        if ("1".equals(mIsVip)) {
            mPersonalInfoPanel.setBackgroundResource(R.mipmap.bg_super_vip);
            mVipTitleTV.setBackgroundResource(R.mipmap.btn_super_vip);
        } else if ("0".equals(mIsVip)) {
            mPersonalInfoPanel.setBackgroundResource(R.mipmap.bg_vip);
            mVipTitleTV.setBackgroundResource(R.mipmap.btn_get_super_vip);
        }

        // A missing or empty name shows the login prompt text, and that text is kept in mUserName,
        // which onClick compares against to decide whether tapping the name opens login.
        mUserName = TextUtils.isEmpty(mUserName) ? LOGIN_BUTTON_TEXT : mUserName;
        mUserNameTV.setText(mUserName);

        mUserPhone = (String) SPUtils.get(getActivity(), "sp_key_user_phone", null);
        mUserIC = (String) SPUtils.get(getActivity(), "sp_key_user_ic", "");

        mUserIC = TextUtils.isEmpty(mUserIC) ? "" : mUserIC;
        // Builds "phone  |  code"; e.g. phone "123" and code "ab" give "123  |  ab", only a code
        // gives "ab", and only a phone gives "123  |  " with the separator still at the end.
        StringBuffer strb = new StringBuffer();

        if (!TextUtils.isEmpty(mUserPhone)) {
            strb.append(mUserPhone);
            strb.append("  ");
            strb.append("|");
            strb.append("  ");
        }

        if (!TextUtils.isEmpty(mUserIC)) {
            strb.append(mUserIC);
        }

        mUserInviteCodeTV.setText(strb.toString());
        // Visibility follows the token, not the name, so a logged-in user with no stored name
        // still sees the member panels under the prompt text.
        viewShowControl(isLogin);
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onClick(View v) {
        // Each case either acts at once (login, edit dialogs, logout, update check) or only
        // prepares intent; the block after the switch then decides whether the prepared intent or
        // the login screen is started.
        int id = v.getId();

        Intent intent = null;
        boolean isLogin = !TextUtils.isEmpty(mToken);

        switch (id) {
            // 点击登录
            case R.id.username:
                // Opens login when logged out, or when logged in but the shown name is still the
                // prompt text.
                if (!isLogin || LOGIN_BUTTON_TEXT.equals(mUserName)) {
                    Intent loginIntent = new Intent(YxeApplication.getInstance(), LoginActivity.class);
                    loginIntent.putExtra("from_location", "personal");
                    startActivity(loginIntent);
                }
                break;
            // 升级超级会员
            case R.id.is_super_vip:
                // With no token the intent stays null and the tail block sends the user to login;
                // a member whose flag is "1" also leaves it null, so nothing happens.
                if (!isLogin) intent = null;
                else if ("0".equals(mIsVip)) {
                    intent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                    intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_VIP_UPGRADE);
                }
                break;
            // 我的收藏
            case R.id.my_favourite_panel:
                intent = new Intent(getApp(), YxehtFragmentShowActivity.class);
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_MY_COLLECT);
                break;
            // 新手教程
            case R.id.optional_tutorial_panel:
                intent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class)
                        .putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_TUTORIAL);
                break;
            // 联系客服
            case R.id.contact_service_panel:
                intent = new Intent(YxeApplication.getInstance(), YxehtFragmentShowActivity.class);
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_CUSTOMER_SERVICE);
                break;
            // 申请提现
            case R.id.apply_cash_panel:
                // Uses the activity as the context, where the other cases use the application
                // instance.
                intent = new Intent();
                intent.setClass(getActivity(), ApplyCashActivity.class);
                break;
            // 查看提现
            case R.id.view_cash_panel:
                intent = new Intent(getApp(), YxehtFragmentShowActivity.class);
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_MY_CHECK_CASH);
                break;
            // 我的业绩
            case R.id.my_performance_panel:
                intent = new Intent(getApp(), YxehtFragmentShowActivity.class);
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_MY_ORDER);
                break;
            // 我的邀请
            case R.id.my_invitation_panel:
                intent = new Intent(getApp(), YxehtFragmentShowActivity.class);
                intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_MY_INVITATION);
                break;
            // 更换昵称
            case R.id.modify_nick_name_panel:
                // When logged out the dialog is skipped and intent stays null, so the tail block
                // opens login instead; the password case below works the same way.
                if (isLogin) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("apply_cash_type", EditDialogFragment.MODIFY_NICKNAME);
                    bundle.putInt("show_type", EditDialogFragment.SHOW_FROM_CENTER);
                    // Passes the name currently held, which the dialog receives under the key
                    // "nick_name".
                    bundle.putString("nick_name", mUserName);
                    EditDialogFragment fragment = new EditDialogFragment();
                    fragment.setArguments(bundle);
                    fragment.show(getChildFragmentManager(), EditDialogFragment.TAG);
                }
                break;
            // 修改密码
            case R.id.modify_password_panel:
                if (isLogin) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("apply_cash_type", EditDialogFragment.MODIFY_PASSWORD);
                    bundle.putInt("show_type", EditDialogFragment.SHOW_FROM_CENTER);
                    EditDialogFragment fragment = new EditDialogFragment();
                    fragment.setArguments(bundle);
                    fragment.show(getChildFragmentManager(), EditDialogFragment.TAG);
                }
                break;
            // 注销登录
            case R.id.logout_panel:
                // Logout goes only through viewShowControl(false), which removes the stored keys
                // and nulls mToken; the tail block skips this id.
                viewShowControl(false);
                break;
            // 应用更新
            case R.id.app_update_panel:
                appUpdate();
                break;
        }

        // Tail block: logout is already done, the update check runs on its own, and every other id
        // depends on intent and the token.
        if (R.id.logout_panel != id) {
            if (R.id.app_update_panel == id) {
                L.d(TAG, "应用更新动作...");

            } else if (null != intent) {
                // Re-reads the token; here it equals isLogin, because only logout changes mToken
                // during the switch and logout is excluded above.
                boolean loginStatus = !TextUtils.isEmpty(mToken);
                if (loginStatus) {
                    startActivity(intent);

                } else {
                    // 登录之前就能使用的功能：教程，联系客服
                    if (R.id.optional_tutorial_panel == id || R.id.contact_service_panel == id) {
                        startActivity(intent);

                    } else {
                        // Other panels need a token, so the login screen replaces the prepared
                        // intent, with from_location set to "logout".
                        intent = new Intent(YxeApplication.getInstance(), LoginActivity.class);
                        intent.putExtra("from_location", "logout");
                        startActivity(intent);
                    }
                }

            } else {
                // the username click has already opened the login screen
                if (!isLogin && R.id.username != id) {
                    // 登录之前就能使用的功能：教程，联系客服
                    if (R.id.optional_tutorial_panel == id || R.id.contact_service_panel == id) {
                        startActivity(intent);

                    } else {
                        // Reached for a null intent while logged out, e.g. a tap on the VIP badge,
                        // nickname or password panel; opens login without a from_location extra.
                        intent = new Intent(YxeApplication.getInstance(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * 视图的更新控制
     */
    private void viewShowControl(boolean isShow) {
        // The true branch only reveals views; the backgrounds and texts come from fillData.
        if (isShow) {
            mVipTitleTV.setVisibility(View.VISIBLE);
            mUserInviteCodeTV.setVisibility(View.VISIBLE);
            mLogoutPanel.setVisibility(View.VISIBLE);
            mApplyCashPanel.setVisibility(View.VISIBLE);
            mViewCashPanel.setVisibility(View.VISIBLE);
            myPerformancePanel.setVisibility(View.VISIBLE);
            mMyInvitationPanel.setVisibility(View.VISIBLE);
            mModifyNickNamePanel.setVisibility(View.VISIBLE);
            mModifyPasswordPanel.setVisibility(View.VISIBLE);

        } else {
            // 清空用户数据
            clearUserData();
            // Resets to the same background the "0" case in fillData uses.
            mPersonalInfoPanel.setBackgroundResource(R.mipmap.bg_vip);

            // Nulled so later onClick calls see no token and no stored name until onStart reloads
            // from storage.
            mUserName = mIsVip = mUserIC = mToken = null;
            mUserNameTV.setText(LOGIN_BUTTON_TEXT);
            mVipTitleTV.setVisibility(View.GONE);
            mUserInviteCodeTV.setVisibility(View.GONE);
            mLogoutPanel.setVisibility(View.GONE);
            mApplyCashPanel.setVisibility(View.GONE);
            mViewCashPanel.setVisibility(View.GONE);
            myPerformancePanel.setVisibility(View.GONE);
            mMyInvitationPanel.setVisibility(View.GONE);
            mModifyNickNamePanel.setVisibility(View.GONE);
            mModifyPasswordPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 清空用户数据
     */
    private void clearUserData() {
        // 置空全局变量
        SPUtils.remove(YxeApplication.getInstance(), "sp_key_username");
        // Removes the credentials and profile keys that onStart and fillData read, plus other app
        // keys, so the next onStart finds no token.
        SPUtils.remove(YxeApplication.getInstance(), "sp_key_password");
        SPUtils.remove(YxeApplication.getInstance(), "sp_key_token");
        SPUtils.remove(YxeApplication.getInstance(), "sp_key_user_id");
        SPUtils.remove(YxeApplication.getInstance(), "sp_key_user_phone");
        SPUtils.remove(YxeApplication.getInstance(), "sp_key_is_vip");
        SPUtils.remove(YxeApplication.getInstance(), "sp_key_user_ic");
        SPUtils.remove(YxeApplication.getInstance(), "vip_invite_url");
        SPUtils.remove(YxeApplication.getInstance(), "search_coupon_character");
    }

    /**
     * ##################################   检查应用更新   ###############################################
     */
    private AppUpdate mAppUpdate;
    /**
     * Held so onDestroy can dispose a check that is still pending.
     */
    private Disposable mUpdateDisposable;

    /**
     * 应用更新
     */
    private void appUpdate() {
        // The loading dialog is shown once; onError and onComplete both dismiss it.
        if (!mCustomDialog.isShowing())
            mCustomDialog.show();

        // Sends the installed version name with the fixed platform "android" and format "json".
        String versionDesc = AppUtils.getVersionName(getContext());
        String platform = "android", format = "json";

        // The request runs on the io scheduler and the callbacks on the main thread, so they can
        // touch dialogs and toasts.
        HttpMethods.getInstance().createBizService(UserService.class)
                .appUpdate(versionDesc, platform, format)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<List<AppUpdate>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mUpdateDisposable = disposable;
                    }

                    // Keeps the last emitted response; the decision waits for onComplete, so if
                    // several arrive only the last one counts.
                    private CommonResponse<List<AppUpdate>> response;

                    @Override
                    public void onNext(CommonResponse<List<AppUpdate>> response) {
                        this.response = response;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only prints the error and dismisses the loading dialog,
                        // with no toast.
                        e.printStackTrace();
                        mCustomDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        if (response != null) {
                            // getCode() is an Integer unboxed here; only 200 with a non-empty list
                            // shows the dialog, using the first entry, while 200 with null or
                            // empty data ends with no message.
                            if (200 == response.getCode().intValue()) {
                                List<AppUpdate> data = response.getData();
                                if (data != null && data.size() > 0) {
                                    AppUpdate item = data.get(0);
                                    showAppUpdateDialog(item);
                                }

                            } else
                                Toast.makeText(getContext(),//
                                        response.getMessage(), Toast.LENGTH_SHORT).show();

                        } else {
                            // Completion without any onNext gives a generic update-failed toast.
                            Toast.makeText(getContext(), "版本更新失败", Toast.LENGTH_SHORT).show();
                        }

                        mCustomDialog.dismiss();
                    }
                });
    }

    /**
     * 版本更新展示弹窗
     *
     * @param appUpdate
     */
    private void showAppUpdateDialog(AppUpdate appUpdate) {
        // Stored for the download task, which reads the URL from this field once the user
        // confirms.
        this.mAppUpdate = appUpdate;

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage("有新版本, 请下载更新.")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * 展示下载对话框
     */
    public void showDownloadDialog() {
        // The dialog is built here but shown by the task's onPreExecute, on the main thread before
        // the background work starts.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("正在下载...");
        // Touching outside dismisses the dialog but does not stop the task; onPostExecute
        // dismisses it again either way.
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        new downloadAsyncTask().execute();
    }

    /**
     * 更新应用的异步下载任务实现
     */
    private class downloadAsyncTask extends AsyncTask<Void, Integer, Integer> {

        protected void onPreExecute() {
            Log.e(TAG, "执行至--onPreExecute");
            progressDialog.show();
        }

        /**
         * Returns 1 once the stream is fully written and flushed; any exception is printed and
         * falls through to the null return, which onPostExecute treats as failure.
         */
        @Override
        protected Integer doInBackground(Void... voids) {

            Log.e(TAG, "执行至--doInBackground");
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            HttpURLConnection connection = null;
            try {
                String url = mAppUpdate.getUrl();
                URL httpUrl = new URL(url);
                connection = (HttpURLConnection) httpUrl.openConnection();

                // Makes sure evbevio/update exists under the external storage root, one level at a
                // time; installApp rebuilds this same path, so the two must change together.
                File dir = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath(), "evbevio");
                if (!dir.exists()) {
                    boolean flagMk = dir.mkdirs();
                    L.d(TAG, "flagMk:" + flagMk);
                }

                dir = new File(dir, "update");
                if (!dir.exists()) {
                    boolean flagMk = dir.mkdirs();
                    L.d(TAG, "flagMk:" + flagMk);
                }

                inputStream = connection.getInputStream();
                // getContentLength returns -1 when the server sends no length, which the loop's
                // end check allows for.
                long fileLength = connection.getContentLength();

                File apkFile = new File(dir, "evbevio.apk");
                // Opening the stream truncates any APK left at this path by an earlier download.
                outputStream = new FileOutputStream(apkFile);

                int byteWrite;
                // A 1 MiB buffer (1048576 bytes); each read returns up to that many bytes.
                byte[] buffer = new byte[1024 * 1024];
                long readLength = 0;
                Log.e(TAG, "执行至--readLength = 0");
                while ((byteWrite = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, byteWrite);
                    readLength += byteWrite;
                    // Percentage of bytes so far; e.g. 262144 of 1048576 bytes gives 0.25 * 100 =
                    // 25, and the float cast keeps integer division from giving 0 until the end.
                    int progress = (int) ((((float) readLength) / fileLength) * 100);
                    Log.e(TAG, "当前下载进度：" + progress);
                    // publishProgress hands the value to onProgressUpdate on the main thread.
                    publishProgress(progress);

                    // an unknown content length (-1) must not end the download early
                    if (fileLength > 0 && readLength >= fileLength) {
                        Log.e(TAG, "执行至--readLength >= fileLength");
                        break;
                    }
                }
                outputStream.flush();
                return 1;

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Runs on success and failure alike, closing both streams and releasing the
                // connection before either return takes effect.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // 更新进度
            Log.e(TAG, "异步更新进度接收到的值：" + values[0]);
            // ProgressDialog's default maximum is 100, so the percentage maps straight onto the
            // bar.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            // only a finished download is installed
            if (result != null) installApp();
        }
    }

    /**
     * 安装应用
     */
    private void installApp() {
        // Rebuilds the exact directory and file name that doInBackground wrote to.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(path, "evbevio");
        dir = new File(dir, "update");
        if (!dir.exists()) {
            boolean flagMk = dir.mkdirs();
            L.d(TAG, "flagMk:" + flagMk);
        }
        File apkFile = new File(dir, "evbevio.apk");
        // Returns with no message when the file is absent.
        if (!apkFile.exists())
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.evbevio.qqhapp.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // The package-archive MIME type routes the intent to the system installer.
        getActivity().startActivity(intent);
    }
}
