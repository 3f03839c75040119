/*
 * A dialog that edits one of four kinds of account data: bank withdrawal details, Alipay and
 * WeChat withdrawal details, the nickname or the password. Callers choose the mode, optional
 * prefill data and center or bottom placement through arguments. onCreateView applies the
 * placement and inflates one layout holding all four panels, and onStart reads the mode, shows the
 * matching panel and prefills it. The confirm button goes through commitData to one commit method
 * per mode, which validates input, reads the stored token and sends the request on an IO thread
 * behind a loading dialog. Its observer keeps the last response and reports the server's message
 * when the stream completes.
 */
package com.evbevio.qqhapp.fragment.personal;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.parcel.ApplyCashTypeParcel;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EditDialogFragment extends AttachDialogFragment implements View.OnClickListener {

    public static final String TAG = EditDialogFragment.class.getSimpleName();

    /**
     * Mode values passed under KEY_MODIFY_TYPE; each picks one panel in onStart and one commit
     * method in commitData.
     */
    public static final int APPLY_CASH_BY_BANK = 100;
    public static final int APPLY_CASH_BY_ALIPAY_OR_WECHAT = 101;
    public static final int MODIFY_NICKNAME = 102;
    public static final int MODIFY_PASSWORD = 103;

    /**
     * Argument key for the mode; when it is absent onStart reads -1 and dismisses the dialog.
     */
    public static final String KEY_MODIFY_TYPE = "apply_cash_type";
    public static final String KEY_NICK_NAME = "nick_name";

    /**
     * Argument key for an ApplyCashTypeParcel whose fields prefill the bank or Alipay and WeChat
     * panels.
     */
    public static final String KEY_APPLY_CASH_TYPE_INFO = "cash_type_info";

    /**
     * Argument key for placement, holding SHOW_FROM_BOTTOM or SHOW_FROM_CENTER.
     */
    public static final String KEY_SHOW_TYPE = "show_type";  //显示对话框的类型
    public static final int SHOW_FROM_BOTTOM = 200;  //从底部显示
    public static final int SHOW_FROM_CENTER = 201;  //从中间显示


    private View mRootView;
    /**
     * Set from arguments in onStart, so commitData relies on onStart having run before the confirm
     * click.
     */
    private int mModifyType;
    private ApplyCashTypeParcel mApplyCashInfo;
    /**
     * Prefill for the nickname field, read from arguments in onStart.
     */
    private String mNickname;

    //提现申请信息
    private EditText mBankCardAccountET;
    private EditText mBankCardNoET;
    private EditText mBankProvinceET;
    private EditText mBankCityET;
    private EditText mBankNameET;
    private EditText mBankSiteET;
    private View mEditBankPanel;
    private View mEditNicknamePanel;

    //支付宝、微信信息
    private View mEditWechatAlipayPanel;
    private EditText mOwnerET;
    private EditText mWeChatET;
    private EditText mAlipayET;

    //编辑昵称
    private EditText mNicknameET;

    //修改密码
    private View mModifyPasswordPanel;
    private EditText mOldPwdET;
    private EditText mNewPwdET;
    private EditText mConfirmNewPwdET;

    /**
     * Kept as fields so the success callback can still read the confirmed password after the
     * request returns.
     */
    private String mOldPwd;
    private String mNewPwd;
    private String mConfirmNewPwd;


    private int mShowType;

    private String mToken;

    /**
     * Shown before each request and dismissed in both onError and onComplete, so it never outlives
     * a request.
     */
    private CustomDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉Dialog的标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The params are read first, changed according to the placement below, then written back
        // to the window.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // Center is used when there are no arguments or no KEY_SHOW_TYPE entry; any other value
        // changes neither style nor gravity.
        int type = SHOW_FROM_CENTER;
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt(KEY_SHOW_TYPE, SHOW_FROM_CENTER);
        }
        mShowType = type;

        switch (type) {
            case SHOW_FROM_CENTER:
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDatePickerDialog_fade);
                // Center placement uses the fade style; bottom placement pins the window to the
                // bottom edge and centers it horizontally.
                params.gravity = Gravity.CENTER_VERTICAL;
                break;

            case SHOW_FROM_BOTTOM:
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;

            default:
                break;
        }

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The new gravity only reaches the window once the edited params are set back on it.
        getDialog().getWindow().setAttributes(params);

        // Created once per view and shared by all four commit methods.
        mLoadingDialog = new CustomDialog(getActivity(), R.style.CustomDialog);

        mRootView = inflater.inflate(R.layout.fragment_edit_apply_cash, container);

        // Every panel is looked up whatever the mode, because onStart decides later which one to
        // show.
        mEditBankPanel = mRootView.findViewById(R.id.bank_card_edit_panel);
        mBankCardAccountET = (EditText) mRootView.findViewById(R.id.edit_bank_account);
        mBankCardNoET = (EditText) mRootView.findViewById(R.id.edit_bank_card_no);
        mBankProvinceET = (EditText) mRootView.findViewById(R.id.edit_bank_province);
        mBankCityET = (EditText) mRootView.findViewById(R.id.edit_bank_city);
        mBankNameET = (EditText) mRootView.findViewById(R.id.edit_bank_name);
        mBankSiteET = (EditText) mRootView.findViewById(R.id.edit_bank_site_name);

        mEditWechatAlipayPanel = mRootView.findViewById(R.id.wechat_alipay_edit_panel);
        mOwnerET = (EditText) mRootView.findViewById(R.id.edit_username);
        mWeChatET = (EditText) mRootView.findViewById(R.id.edit_wechat);
        mAlipayET = (EditText) mRootView.findViewById(R.id.edit_alipay);

        mEditNicknamePanel = mRootView.findViewById(R.id.nickname_edit_panel);
        mNicknameET = (EditText) mRootView.findViewById(R.id.edit_nickname);

        //修改密码
        mModifyPasswordPanel = mRootView.findViewById(R.id.modify_password_edit_panel);
        mOldPwdET = (EditText) mRootView.findViewById(R.id.edit_old_password);
        mNewPwdET = (EditText) mRootView.findViewById(R.id.edit_input_new_password);
        mConfirmNewPwdET = (EditText) mRootView.findViewById(R.id.edit_confirm_new_password);

        // Only confirm and cancel get listeners; onClick tells them apart by id.
        mRootView.findViewById(R.id.edit_button).setOnClickListener(this);
        mRootView.findViewById(R.id.cancel_button).setOnClickListener(this);

        return mRootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog across the full width while its height follows the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A touch outside the dialog closes it without sending anything.
        getDialog().setCanceledOnTouchOutside(true);
        Bundle args = getArguments();
        if (args != null) {
            // Arguments are read again on every start, so the dialog shows the same mode and
            // prefill each time it reappears.
            mApplyCashInfo = args.getParcelable(KEY_APPLY_CASH_TYPE_INFO);
            mModifyType = args.getInt(KEY_MODIFY_TYPE, -1);
            mNickname = args.getString(KEY_NICK_NAME);
        }

        // With no mode there is nothing to edit, so the dialog closes at once.
        if (mModifyType == -1) {
            dismiss();
            return;
        }

        switch (mModifyType) {
            case APPLY_CASH_BY_BANK:
                mEditBankPanel.setVisibility(View.VISIBLE);
                // Without a parcel the bank fields start empty; with one, only account, card
                // number and bank name are filled.
                if (mApplyCashInfo != null) {
                    mBankCardAccountET.setText(mApplyCashInfo.bankAccount);
                    mBankCardNoET.setText(mApplyCashInfo.bankCard);
                    // bankAddress holds the bank name; province, city and branch are not known here.
                    mBankNameET.setText(mApplyCashInfo.bankAddress);
                }

                break;
            case APPLY_CASH_BY_ALIPAY_OR_WECHAT:
                mEditWechatAlipayPanel.setVisibility(View.VISIBLE);
                // Owner, WeChat and Alipay fields are all prefilled from the parcel when one was
                // passed.
                if (mApplyCashInfo != null) {
                    mOwnerET.setText(mApplyCashInfo.username);
                    mWeChatET.setText(mApplyCashInfo.wechat);
                    mAlipayET.setText(mApplyCashInfo.alipay);
                }
                break;
            case MODIFY_NICKNAME:
                mEditNicknamePanel.setVisibility(View.VISIBLE);
                // An empty or missing nickname leaves the field blank for the user to fill.
                if (!TextUtils.isEmpty(mNickname)) {
                    mNicknameET.setText(mNickname);
                }
                break;

            case MODIFY_PASSWORD:
                // The password panel gets no prefill; all three fields start empty.
                mModifyPasswordPanel.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm submits according to the mode; cancel closes without a request.
        switch (v.getId()) {
            case R.id.edit_button:
                commitData();
                break;
            case R.id.cancel_button:
                dismiss();
                break;
            default:

        }
    }

    private void commitData() {
        // Routes the confirm click by the mode set in onStart; a mode outside the four constants
        // does nothing.
        switch (mModifyType) {
            case APPLY_CASH_BY_BANK:
                commitBankInfo();
                break;
            case APPLY_CASH_BY_ALIPAY_OR_WECHAT:
                commitAlipayWechat();
                break;
            case MODIFY_NICKNAME:
                commitNickName();
                break;
            case MODIFY_PASSWORD:
                commitPassword();
                break;
            default:
                break;
        }
    }

    private void commitPassword() {
        mOldPwd = mOldPwdET.getText().toString();
        mNewPwd = mNewPwdET.getText().toString();
        mConfirmNewPwd = mConfirmNewPwdET.getText().toString();

        // Checks run in order and stop at the first failure: old "a", new "b", confirm "c" pass
        // the two empty checks and fail the match check.
        if (TextUtils.isEmpty(mOldPwd)) {
            Toast.makeText(getActivity(), "请输入原密码!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mNewPwd) || TextUtils.isEmpty(mConfirmNewPwd)) {
            Toast.makeText(getActivity(), "请输入新密码!", Toast.LENGTH_SHORT).show();
        } else if (!mConfirmNewPwd.equals(mNewPwd)) {
            Toast.makeText(getActivity(), "两次输入的新密码不一致!", Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog.show();
            // The token is read only after validation passes, and the default null is passed on
            // when none was stored.
            mToken = (String) SPUtils.get(YxeApplication.getInstance(), "sp_key_token", null);

            // The request runs on an IO thread while callbacks return to the main thread, where
            // they can touch dialogs and toasts.
            HttpMethods.getInstance()
                    .createBizService(UserService.class)
                    .modifyPassword(mToken, mOldPwd, mNewPwd, mConfirmNewPwd, "json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommonResponse<String>>() {

                        // Keeps the last emitted response for onComplete; stays null if the stream
                        // completes without emitting.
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
                            // On a network or parse failure the dialog stays open so the user can
                            // try again.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "密码修改失败!", Toast.LENGTH_SHORT).show();
                            mLoadingDialog.dismiss();
                        }

                        @Override
                        public void onComplete() {
                            mLoadingDialog.dismiss();
                            if (response != null) {
                                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                                // Comparing with Integer.valueOf(200).equals checks by value; only
                                // code 200 stores the new password in preferences and closes the
                                // dialog, and other codes show the server message and keep it
                                // open.
                                if (Integer.valueOf(200).equals(response.getCode())) {
                                    SPUtils.put(getActivity(), "sp_key_password", mConfirmNewPwd);
                                    dismiss();
                                }
                            } else {
                                Toast.makeText(getActivity(), "密码修改失败!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        }
    }

    private void commitNickName() {
        // Unlike the password flow, the token is read before validation whether or not the input
        // passes.
        String token = (String) SPUtils.get(YxeApplication.getInstance(), "sp_key_token", null);
        String nickname = mNicknameET.getText().toString();
        // Only emptiness is checked; any non-empty nickname is sent as typed.
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(YxeApplication.getInstance(), "信息填写不完整, 请重新填写!", Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog.show();
            HttpMethods.getInstance()
                    .createBizService(UserService.class)
                    .modifyNickname(token, nickname, "json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommonResponse<String>>() {

                        // Holds the last response for onComplete, null if none was emitted.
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
                            e.printStackTrace();
                            mLoadingDialog.dismiss();
                            Toast.makeText(YxeApplication.getInstance(), "修改失败, 请重试!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            mLoadingDialog.dismiss();
                            if (response != null) {
                                // Code and message are joined, so code 500 with message m shows
                                // "500,m", and any response closes the dialog whatever its code.
                                Toast.makeText(YxeApplication.getInstance(), response.getCode() + "," + response.getMessage(), Toast.LENGTH_SHORT).show();
                                dismiss();
                            } else {
                                Toast.makeText(YxeApplication.getInstance(), "修改失败, 请重试!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    private void commitBankInfo() {
        String token = (String) SPUtils.get(YxeApplication.getInstance(), "sp_key_token", null);

        String bankAccount = mBankCardAccountET.getText().toString();
        String bankCardNo = mBankCardNoET.getText().toString();
        String bankName = mBankNameET.getText().toString();
        String bankSiteName = mBankSiteET.getText().toString();
        String bankProvince = mBankProvinceET.getText().toString();
        String bankCity = mBankCityET.getText().toString();
        // All six fields must be non-empty; province, city and branch are never prefilled, so the
        // user types them even when a parcel was passed.
        if (TextUtils.isEmpty(bankAccount) || TextUtils.isEmpty(bankCardNo) || TextUtils.isEmpty(bankName)
                || TextUtils.isEmpty(bankSiteName) || TextUtils.isEmpty(bankProvince) || TextUtils.isEmpty(bankCity)) {
            Toast.makeText(YxeApplication.getInstance(), "信息填写不完整, 请重新填写!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mLoadingDialog.show();
            // Values go to the service in the order account, card number, bank name, branch,
            // province, city, then token.
            HttpMethods.getInstance()
                    .createBizService(UserService.class)
                    .modifyBankInfo(bankAccount, bankCardNo, bankName, bankSiteName, bankProvince, bankCity, token, "json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommonResponse<String>>() {

                        // Last response received, read in onComplete; null when nothing was
                        // emitted.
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
                            e.printStackTrace();
                            // The loading dialog closes before the toast so the form can be
                            // corrected and sent again.
                            mLoadingDialog.dismiss();
                            Toast.makeText(YxeApplication.getInstance(), "修改失败, 请重试!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            mLoadingDialog.dismiss();
                            if (response != null) {
                                Toast.makeText(YxeApplication.getInstance(), response.getCode() + "," + response.getMessage(), Toast.LENGTH_SHORT).show();
                                // As in the nickname flow, any response closes the dialog, even
                                // one with a code other than 200.
                                dismiss();
                            } else {
                                Toast.makeText(YxeApplication.getInstance(), "修改失败, 请重试!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    private void commitAlipayWechat() {
        String token = (String) SPUtils.get(YxeApplication.getInstance(), "sp_key_token", null);

        String alipay = mAlipayET.getText().toString();
        String wechat = mWeChatET.getText().toString();
        String owner = mOwnerET.getText().toString();
        // All three fields are required, both accounts and the owner name included.
        if (TextUtils.isEmpty(alipay) || TextUtils.isEmpty(wechat) || TextUtils.isEmpty(owner)) {
            Toast.makeText(YxeApplication.getInstance(), "信息填写不完整, 请重新填写!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mLoadingDialog.show();
            // Alipay, WeChat and owner are passed before the token in this call.
            HttpMethods.getInstance()
                    .createBizService(UserService.class)
                    .modifyWeChatOrAlipayInfo(alipay, wechat, owner, token, "json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommonResponse<String>>() {

                        // Last response received, read in onComplete; null when nothing was
                        // emitted.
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
                            e.printStackTrace();
                            mLoadingDialog.dismiss();
                            // A failure keeps the dialog open with the entered values in place.
                            Toast.makeText(YxeApplication.getInstance(), "修改失败, 请重试!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            mLoadingDialog.dismiss();
                            // Any response closes the dialog after its code and message are shown;
                            // a missing one shows the failure toast instead.
                            if (response != null) {
                                Toast.makeText(YxeApplication.getInstance(), response.getCode() + "," + response.getMessage(), Toast.LENGTH_SHORT).show();
                                dismiss();
                            } else {
                                Toast.makeText(YxeApplication.getInstance(), "修改失败, 请重试!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
}
