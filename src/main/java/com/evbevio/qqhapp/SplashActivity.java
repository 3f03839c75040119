/*
 * Shows a fading splash screen, makes sure the storage and phone-state permissions have been asked
 * for, then decides which screen comes next. onStart reads the saved account and either calls load
 * at once or leaves it to onRequestPermissionsResult. load either schedules a jump to the main
 * screen or signs in with the saved account and fetches invite info in the background, choosing
 * main or login from the result. Every jump is a runnable posted to mHandler with a one-second
 * delay, and mHandler then starts the target and finishes this screen; onDestroy drops pending
 * jumps and cancels the request.
 */
package com.evbevio.qqhapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evbevio.qqhapp.activities.LoginActivity;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.Token;
import com.evbevio.qqhapp.model.TopGradeVip;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.utils.SPUtils;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class SplashActivity extends AppCompatActivity {
    /**
     * Message codes that the jump runnables send and that handleMessage maps to a target activity.
     */
    private static final int JUMP_TO_MAIN = 100;
    private static final int JUMP_TO_LOGIN = 101;
    private static final String TAG = "SplashActivity";

    private static final int PERMISSION_REQUEST_CODE = 10000;

    /**
     * The same three permissions that onStart checks one by one, requested together under
     * PERMISSION_REQUEST_CODE.
     */
    public static String[] PERMISSIONS_NEEDED = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private UserService mUserService;
    private String mUserName;
    private String mPassword;
    /**
     * Set in onSubscribe of the sign-in chain so that onDestroy can cancel a request still running
     * when the activity goes away.
     */
    private Disposable mDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.splash_screen_panel);
        // Fades the panel from 10% to full opacity over 1000 ms; the listener's callbacks are
        // empty, so navigation timing comes from the handler delays and not from this animation.
        AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(1000);//设置动画持续时间
        relativeLayout.startAnimation(anim);

        /** 设置动画的监听事件 */
        anim.setAnimationListener(new Animation.AnimationListener() {

            /** 动画开始*/
            @Override
            public void onAnimationStart(Animation animation) {
            }

            /** 动画结束*/
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            /** 动画重复*/
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // mUserService has to exist before onStart calls load, which uses it for both login and
        // vipInviteInfo.
        HttpMethods.getInstance();
        mUserService = HttpMethods.createBizService(UserService.class);

        Intent intent = getIntent();
        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT on the launch intent the splash finishes at once; an
        // activity finished inside onCreate is destroyed without reaching onStart, so no
        // permission check or sign-in runs for it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 在检查权限并登录之前读取已保存的账号
        mUserName = (String) SPUtils.get(this, "sp_key_username", null);
        mPassword = (String) SPUtils.get(this, "sp_key_password", null);

        // load runs right away only when all three checks return PERMISSION_GRANTED; otherwise the
        // system dialog is shown and load runs later from onRequestPermissionsResult.
        int writeStorageState = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorageState = ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
        int phoneState = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (writeStorageState == PackageManager.PERMISSION_GRANTED && readStorageState == PackageManager.PERMISSION_GRANTED && phoneState == PackageManager.PERMISSION_GRANTED) {
            isAllGranted = true;
            load();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_NEEDED, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Built as a field initializer on the main thread, so it dispatches there; each case starts
     * its target and finishes the splash so that Back does not return to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case JUMP_TO_MAIN :
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case JUMP_TO_LOGIN :
                    // The login path always shows this failure toast, whether it was reached from
                    // a failed request or from a missing reply; the extra tells LoginActivity
                    // which screen opened it.
                    Toast.makeText(SplashActivity.this, "登录失败, 请重新登录！", Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                    loginIntent.putExtra("from_location", "splashActivity");
                    startActivity(loginIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    boolean isAllGranted = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // 检查判断授权处理的结果
                isAllGranted = true;
                // The flag starts true and turns false at the first denied entry; load runs
                // afterwards in every case, so a refused permission does not block navigation.
                for (int each : grantResults) {
                    if (each != PackageManager.PERMISSION_GRANTED)  {
                        isAllGranted = false;
                        break;
                    }
                }
                load();
                break;
            }
            default:
                break;
        }
    }

    private Runnable jumpToMain = new Runnable(){
        @Override
        public void run() {
            mHandler.obtainMessage(JUMP_TO_MAIN).sendToTarget();
        }
    };

    private Runnable jumpToLogin = new Runnable(){
        @Override
        public void run() {
            mHandler.obtainMessage(JUMP_TO_LOGIN).sendToTarget();
        }
    };

    private void load() {
        // With no saved username or password the app goes to the main screen after one second, not
        // to login; TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPassword)) {
            mHandler.postDelayed(jumpToMain, 1000);
        } else {
            // Both network calls run on the io scheduler, and the observer runs on the main
            // thread, where the toasts in onComplete must be shown.
            mUserService.login(mUserName, mPassword, "json")
                    .flatMap(new Function<CommonResponse<Token>, ObservableSource<CommonResponse<TopGradeVip>>>() {
                        @Override
                        public ObservableSource<CommonResponse<TopGradeVip>> apply(CommonResponse<Token> tokenCommonResponse) throws Exception {
                            // Only a reply with code 200 stores the token in preferences and in
                            // YxeApplication, then chains to vipInviteInfo; any other reply
                            // returns null, which RxJava 2 rejects as a null source and reports
                            // through onError, so the user lands on login.
                            if (tokenCommonResponse != null && 200 == tokenCommonResponse.getCode()) {
                                String token = tokenCommonResponse.getData().getToken();
                                SPUtils.put(SplashActivity.this, "sp_key_token", token);
                                YxeApplication.setToken(token);
                                return mUserService.vipInviteInfo(token, "json");
                            }
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommonResponse<TopGradeVip>>() {
                        // Keeps the last value from onNext, and the choice is made in onComplete,
                        // so a stream that completes with no value ends on the login screen.
                        private CommonResponse<TopGradeVip> response;

                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(CommonResponse<TopGradeVip> value) {
                            response = value;
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // 跳转到登录界面
                            mHandler.postDelayed(jumpToLogin, 1000);
                        }

                        @Override
                        public void onComplete() {
                            if (response != null) {
                                if (200 == response.getCode()) {
                                    // Example: an invite reply with code 200 saves its url under
                                    // vip_invite_url and goes to main; a code of 500 shows the
                                    // server message but still goes to main, because the login
                                    // step has already succeeded.
                                    SPUtils.put(SplashActivity.this, "vip_invite_url", response.getData().getUrl());
                                    // 跳转到主界面
                                    mHandler.postDelayed(jumpToMain, 1000);
                                } else {
                                    Toast.makeText(SplashActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                                    // 已登录, 仍跳转到主界面
                                    mHandler.postDelayed(jumpToMain, 1000);
                                }
                            } else {
                                // 跳转到登录界面
                                mHandler.postDelayed(jumpToLogin, 1000);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message, so a jump scheduled a second
        // earlier cannot start an activity after the splash is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
