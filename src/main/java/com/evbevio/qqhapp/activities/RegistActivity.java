/*
 * Runs the registration screen, where the user enters a phone number, an SMS code, the password
 * twice and an optional invite code. One button asks the server to send an SMS code to the phone
 * and the other validates the fields and sends the registration. Both requests show the shared
 * progress dialog while they run and report the server's reply in a toast. A code-200 registration
 * closes the screen, and the text link switches to the login screen instead.
 */
package com.evbevio.qqhapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Handles clicks for the back button, the login link, the get-code button and the register button,
 * with onClick dispatching by view id.
 */
public class RegistActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = RegistActivity.class.getSimpleName();

    /**common*/
    protected LinearLayout mHeadLayout;
    protected TextView mHeadRightText;
    protected Button mBtnLeft;
    protected View mBtnLeftLine;
    protected TextView mBtnRight;
    protected TextView mTitle;

    /**main ui*/
    private EditText mUserPhoneET;
    private EditText mVerficateCodeET;
    private EditText mPasswordET;
    private EditText mPasswordConfirmET;
    private EditText mInviteCodeET;
    private TextView mClickToLoginTV;
    private Button mRegistBtn;

    /**
     * Created once in initMainUI and shown by both requests; every onError and onComplete
     * dismisses it.
     */
    private CustomDialog mProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.regist_layout);
        initHeader();
        initMainUI();
    }

    void initHeader() {
        this.mHeadLayout = (LinearLayout)this.findViewById(R.id.coustom_layout_head);
        this.mHeadRightText = (TextView)this.findViewById(R.id.coustom_text_right);
        this.mBtnLeft = (Button)this.findViewById(R.id.coustom_btn_left);
        this.mBtnLeft.setVisibility(View.VISIBLE);
        this.mBtnLeft.setBackgroundResource(R.mipmap.ac_back_icon);
        this.mBtnLeft.setOnClickListener(this);
        this.mBtnLeftLine = this.findViewById(R.id.coustom_btn_left_line);
        this.mBtnRight = (TextView)this.findViewById(R.id.coustom_btn_right);
        this.mBtnRight.setOnClickListener(this);
        this.mTitle = (TextView)this.findViewById(R.id.coustom_tv_title);
        // Sets the header title to the registration label.
        mTitle.setText("注册");
    }

    void initMainUI() {
        mProcessDialog = new CustomDialog(this, R.style.CustomDialog);
        mUserPhoneET = findViewById(R.id.regist_user_phone);
        mVerficateCodeET = findViewById(R.id.regist_verficate_code);
        mPasswordET = findViewById(R.id.regist_password);
        mPasswordConfirmET = findViewById(R.id.regist_confirm_password);
        mInviteCodeET = findViewById(R.id.regist_invite_code);
        mClickToLoginTV = findViewById(R.id.click_to_login);
        mClickToLoginTV.setOnClickListener(this);
        mRegistBtn = findViewById(R.id.regist_btn);
        mRegistBtn.setOnClickListener(this);

        // The get-code button is not kept in a field; only its click is handled.
        findViewById(R.id.regist_get_verficate_code).setOnClickListener(this);



    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.regist_get_verficate_code:
                getSmsVerficateCode();
                break;
            case R.id.click_to_login:
                // Opens login tagged with "regist" as its origin and finishes this screen, so
                // pressing back from login does not return here.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("from_location", "regist");
                this.startActivity(intent);
                this.finish();
                break;
            case R.id.coustom_btn_left:
                this.finish();
                break;
            case R.id.regist_btn:
                regist();
                break;
        }
    }

    /**
     * Asks the server to send an SMS code to the entered phone. An empty phone moves focus to the
     * field and shows a toast without sending a request, and emptiness is the only check made on
     * the number.
     */
    private void getSmsVerficateCode() {
        String userPhone = mUserPhoneET.getText().toString();
        if (TextUtils.isEmpty(userPhone)) {
            mUserPhoneET.requestFocus();
            Toast.makeText(this, "请输入您的手机号码!", Toast.LENGTH_SHORT).show();
        } else {
            // Shows the dialog only if it is not already showing.
            if (!mProcessDialog.isShowing()) {
                mProcessDialog.show();
            }

            HttpMethods.getInstance().createBizService(UserService.class)
                    .sendSmsCode(userPhone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommonResponse<String>>() {

                        // Keeps the last onNext value for onComplete to read.
                        CommonResponse<String> response;
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CommonResponse<String> stringCommonResponse) {
                            this.response = stringCommonResponse;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error closes the dialog without showing a toast.
                            e.printStackTrace();
                            mProcessDialog.dismiss();
                        }

                        @Override
                        public void onComplete() {
                            mProcessDialog.dismiss();
                            // Toasts the server's message whatever the code, so a rejected number
                            // shows the server's text. A completion with no reply shows the fixed
                            // retry message.
                            if (this.response != null) {
                                Toast.makeText(RegistActivity.this, this.response.getMessage(), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(RegistActivity.this, "短信验证码获取失败, 请重试...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Checks the phone, SMS code, password and confirmation in that order. The first empty one
     * takes focus and a toast, and the method returns before any request. Mismatched passwords
     * toast without moving focus. Only after all checks pass does it send both passwords, the code
     * and the invite code.
     */
    private void regist() {
        String userPhone = this.mUserPhoneET.getText().toString();
        if (TextUtils.isEmpty(userPhone)) {
            mUserPhoneET.requestFocus();
            Toast.makeText(this, "请输入您的手机号码!", Toast.LENGTH_SHORT).show();
            return;
        }

        String verficateCode = this.mVerficateCodeET.getText().toString();
        if (TextUtils.isEmpty(verficateCode)) {
            mVerficateCodeET.requestFocus();
            Toast.makeText(this, "请输入您的短信验证码!", Toast.LENGTH_SHORT).show();
            return;
        }

        String password = this.mPasswordET.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mPasswordET.requestFocus();
            Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
            return;
        }

        String confirmPassword = this.mPasswordConfirmET.getText().toString();
        if (TextUtils.isEmpty(confirmPassword)) {
            mPasswordConfirmET.requestFocus();
            Toast.makeText(this, "请输入确认密码!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "两次输入密码不一致, 请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }

        String inviteCode = this.mInviteCodeET.getText().toString();
        // An empty invite code becomes null, so the request gets null rather than an empty string.
        inviteCode = TextUtils.isEmpty(inviteCode) ? null : inviteCode;

        // Shown before the request; onError and onComplete each dismiss it.
        this.mProcessDialog.show();
        HttpMethods.getInstance().createBizService(UserService.class)
                .regist(userPhone, password, confirmPassword, verficateCode, inviteCode, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<String>>() {
                    CommonResponse<String> response;

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommonResponse<String> stringCommonResponse) {
                        this.response = stringCommonResponse;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProcessDialog.dismiss();
                        e.printStackTrace();
                        Toast.makeText(RegistActivity.this, "操作失败,请重试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        mProcessDialog.dismiss();
                        if (this.response != null) {
                            // The toast joins the code and the message, so code 200 with message
                            // "ok" shows "200, ok".
                            Toast.makeText(RegistActivity.this, this.response.getCode() + ", " + this.response.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                            // Only code 200 closes the screen; any other code keeps the form
                            // filled for correction.
                            if (200 == this.response.getCode()) {
                                RegistActivity.this.finish();
                            }
                        }else {
                            // A completion with no reply gets the same message as onError.
                            Toast.makeText(RegistActivity.this, "操作失败,请重试!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }
}
