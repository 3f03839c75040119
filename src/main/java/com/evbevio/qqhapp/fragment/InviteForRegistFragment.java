/*
 * Shows an invite screen and lets the user share it as text or as a picture. On each start, load
 * fetches the share data, then fills the invite text and builds a row of images from it. It then
 * calls loadQRCode, which fetches and shows the QR image. Copying the text shares it through the
 * system chooser. Sharing the picture first goes through a permission screen, then saves a
 * snapshot of the panel as a JPEG and passes a code to mHandler, which shares the image, shares
 * text only, or opens login. mShareTitle, mShareContent, mShareImgPath and mShareNow carry that
 * state between these steps.
 */
package com.evbevio.qqhapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.SplashActivity;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.LoginActivity;
import com.evbevio.qqhapp.activities.RequestPermissionActivity;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.ShareNow;
import com.evbevio.qqhapp.service.CouponService;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.utils.DateUtils;
import com.evbevio.qqhapp.utils.GlideUtil;
import com.evbevio.qqhapp.utils.L;
import com.evbevio.qqhapp.utils.PermissionRequestUtils;
import com.evbevio.qqhapp.utils.SPUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InviteForRegistFragment extends BaseFragment {

	public static final String TAG = "InviteForRegistFragment";

	private View mShareImgPanel;
	private TextView mInviteInfoShowTV;
	private TextView mCopyInviteInfoTV;
	private TextView mShareImgTV;
	private LinearLayout mInviteIconsLL;
	private ImageView mShareQRCode;

	private String mShareTitle;
	private String mShareContent;
	private String mShareImgPath;
	private ShareNow mShareNow;
	/**
	 * Holds the subscriptions from load and loadQRCode so that onDestroy can drop them together.
	 */
	private CompositeDisposable mDisposables = new CompositeDisposable();

	public static final String ACTION_INVITE_FOR_REGIST = "invite_for_regist";

	public static final String KEY_SHARE_TITLE = "share_title";
	public static final String KEY_SHARE_CONTENT = "share_content";
	public static final String KEY_SHARE_FILE_PATH = "share_file_path";

	/**
	 * Message codes: 0 is a saved picture, so share with mShareImgPath; -1 is a failed save, so
	 * share text only; 1 means no token, so go to login. The dialog is dismissed first whatever
	 * the code.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mCustomDialog.isShowing()) {
				mCustomDialog.dismiss();
			}
			switch (msg.what){
				case 0:
					shareMsg(getString(R.string.app_name), mShareTitle, mShareContent, mShareImgPath);
					break;
				case -1:
					shareMsg(getString(R.string.app_name), mShareTitle, mShareContent, null);
					break;
				case 1:
					jumpToLogin();
					break;
				default:break;
			}
		}
	};

	public static InviteForRegistFragment newInstance() {
		InviteForRegistFragment fragment = new InviteForRegistFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public static InviteForRegistFragment newInstance(boolean mFlag) {
		InviteForRegistFragment fragment = new InviteForRegistFragment();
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
		View rootView = inflater.inflate(R.layout.fragment_invite_for_regist, container, false);

		mShareImgPanel = rootView.findViewById(R.id.invite_share_panel);
		// The drawing cache is built here so that onActivityResult can later take the panel's
		// bitmap with getDrawingCache.
		mShareImgPanel.setDrawingCacheEnabled(true);
		mShareImgPanel.buildDrawingCache();

		mInviteIconsLL = (LinearLayout) rootView.findViewById(R.id.invite_share_img_panel);
		mShareQRCode = (ImageView) rootView.findViewById(R.id.share_invite_qrcode_icon);
		mInviteInfoShowTV = (TextView) rootView.findViewById(R.id.invite_info_show);

		mCopyInviteInfoTV = (TextView) rootView.findViewById(R.id.invite_share_text);
		mCopyInviteInfoTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored flag defaults to -1. Login is forced only when there is no token and
				// the flag is still -1; any other stored value lets a guest copy and share.
				int withoutLogin = (int) SPUtils.get(getActivity(), "invite_without_login", -1);
				if(TextUtils.isEmpty(mToken) && withoutLogin == -1){
					// A null path means the login screen receives no picture, only the text share
					// state.
					mShareImgPath = null;
					jumpToLogin();
				}else {
					copy();
					shareMsg(getString(R.string.app_name), mShareTitle, mShareContent, null);
				}
			}
		});

		mShareImgTV = (TextView) rootView.findViewById(R.id.invite_share_img);
		mShareImgTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is the one onActivityResult checks; RESULT_OK there is taken as
				// the permissions being granted.
				startActivityForResult(RequestPermissionActivity.getIntent(getActivity(), SplashActivity.PERMISSIONS_NEEDED,
						"请允许该app获取您的设备标识权限，这样能更好的为您服务"), 1);
			}
		});
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Running load in onStart refetches the share data each time the screen becomes visible,
		// so the image row and the QR code are rebuilt on return.
		load();
	}

	@Override
	public void refreshUI() {
		// The token is null when the key is absent; the click handlers and onActivityResult treat
		// an empty token as logged out.
		mToken = (String) SPUtils.get(getApp(), "sp_key_token", null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The share and QR requests still running must not call back into a gone screen.
		mDisposables.clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1) {
			if(resultCode == Activity.RESULT_OK){
				// The pattern gives a 14-digit stamp, so the name is those digits plus ".jpg".
				final String imgName = DateUtils.format(new Date(System.currentTimeMillis()), "yyyyMMddhhmmss") + ".jpg";
				// Dismissing before showing keeps a single visible dialog if one is already up.
				if(mCustomDialog.isShowing()) {
					mCustomDialog.dismiss();
				}
				mCustomDialog.show();
				// The snapshot and save are queued on mHandler, so they run after onActivityResult
				// has returned and the dialog show has been issued.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = mShareImgPanel.getDrawingCache();
						int what = savePicture(bitmap, imgName);
						mShareImgPanel.destroyDrawingCache();
						// With no token, the picture is still saved and mShareImgPath is set, so
						// message 1 hands that path to the login screen.
						if(!TextUtils.isEmpty(mToken)){
							mHandler.obtainMessage(what).sendToTarget();
						}else {
							mHandler.obtainMessage(1).sendToTarget();
						}
					}
				});
			}else {
				PermissionRequestUtils.showPermissionDialog(getActivity());
			}
		}else {
			// Any request code other than 1 also ends in the permission dialog.
			PermissionRequestUtils.showPermissionDialog(getActivity());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Packs the pending share (title, content, image path) under the KEY_ constants, tagged with
	 * ACTION_INVITE_FOR_REGIST, into the login intent.
	 */
	private void jumpToLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from_location", "invite_regist");
		bundle.putString("target_action", ACTION_INVITE_FOR_REGIST);
		bundle.putString(KEY_SHARE_TITLE, mShareTitle);
		bundle.putString(KEY_SHARE_CONTENT, mShareContent);
		bundle.putString(KEY_SHARE_FILE_PATH, mShareImgPath);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void copy(){
		ClipboardManager cbm = (ClipboardManager) YxeApplication.getInstance().
				getSystemService(Context.CLIPBOARD_SERVICE);
		// mShareContent is the invite text plus the register URL and stays null until load has
		// completed.
		cbm.setText(mShareContent);
		Toast.makeText(YxeApplication.getInstance(), "复制成功!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The MIME type follows imgPath: null or empty gives text/plain. A path to an existing file
	 * gives image/jpg and attaches the file as EXTRA_STREAM. A path whose file is missing leaves
	 * the type unset. Subject and text are added only when non-empty.
	 */
	public void shareMsg(String activityTitle, String msgTitle, String msgText,
								String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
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
		if(!TextUtils.isEmpty(msgTitle)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		}
		if(!TextUtils.isEmpty(msgText)) {
			intent.putExtra(Intent.EXTRA_TEXT, msgText);
		}
		// NEW_TASK is set on the inner send intent before it is wrapped by createChooser.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * Returns 0 on success and -1 on a null bitmap or an IOException; these are the what codes
	 * mHandler handles. mShareImgPath is set before the write, so it holds the path even when the
	 * write fails.
	 */
	public int savePicture(Bitmap bitmap, String fileName) {

		boolean flag = false;
		if(bitmap == null){
			Toast.makeText(YxeApplication.getInstance(),"savePicture null!",Toast.LENGTH_SHORT).show();
			return -1;
		}
		// Saves under evbevio/images at the external storage root. The mkdirs results are only
		// logged, and a failure shows up later as an IOException.
		File rootDir = new File(Environment.getExternalStorageDirectory().
				getAbsolutePath(), "evbevio");
		if (!rootDir.exists()) {
			flag = rootDir.mkdirs();
			L.d(TAG, "flagMk:" + flag);
		}
		File imageDir = new File(rootDir, "images");
		if (!imageDir.exists()) {
			flag = imageDir.mkdirs();
			L.d(TAG, "flagMk:" + flag);
		}
		File file = new File(imageDir, fileName);
		BufferedOutputStream bos = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			mShareImgPath = file.getAbsolutePath();
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// Writes JPEG at quality 90; the stream is flushed and closed only on the success path
			// here.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The permissions were granted before the save, so asking again would only repeat it;
			// the caller shares the text alone.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ignored) {
				}
			}
			return -1;
		}
		return 0;
	}

	/**
	 * The share-image button stays unclickable while the QR request runs and is re-enabled in both
	 * onError and onComplete.
	 */
	private void loadQRCode(){
		String inviteLink = mShareNow.getRegisterUrl();
		if(TextUtils.isEmpty(inviteLink)){
			Toast.makeText(getActivity(), "无效的邀请链接", Toast.LENGTH_SHORT).show();
			return;
		}
		mShareImgTV.setClickable(false);
		mCustomDialog.show();
		HttpMethods.getInstance().createBizService(CouponService.class).couponQRcode(inviteLink,
				"json").subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Observer<CommonResponse<String>>() {

					private CommonResponse<String> response;

					@Override
					public void onSubscribe(Disposable d) {
						mDisposables.add(d);
					}

					@Override
					public void onNext(CommonResponse<String> commonResponse) {
						response = commonResponse;
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						mCustomDialog.dismiss();
						mShareImgTV.setClickable(true);
						Toast.makeText(YxeApplication.getInstance(),
								"二维码信息加载失败!",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete() {
						mCustomDialog.dismiss();
						mShareImgTV.setClickable(true);
						if(response != null && response.getData() != null) {
							String imageUri = response.getData();
							if(imageUri.startsWith("www")){
								imageUri = "http://" + imageUri;
							}
							Glide.with(YxeApplication.getInstance())
									.load(imageUri).apply(GlideUtil.createGlideOptions(false))
									.into(mShareQRCode);
						}else {
							Toast.makeText(YxeApplication.getInstance(),
									"二维码信息加载失败!",Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void load() {
		// An empty title falls back to the app name, so shareMsg always gets a subject after the
		// first start.
		this.mShareTitle = TextUtils.isEmpty(mShareTitle) ? getString(R.string.app_name) : mShareTitle;
		// mToken may be null here and is passed to shareNow as it is.
		HttpMethods.getInstance().createBizService(UserService.class).
				shareNow(mToken, "json")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Observer<CommonResponse<ShareNow>>() {

					private CommonResponse<ShareNow> response;
					@Override
					public void onSubscribe(Disposable d) {
						mDisposables.add(d);
					}

					@Override
					public void onNext(CommonResponse<ShareNow> commonResponse) {
						response = commonResponse;
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onComplete() {
						// A reply without data (an error reply) leaves the screen as it is.
						if(response != null && response.getData() != null) {
							mShareNow = response.getData();
							// The shared text is getTest and getRegisterUrl joined by one space.
							mShareContent = mShareNow.getTest() + " " + mShareNow.getRegisterUrl();
							mInviteInfoShowTV.setText(mShareContent);
							String[] imgs = mShareNow.getImg();
							// Old images are removed first so that repeated onStart calls do not
							// stack duplicate rows.
							if(mInviteIconsLL != null && mInviteIconsLL.getChildCount() > 0){
								mInviteIconsLL.removeAllViews();
							}
							if(imgs != null){
								List<ImageView> imageViewList = new ArrayList<>();
								// The first loop adds one placeholder per URL, and the second
								// loads each URL into the view at the same index; both run over
								// imgs.length entries.
								for (int i = 0; i < imgs.length; i++){
									ImageView image = new ImageView(getActivity());
									image.setImageResource(R.mipmap.ic_loading_default);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.MATCH_PARENT);
									params.gravity = Gravity.CENTER;
									mInviteIconsLL.addView(image, params);
									imageViewList.add(image);
								}
								for (int i = 0; i < imageViewList.size(); i ++){
									ImageView image = imageViewList.get(i);
									String imgUri = imgs[i];
									Glide.with(YxeApplication.getInstance())
											.load(imgUri).apply(GlideUtil.createGlideOptions(false))
											.into(image);
								}
							}else {
								// With no image array, a single fixed condition image is shown;
								// the loading placeholder set first is replaced at once.
								ImageView image = new ImageView(getActivity());
								image.setImageResource(R.mipmap.ic_loading_default);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT);
								params.gravity = Gravity.CENTER;
								image.setImageResource(R.mipmap.invite_regist_condition_1);
								mInviteIconsLL.addView(image, params);
							}
							// The QR request is chained here because loadQRCode reads mShareNow,
							// which is set only once this reply has data.
							loadQRCode();
						}
					}
				});
	}
}
