/*
 * Signs a user in and then routes them onward. login() checks the two text fields, then chains
 * four requests on an io thread: login for a token, user info, a coupon "character" value and VIP
 * invite info. It saves each result through SPUtils and reduces the chain to a 200/400 flag that
 * an observer reads on the main thread. The token and user info sit in fields shared between the
 * chain and that observer. The caller's origin, read from the launching intent's KEY_FROM_LOCATION
 * extra on each onStart, decides whether the skip button shows, what goToLook and next do, and
 * whether a successful login opens MainActivity before finishing.
 */
package com.evbevio.qqhapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevio.qqhapp.MainActivity;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.fragment.coupon.CouponDetailFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.Token;
import com.evbevio.qqhapp.model.TopGradeVip;
import com.evbevio.qqhapp.model.UserInfo;
import com.evbevio.qqhapp.model.parcel.CouponParcel;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.utils.T;
import com.evbevio.qqhapp.view.CustomDialog;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

/**
 * Receives clicks from its own header and form buttons; onClick dispatches them by view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Origin values a caller passes under KEY_FROM_LOCATION; setInitParam, goToLook and the login
     * completion branch compare mFromLocation against them.
     */
    public static final String LOCATION_VIP_UI = "vip_fragment";
    public static final String LOCATION_SPLASH_ACTIVITY = "splashActivity";
    public static final String LOCATION_INVITE_REGIST = "invite_regist";
    public static final String LOCATION_INVITE_REGIST_FOR_VIP = "invite_regist_for_vip";
    public static final String LOCATION_REGIST = "regist";
    public static final String LOCATION_PERSONAL_SETTING = "personal";
    public static final String LOCATION_LOGOUT = "logout";
    public static final String LOCATION_OPERATE_COUPON = "operate_coupon";
    /**
     * Also compared against the KEY_TARGET_ACTION extra in next, where it selects the
     * coupon-opening branch; as an origin it shows the skip button, but goToLook only finishes.
     */
    public static final String LOCATION_COUPON_GRAP = "grap_coupon";
    public static final String LOCATION_DEAL_DETAIL = "deal_detail";
    public static final String LOCATION_MERCHANT_DETAIL = "merchant_detail";

    /**
     * Extra keys read from the launching intent; the default branch of next forwards KEY_NEED_JUMP
     * and KEY_TARGET_PAGE_TITLE to WebViewActivity, with the title falling back to app_name.
     */
    public static final String KEY_FROM_LOCATION = "from_location";
    public static final String KEY_NEED_JUMP = "need_jump";
    public static final String KEY_TARGET_ACTION = "target_action";
    public static final String KEY_JUMP_URL = "jump_url";
    public static final String KEY_TARGET_PAGE_TITLE = "target_page_title";

    /**
     * Message code the login step posts to mHandler when the server answers with a code other than
     * 200.
     */
    private static final int LOGIN_FAILED = 400;


    protected LinearLayout mHeadLayout;
    protected TextView mHeadRightText;
    protected Button mBtnLeft;
    protected View mBtnLeftLine;
    protected TextView mBtnRight;
    protected TextView mTitle;
    private EditText mUserNameET, mPasswordET;
    private Button mLoginBtn;

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Shown when the requests start; dismissed by the failure handler, onError or onComplete.
     * initMainUI creates one instance, which every login attempt reuses.
     */
    private CustomDialog mLoginProgressDialog;
    /**
     * Written on the io thread by the first chain step, then read by the later requests and by
     * onComplete; an empty value there means no token was obtained.
     */
    private String mToken;
    private UserService mUserService;
    /**
     * Set only when the user info request returns 200; onComplete leaves the screen only if it is
     * non-null.
     */
    private UserInfo mUserInfo;
    /**
     * Origin taken from the launching intent in each onStart; empty when the caller gave none.
     */
    private String mFromLocation;
    private Button mGoToLookBtn;

    /**
     * Created on the main thread and bound to its Looper, so a failure posted from the io-thread
     * chain is handled on the UI thread, where the dialog and Toast may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOGIN_FAILED) {
                if(mLoginProgressDialog.isShowing()) {
                    mLoginProgressDialog.dismiss();
                }
                Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.login_layout);
        // Header first, then the form; setInitParam later reads mGoToLookBtn, which initMainUI
        // assigns.
        initHeader();
        initMainUI();
    }

    /**
     * Binds the shared header; both header buttons send clicks to onClick, which acts only on the
     * left one, by finishing.
     */
    void initHeader() {
        mHeadLayout = findViewById(R.id.coustom_layout_head);
        mHeadRightText = findViewById(R.id.coustom_text_right);
        mBtnLeft = findViewById(R.id.coustom_btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        // 返回键
        mBtnLeft.setBackgroundResource(R.mipmap.ac_back_icon);
        mBtnLeft.setOnClickListener(this);
        mBtnLeftLine =  findViewById(R.id.coustom_btn_left_line);
        mBtnRight =  findViewById(R.id.coustom_btn_right);
        mBtnRight.setOnClickListener(this);
        mTitle = findViewById(R.id.coustom_tv_title);
        mTitle.setText("登录");
    }

    void initMainUI() {
        mUserNameET = findViewById(R.id.login_user_name);
        mPasswordET = findViewById(R.id.login_password);
        findViewById(R.id.click_to_regist).setOnClickListener(this);
        mLoginBtn = findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        mGoToLookBtn = findViewById(R.id.just_go_look_btn);
        mGoToLookBtn.setOnClickListener(this);
        mLoginProgressDialog = new CustomDialog(this, R.style.CustomDialog);
    }

    /**
     * Only ever makes the skip button visible, for the coupon-operation, invite-register,
     * deal-detail, merchant-detail and coupon-grab origins; other origins leave its layout
     * visibility as it is.
     */
    void setInitParam() {
        Intent intent = getIntent();
        mFromLocation = intent.getStringExtra(KEY_FROM_LOCATION);
        if(!TextUtils.isEmpty(mFromLocation)) {
            if(LOCATION_OPERATE_COUPON.equals(mFromLocation)) {
                mGoToLookBtn.setVisibility(View.VISIBLE);
            } else if(LOCATION_PERSONAL_SETTING.equals(mFromLocation)) {
            } else if(LOCATION_LOGOUT.equals(mFromLocation)) {
            } else if(LOCATION_INVITE_REGIST.equals(mFromLocation)) {
                mGoToLookBtn.setVisibility(View.VISIBLE);
            } else if(LOCATION_VIP_UI.equals(mFromLocation) || LOCATION_REGIST.equals(mFromLocation)
                    || LOCATION_SPLASH_ACTIVITY.equals(mFromLocation)) {
            } else if(LOCATION_DEAL_DETAIL.equals(mFromLocation)) {
                mGoToLookBtn.setVisibility(View.VISIBLE);
            } else if(LOCATION_MERCHANT_DETAIL.equals(mFromLocation)) {
                mGoToLookBtn.setVisibility(View.VISIBLE);
            } else if(LOCATION_COUPON_GRAP.equals(mFromLocation)) {
                mGoToLookBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after onCreate has bound the skip button.
        setInitParam();
    }

    /**
     * Each step's response type feeds the next request, and the last map reduces everything to one
     * Integer for the observer.
     */
    void login() {
        final String username = mUserNameET.getText().toString();
        final String password = mPasswordET.getText().toString();
        // An empty field stops here with a Toast, before the dialog appears or any request is
        // made.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(LoginActivity.this, "请输入用户名!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(LoginActivity.this, "请输入密码!", Toast.LENGTH_SHORT).show();
            return;
        }
        mLoginProgressDialog.show();
        // The service is built on the first attempt and then reused by later logins and by every
        // request in the chain.
        if(mUserService == null) {
            HttpMethods.getInstance();
            mUserService = HttpMethods.createBizService(UserService.class);
        }
        mUserService.login(username,password,"json")
                .flatMap(new Function<CommonResponse<Token>, ObservableSource<CommonResponse<UserInfo>>>() {

                    @Override
                    public ObservableSource<CommonResponse<UserInfo>> apply(CommonResponse<Token> commonResponse) throws Exception {

                        if (commonResponse != null ) {

                            if (200 == commonResponse.getCode()) {

                                // The token is saved with the credentials and handed to the
                                // application before user info is requested with it.
                                mToken = commonResponse.getData().getToken();
                                //保存用户名和密码
                                SPUtils.put(LoginActivity.this, "sp_key_username", username);
                                SPUtils.put(LoginActivity.this, "sp_key_password", password);
                                SPUtils.put(LoginActivity.this, "sp_key_token", mToken);
                                YxeApplication.setToken(mToken);
                                //发射获取用户信息网络请求
                                return mUserService.userInfo(commonResponse.getData().getToken(), "json");
                            } else {
                                // The server message reaches the UI thread through mHandler; the
                                // null returned here, like the one for a null response below,
                                // makes the RxJava 2 flatMap fail with a NullPointerException, so
                                // onError also runs.
                                mHandler.obtainMessage(LOGIN_FAILED, commonResponse.getMessage()).sendToTarget();
                                return null;
                            }

                        }
                        return null;
                    }
                }).
                map(new Function<CommonResponse<UserInfo>, CommonResponse<UserInfo>>() {
                    @Override
                    public CommonResponse<UserInfo> apply(CommonResponse<UserInfo> commonResponse) throws Exception {
                        return commonResponse;
                    }
                })
                .flatMap(new Function<CommonResponse<UserInfo>, ObservableSource<CommonResponse<Map<String, String>>>>() {
            @Override
            public ObservableSource<CommonResponse<Map<String, String>>> apply(CommonResponse<UserInfo> commonResponse) throws Exception {
                 // User info is stored only on 200, but the chain moves to the next request either
                 // way, using the saved mToken.
                 if (null != commonResponse && 200==commonResponse.getCode()) {
                     mUserInfo = commonResponse.getData();
                     SPUtils.put(LoginActivity.this, "sp_key_user_id", mUserInfo.getUid());
                     SPUtils.put(LoginActivity.this, "sp_key_user_phone", mUserInfo.getPhone());
                     SPUtils.put(LoginActivity.this, "sp_key_is_vip", mUserInfo.getVip());
                     SPUtils.put(LoginActivity.this, "sp_key_user_ic", mUserInfo.getIc());
                 }
                return mUserService.couponCharacter(mToken, "json");
            }}).flatMap(new Function<CommonResponse<Map<String, String>>, ObservableSource<CommonResponse<TopGradeVip>>>() {

                    @Override
                    public ObservableSource<CommonResponse<TopGradeVip>> apply(CommonResponse<Map<String, String>> commonResponse) throws Exception {
                        // The character value is saved only when present; a failed lookup does not
                        // stop the chain.
                        if(null != commonResponse && commonResponse.getCode() == 200 &&
                                commonResponse.getData() != null && commonResponse.getData().containsKey("character")) {
                            SPUtils.put(LoginActivity.this, "search_coupon_character", commonResponse.getData().get("character"));
                        }
                        return mUserService.vipInviteInfo(mToken, "json");
                    }
                })
                .map(new Function<CommonResponse<TopGradeVip>, Integer>() {
                    @Override
                    public Integer apply(CommonResponse<TopGradeVip> vipCommonResponse) throws Exception {
                        // Only this last response decides the flag. For example, login 200, user
                        // info 200, character 500 and invite 200 gives 200, while an invite answer
                        // of 403 gives 400 even though the token was already saved.
                        int flag = 400;
                        if(null != vipCommonResponse && 200 == vipCommonResponse.getCode()) {
                            flag = 200;
                            SPUtils.put(LoginActivity.this, "vip_invite_url", vipCommonResponse.getData().getUrl());
                        }
                        return flag;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {

                    // Holds the single value from onNext for onComplete to test.
                    Integer flag;
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    @Override
                    public void onNext(Integer code) {
                        flag = code;
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mLoginProgressDialog.dismiss();
                        T.showShort(LoginActivity.this, "登录失败,请重新登录!");
                    }

                    @Override
                    public void onComplete() {
                        mLoginProgressDialog.dismiss();
                        // Success needs a token and flag 200; with both, a null mUserInfo gives
                        // the user-info toast instead of leaving the screen.
                        if(!TextUtils.isEmpty(mToken) && flag == 200) {
                            if(mUserInfo != null) {
                                // Only an empty origin or the splash screen opens MainActivity;
                                // for any other origin the screen just finishes and returns to
                                // whatever lies under it.
                                if(TextUtils.isEmpty(mFromLocation) || LOCATION_SPLASH_ACTIVITY.equals(mFromLocation)) {
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, "用户信息获取失败,请重新登录!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            T.showShort(LoginActivity.this, "token获取失败,请重新登录!");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.click_to_regist:
                // Registration opens on top, so this screen stays in the back stack.
                startActivity(new Intent(LoginActivity.this, RegistActivity.class));
                break;
            case R.id.just_go_look_btn:
                goToLook();
                break;
            case R.id.coustom_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Skips login by origin. Coupon-operation, invite-register, deal-detail and merchant-detail go
     * to next; logout and any unlisted origin, including coupon-grab, finish. Personal settings,
     * VIP, register and splash do nothing, and an empty origin shows the invalid-link toast.
     */
    private void goToLook() {
        Intent intent = getIntent();
        if(!TextUtils.isEmpty(mFromLocation)) {
            if(LOCATION_OPERATE_COUPON.equals(mFromLocation)) {
                next(intent);
            } else if(LOCATION_PERSONAL_SETTING.equals(mFromLocation)) {
            } else if(LOCATION_LOGOUT.equals(mFromLocation)) {
                finish();
            } else if(LOCATION_INVITE_REGIST.equals(mFromLocation)) {
                next(intent);
            } else if(LOCATION_VIP_UI.equals(mFromLocation) || LOCATION_REGIST.equals(mFromLocation)
                    || LOCATION_SPLASH_ACTIVITY.equals(mFromLocation)) {
            } else if(LOCATION_DEAL_DETAIL.equals(mFromLocation)) {
                next(intent);
            } else if(LOCATION_MERCHANT_DETAIL.equals(mFromLocation)) {
                next(intent);
            } else {
                finish();
            }

        } else {
            Toast.makeText(this, "无效的链接数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches on the target action extra rather than on the origin, passing the launching
     * intent's data on in the form each destination expects.
     */
    private void next(Intent intent) {
        String jumpUrl = intent.getStringExtra(LoginActivity.KEY_JUMP_URL);
        String targetTitle = intent.getStringExtra(LoginActivity.KEY_TARGET_PAGE_TITLE);
        if(TextUtils.isEmpty(targetTitle)) {
            targetTitle = getString(R.string.app_name);
        }
        String targetAction = intent.getStringExtra(LoginActivity.KEY_TARGET_ACTION);
        String needJumpStr = intent.getStringExtra(LoginActivity.KEY_NEED_JUMP);
        Log.d(TAG, "needJumpStr:" + needJumpStr);
        if("invite_for_regist".equals(targetAction)) {
            String shareTitle = intent.getStringExtra("share_title");
            String shareContent = intent.getStringExtra("share_content");
            String shareFilePath = intent.getStringExtra("share_file_path");
            shareMsg(getString(R.string.app_name), shareTitle, shareContent, shareFilePath);
        } else if("share_coupon".equals(targetAction)) {
            //启动yxehtfragment的UI页面
            Intent shareIntent = new Intent(LoginActivity.this, YxehtFragmentShowActivity.class);
            // Copies every extra unchanged to the new screen; this branch and collect_coupon are
            // the only ones in next that finish.
            shareIntent.putExtras(intent.getExtras());
            startActivity(shareIntent);
            finish();
        } else if(LOCATION_COUPON_GRAP.equals(targetAction)) {
            Bundle bundle = intent.getExtras();
            // Expects a CouponParcel under the coupon_parcel key.
            CouponParcel couponObj = bundle.getParcelable("coupon_parcel");
            boolean fromTm = false;
            // The commission link comes first and the item link is the fallback; e.g. a null
            // commissionUrl and an item link containing tmall give url = item and fromTm = true.
            String url = couponObj.commissionUrl;
            if(TextUtils.isEmpty(url)) {
                url = couponObj.item;
            }
            String item = couponObj.item;
            if(!TextUtils.isEmpty(item) && (item.contains("taobao") || item.contains("tmall"))) {
                fromTm = true;
            }
            // A tbtm platform or a store-named item link first tries the external shopping app;
            // every other coupon goes to the in-app web view.
            if("tbtm".equals(couponObj.platform) || fromTm) {
                // When checkPackage finds that app's package, the VIEW intent targets its detail
                // activity class directly with the chosen url.
                if(CouponDetailFragment.checkPackage(this, "com.taobao.taobao")) {
                    Intent taobaoIntent = new Intent();
                    taobaoIntent.setAction("android.intent.action.VIEW");
                    taobaoIntent.setData(Uri.parse(url));
                    taobaoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    taobaoIntent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                    startActivity(taobaoIntent);
                    return;
                } else {
                    // Taobao app not installed: open the link in the web view
                    Intent fragmentIntent = new Intent(YxeApplication.getInstance(), WebViewActivity.class);
                    fragmentIntent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_WEB_VIEW_SHOW);
                    fragmentIntent.putExtra("fragment_title", couponObj.commodityname);
                    fragmentIntent.putExtra("url_need_load", url);
                    fragmentIntent.putExtra("url_need_jump", couponObj.jump);
                    startActivity(fragmentIntent);
                    return ;
                }
            } else {
                Intent fragmentIntent = new Intent(YxeApplication.getInstance(), WebViewActivity.class);
                fragmentIntent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_WEB_VIEW_SHOW);
                fragmentIntent.putExtra("fragment_title", couponObj.commodityname);
                fragmentIntent.putExtra("url_need_load", url);
                fragmentIntent.putExtra("url_need_jump", couponObj.jump);
                startActivity(fragmentIntent);
            }
        } else if("collect_coupon".equals(targetAction)) {
            // Closes the screen without going anywhere.
            finish();
        } else {
            //调转到明细商品界面
            if(!TextUtils.isEmpty(jumpUrl)) {
                Intent fragmentIntent = new Intent(LoginActivity.this, WebViewActivity.class);
                fragmentIntent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_WEB_VIEW_SHOW);
                fragmentIntent.putExtra("fragment_title", targetTitle);
                fragmentIntent.putExtra("url_need_load", jumpUrl);
                fragmentIntent.putExtra("url_need_jump", needJumpStr);
                startActivity(fragmentIntent);
            } else {
                Toast.makeText(this, "无效的商品链接数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the system share chooser, titled with activityTitle.
     */
    private void shareMsg(String activityTitle, String msgTitle, String msgText,
                          String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null or empty path makes a text share; a path naming an existing regular file makes a
        // JPEG share with the file URI as the stream, and a path to a missing file leaves the type
        // unset.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/jpg");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        // Subject and text are added only when non-empty.
        if(!TextUtils.isEmpty(msgTitle)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        }
        if(!TextUtils.isEmpty(msgText)) {
            intent.putExtra(Intent.EXTRA_TEXT, msgText);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, activityTitle));
    }
}
