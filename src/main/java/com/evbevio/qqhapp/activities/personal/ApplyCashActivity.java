/*
 * Shows a cash-withdrawal screen: onStart fetches the user's balances and payout accounts with the
 * stored token, keeps the reply in mDrawCash and fills the views when the stream completes. Until
 * mDrawCash is set every click is ignored. After that, clicks pick a payout method (bank, Alipay,
 * WeChat), open an EditDialogFragment for account details, or submit the typed amount. The chosen
 * method lives in mApplyCashType and is mirrored in the three buttons' green or gray backgrounds
 * by chooseCashType, which runs after each onStart and each click. Submitting shows a progress
 * dialog and posts the token, user id, method code and amount; code 200 moves on and finishes this
 * screen.
 */
package com.evbevio.qqhapp.activities.personal;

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
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.fragment.personal.EditDialogFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.DrawCash;
import com.evbevio.qqhapp.model.parcel.ApplyCashTypeParcel;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 申请提现页面
 */
public class ApplyCashActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ApplyCashActivity";
    public static final String KEY_USER_ID = "user_id";
    /**
     * Method codes sent to the server as text through String.valueOf in applyCash, so choosing the
     * bank card sends "1".
     */
    private static final int CASH_TYPE_BANK = 1;
    private static final int CASH_TYPE_ALIPAY = 2;
    private static final int CASH_TYPE_WECHAT = 3;

    private TextView mSpreadCashTV;
    private TextView mInviteCashTV;
    private TextView mFullCashTV;
    private EditText mApplyCashValET;
    private Button mBankBtn;
    private Button mWechatBtn;
    private Button mAlipayBtn;
    private Button mApplyCashBtn;
    private TextView mBankOwnerTV;
    private TextView mBankNoTV;
    private TextView mBankNameTV;
    private TextView mBankAddressTV;
    private TextView mWeChatOwnerTV;
    private TextView mWeChatIdTV;
    private TextView mAlipayOwnerTV;
    private TextView mAlipayIdTV;
    /**
     * Stays null until a fetch returns code 200 with data; while null, onClick returns at once, so
     * even the header back button does nothing.
     */
    private DrawCash mDrawCash;
    /**
     * Defaults to WeChat, so the first onStart highlights the WeChat button before any choice is
     * made.
     */
    private int mApplyCashType = CASH_TYPE_WECHAT;
    private CustomDialog mProcessDialog;

    protected LinearLayout mHeadLayout;
    protected TextView mTitle;
    protected TextView mHeadRightText;
    protected Button mBtnLeft;
    protected TextView mBtnRight;
    protected  View mBtnLeftLine;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, although the layout holds the
        // amount EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.apply_cash_layout);
        // Both init methods look views up in the inflated layout, so they must run after
        // setContentView.
        initHeader();
        initMainUI();
    }

    void initHeader(){
        mHeadLayout = (LinearLayout)findViewById(R.id.coustom_layout_head);
        mHeadRightText = (TextView) findViewById(R.id.coustom_text_right);

        mBtnLeft = (Button) findViewById(R.id.coustom_btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setBackgroundResource(R.mipmap.ac_back_icon);
        mBtnLeft.setOnClickListener(this);

        mBtnLeftLine = findViewById(R.id.coustom_btn_left_line);
        mBtnRight = (TextView) findViewById(R.id.coustom_btn_right);
        // The right header button has no case in onClick; a tap on it falls to the default branch
        // and only re-runs chooseCashType.
        mBtnRight.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.coustom_tv_title);
        mTitle.setText("申请提现");

    }


    void initMainUI(){
        // Created once and reused for every submission; applyCash shows it and both terminal
        // callbacks dismiss it.
        mProcessDialog = new CustomDialog(this, R.style.CustomDialog);

        mSpreadCashTV = findViewById(R.id.spread_apply_cash_show);
        mInviteCashTV = findViewById(R.id.invite_apply_cash_show);
        mFullCashTV = findViewById(R.id.full_apply_cash_show);
        mApplyCashValET = findViewById(R.id.apply_cash_value);

        mApplyCashBtn = findViewById(R.id.apply_cash_execute_btn);
        mApplyCashBtn.setOnClickListener(this);
        mBankBtn = findViewById(R.id.bank_card_btn);
        mBankBtn.setOnClickListener(this);
        mWechatBtn = findViewById(R.id.wechat_btn);
        mWechatBtn.setOnClickListener(this);
        mAlipayBtn = findViewById(R.id.alipay_btn);
        mAlipayBtn.setOnClickListener(this);

        mBankOwnerTV = findViewById(R.id.user_bank_card_owner);
        mBankNoTV = findViewById(R.id.user_bank_card_no);
        mBankNameTV = findViewById(R.id.user_bank_name);
        mBankAddressTV = findViewById(R.id.user_bank_address);
        mWeChatOwnerTV = findViewById(R.id.user_wechat_owner);
        mWeChatIdTV = findViewById(R.id.user_wechat_id);
        mAlipayOwnerTV = findViewById(R.id.user_alipay_owner);
        mAlipayIdTV = findViewById(R.id.user_alipay_id);

        // The three edit links share onClick, which turns each into an EditDialogFragment mode.
        findViewById(R.id.a_edit_bank).setOnClickListener(this);
        findViewById(R.id.a_edit_alipay).setOnClickListener(this);
        findViewById(R.id.a_edit_wechat).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Prefers the token in shared preferences and falls back to the application's token when
        // that is null or empty.
        String token = (String) SPUtils.get(this, "sp_key_token", null);
        if(TextUtils.isEmpty(token))
            token = YxeApplication.getToken();

        // The request runs on the io scheduler and delivers on the main thread so the callbacks
        // can touch views; it repeats on every onStart, so returning from another screen
        // refetches.
        HttpMethods.getInstance().createBizService(UserService.class).drawCash(token,"json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResponse<DrawCash>>() {
                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }


                    @Override
                    public void onNext(CommonResponse<DrawCash> commonResponse) {
                        // Only a code-200 reply with data replaces mDrawCash; any other reply
                        // leaves the value from an earlier fetch in place.
                        if (null != commonResponse && 200 == commonResponse.getCode()){
                            if (null != commonResponse.getData())
                                mDrawCash = commonResponse.getData();
                        }
                    }

                    // In RxJava onError ends the stream without onComplete, so fillData is skipped
                    // and the views keep their old text.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(ApplyCashActivity.this, "提现信息获取失败!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // Runs even when the reply was not code 200; fillData then shows whatever
                        // mDrawCash already held, or nothing if it is still null.
                        fillData();
                    }
                });

        // Runs straight after subscribing, without waiting for the reply, so the method buttons
        // are styled before the data arrives.
        chooseCashType();

    }

    /**
     * Bank owner comes from getAccount, while the WeChat and Alipay owners both show getUsername.
     */
    void fillData() {
        if (null != mDrawCash){
            mSpreadCashTV.setText(mDrawCash.getPromoteCash());
            mInviteCashTV.setText(mDrawCash.getShareCash());
            mFullCashTV.setText(mDrawCash.getSumCash());
            mBankOwnerTV.setText(mDrawCash.getAccount());
            mBankNoTV.setText(mDrawCash.getBankCard());
            mBankNameTV.setText(mDrawCash.getBankName());
            mWeChatOwnerTV.setText(mDrawCash.getUsername());
            mWeChatIdTV.setText(mDrawCash.getWeChat());
            mAlipayOwnerTV.setText(mDrawCash.getUsername());
            mAlipayIdTV.setText(mDrawCash.getAlipay());
        }
    }

    @Override
    public void onClick(View view) {
        if (null == mDrawCash) {
            return;
        }
        int id = view.getId();
        // Stays -1 unless one of the three edit links was clicked, which is what decides whether
        // the dialog opens below.
        int editType = -1;
        // Built on every click, even ones that open no dialog; the argument order is username,
        // WeChat, Alipay, account, bank card, bank name.
        ApplyCashTypeParcel typeParcel = new ApplyCashTypeParcel(mDrawCash.getUsername(),mDrawCash.getWeChat(),mDrawCash.getAlipay(),mDrawCash.getAccount(),mDrawCash.getBankCard(),mDrawCash.getBankName());
        Bundle bundle = new Bundle();

        switch (id) {
            case R.id.apply_cash_execute_btn :
                applyCash();
                break;
            case R.id.bank_card_btn:
                mApplyCashType = CASH_TYPE_BANK;
                break;
            case R.id.alipay_btn:
                mApplyCashType = CASH_TYPE_ALIPAY;
                break;
            case R.id.wechat_btn:
                mApplyCashType = CASH_TYPE_WECHAT;
                break;


            case R.id.coustom_btn_left: {
                finish();
                break;
            }

            case R.id.a_edit_bank:
                editType = EditDialogFragment.APPLY_CASH_BY_BANK;
                break;

            case R.id.a_edit_alipay:
                // Alipay and WeChat share one dialog mode; the parcel carries both ids, so the
                // dialog gets the same data either way.
                editType = EditDialogFragment.APPLY_CASH_BY_ALIPAY_OR_WECHAT;
                break;

            case R.id.a_edit_wechat:
                editType = EditDialogFragment.APPLY_CASH_BY_ALIPAY_OR_WECHAT;
                break;

            default:
                break;
        }
        if(-1 != editType) {
            bundle.putInt("apply_cash_type", editType);
            bundle.putInt("show_type", EditDialogFragment.SHOW_FROM_BOTTOM);
            bundle.putParcelable("cash_type_info", typeParcel);

            EditDialogFragment dialogFragment = new EditDialogFragment();
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getSupportFragmentManager(), EditDialogFragment.TAG);

        }

        // Re-styles the method buttons after every click, including submit, back and edit, so a
        // method change shows at once.
        chooseCashType();
    }

    /**
     * Checks only that the field is not empty; the text is sent as typed, with no numeric parsing,
     * so "100" goes out as "100".
     */
    private void applyCash() {
        String applyCashValStr = mApplyCashValET.getText().toString();
        if (TextUtils.isEmpty(applyCashValStr)) {
            Toast.makeText(this, "请输入提现金额!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown before the request starts; onError and onComplete both dismiss it, so one of them
        // must end the stream.
        mProcessDialog.show();

        // Unlike onStart, this reads the token only from shared preferences, with no fallback to
        // the application's token.
        String token = (String) SPUtils.get(this, "sp_key_token", null);
        String userId = (String) SPUtils.get(this, "sp_key_user_id", null);
        // The method goes as its code in text, for example CASH_TYPE_ALIPAY becomes "2", followed
        // by the amount string and the format argument.
        HttpMethods.getInstance().createBizService(UserService.class).applyCash(token, userId, String.valueOf(mApplyCashType), applyCashValStr, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<CommonResponse<String>>() {

            // Holds the last item from onNext so that onComplete can act on it once the stream
            // ends.
            CommonResponse<String> response;

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CommonResponse<String> stringCommonResponse) {
                response = stringCommonResponse;
            }

            @Override
            public void onError(Throwable e) {
                mProcessDialog.dismiss();
                e.printStackTrace();
                Toast.makeText(ApplyCashActivity.this, "操作失败,请重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                mProcessDialog.dismiss();
                // The code and message of any non-null reply are shown. Only code 200 opens the page
                // with show type 203 and finishes this activity; a refusal keeps the user's input.
                if (null != response) {
                    Toast.makeText(ApplyCashActivity.this, response.getCode() + ", " + response.getMessage(), Toast.LENGTH_SHORT).show();
                    if (200 == response.getCode()) {
                        Intent intent = new Intent(ApplyCashActivity.this, YxehtFragmentShowActivity.class);
                        intent.putExtra("fragment_show_type", YxehtFragmentShowActivity.TYPE_MY_CHECK_CASH);
                        startActivity(intent);
                        ApplyCashActivity.this.finish();
                    }
                } else {
                    // Reached when the stream completed without emitting any reply.
                    Toast.makeText(ApplyCashActivity.this, "操作失败,请重试!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Exactly one of the three buttons turns green for a known code; any other value leaves all
     * backgrounds as they were.
     */
    private void chooseCashType() {
        switch (mApplyCashType) {
            case CASH_TYPE_BANK: {
                mBankBtn.setBackgroundResource(R.drawable.round_button_green_style);
                mWechatBtn.setBackgroundResource(R.drawable.round_button_gray_style);
                mAlipayBtn.setBackgroundResource(R.drawable.round_button_gray_style);
            } break;

            case CASH_TYPE_ALIPAY : {
                mBankBtn.setBackgroundResource(R.drawable.round_button_gray_style);
                mWechatBtn.setBackgroundResource(R.drawable.round_button_gray_style);
                mAlipayBtn.setBackgroundResource(R.drawable.round_button_green_style);
            }break;

            case CASH_TYPE_WECHAT : {
                mBankBtn.setBackgroundResource(R.drawable.round_button_gray_style);
                mWechatBtn.setBackgroundResource(R.drawable.round_button_green_style);
                mAlipayBtn.setBackgroundResource(R.drawable.round_button_gray_style);
            }break;

            default:break;
        }
    }
}
