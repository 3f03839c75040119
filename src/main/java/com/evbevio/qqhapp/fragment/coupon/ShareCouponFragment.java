/*
 * Shows one coupon passed in the fragment arguments and offers two ways to share it: copying a
 * share text to the clipboard, or rendering an on-screen panel to a JPEG and sending it through a
 * system chooser. onStart fills the views and requests a QR code image for the coupon's
 * commissionUrl. The image path runs onClick, then a permission activity, then onActivityResult,
 * which posts a capture to mHandler, calls savePicture, and sends the 0 or -1 result back to
 * mHandler for shareMsg. The share text sent with an image is mShareContent, which only copy()
 * writes, so it is null until a copy has been made.
 */
package com.evbevio.qqhapp.fragment.coupon;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.SplashActivity;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.activities.RequestPermissionActivity;
import com.evbevio.qqhapp.base.BaseFragment;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.parcel.CouponParcel;
import com.evbevio.qqhapp.service.CouponService;
import com.evbevio.qqhapp.utils.DateUtils;
import com.evbevio.qqhapp.utils.GlideUtil;
import com.evbevio.qqhapp.utils.L;
import com.evbevio.qqhapp.utils.PermissionRequestUtils;
import com.evbevio.qqhapp.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ShareCouponFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ShareCouponFragment";
    public static final String ACTION_SHARE_COUPON = "share_coupon";

    /**
     * Argument key onStart reads the CouponParcel from; neither newInstance puts it in the bundle,
     * so the caller must add it or onStart finishes the activity.
     */
    public static final String KEY_COUPON = "coupon_parcel";

    private CouponParcel mCouponParcel;
    private TextView mCouponTitleTV, mCouponCurrentPriceTV, mCouponDiscountPriceTV, mCouponTKLTV, mCopyTKLTV, mShareImageTV;
    private View mShareImgPanel;
    private ImageView mShopIconForShareIV, mShareImgIV, mShareQRCodeIV;
    private TextView mCouponTitleForShareTV, mCouponPriceForShareTV, mCouponDiscountPriceForShareTV;

    //数据
    private boolean mIsLoaded = false;
    /**
     * Static, so each call to newInstance(boolean) sets the value seen by every instance of this
     * fragment.
     */
    private static boolean mNeedLoadOnStart;

    /**
     * Shown while the QR code loads and while the share picture is being saved.
     */
    private CustomDialog mLoadingDialog;
    /**
     * Text built by copy() and reused as the message text of the image share.
     */
    private String mShareContent;
    /**
     * Absolute path of the last picture savePicture wrote to; mHandler passes it on only when the
     * save returned 0.
     */
    private String mShareImgPath;


    public static ShareCouponFragment newInstance() {
        ShareCouponFragment fragment = new ShareCouponFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static ShareCouponFragment newInstance(boolean needLoadOnStart) {
        ShareCouponFragment fragment = new ShareCouponFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        mNeedLoadOnStart = needLoadOnStart;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_coupon, container, false);
        mLoadingDialog = new CustomDialog(getActivity(), R.style.CustomDialog);
        mCouponTitleTV = (TextView) view.findViewById(R.id.share_coupon_title);
        mCouponCurrentPriceTV = (TextView) view.findViewById(R.id.share_coupon_current_sale_price);
        mCouponDiscountPriceTV = (TextView) view.findViewById(R.id.share_coupon_after_discount_sale_price);
        mCouponTKLTV = (TextView) view.findViewById(R.id.share_coupon_tkl);

        mShareImgPanel = view.findViewById(R.id.share_image_panel);
        // Enabling the drawing cache lets the capture in onActivityResult read the panel as a
        // bitmap of what is currently drawn.
        mShareImgPanel.setDrawingCacheEnabled(true);
        mShareImgPanel.buildDrawingCache();
        mShopIconForShareIV = (ImageView) view.findViewById(R.id.shop_icon_share);
        mCouponTitleForShareTV = (TextView) view.findViewById(R.id.share_coupon_title_for_share);
        mCouponPriceForShareTV = (TextView) view.findViewById(R.id.share_coupon_price);
        mCouponDiscountPriceForShareTV = (TextView) view.findViewById(R.id.share_coupon_discount_price);
        mShareImgIV = (ImageView) view.findViewById(R.id.share_image_icon);

        mShareQRCodeIV = (ImageView) view.findViewById(R.id.share_image_qrcode_icon);
        mCopyTKLTV = (TextView) view.findViewById(R.id.share_coupon_by_clickboard);
        mCopyTKLTV.setOnClickListener(this);
        mShareImageTV = (TextView) view.findViewById(R.id.share_coupon_by_pic);
        mShareImageTV.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing arguments bundle or coupon shows a toast and finishes the host activity,
        // returning before any view is touched.
        Bundle dataBundle = getArguments();
        if (dataBundle != null) {
            mCouponParcel = dataBundle.getParcelable(KEY_COUPON);
        }
        if (mCouponParcel == null) {
            Toast.makeText(YxeApplication.getInstance(), "商品信息为空, 分享失败!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        // Runs on every onStart, so each return to the foreground requests the QR code again.
        loadQRCode();
        mCouponTitleTV.setText(mCouponParcel.commodityname);
        mCouponTitleForShareTV.setText(mCouponParcel.commodityname);
        mCouponPriceForShareTV.setText(getString(R.string.coupon_current_price_for_share, mCouponParcel.price));
        mCouponDiscountPriceForShareTV.setText(getString(R.string.coupon_discount_price_for_share, mCouponParcel.coupon_use));
        mCouponCurrentPriceTV.setText(YxeApplication.getRes().getString(R.string.coupon_current_price, mCouponParcel.price));
        mCouponDiscountPriceTV.setText(YxeApplication.getRes().getString(R.string.coupon_discount_price, mCouponParcel.coupon_use));
        //切换为淘宝链接
        if ("淘宝".equals(mCouponParcel.platform) || "天猫".equals(mCouponParcel.platform)) {
            mCouponTKLTV.setText(YxeApplication.getRes().getString(R.string.coupon_copy_tkl, mCouponParcel.tkl));
        } else {
            mCouponTKLTV.setText(YxeApplication.getRes().getString(R.string.coupon_copy_good_link, mCouponParcel.commissionUrl));
            mCopyTKLTV.setText(R.string.copy_link);
        }
        Glide.with(YxeApplication.getInstance()).load(mCouponParcel.picture).apply(GlideUtil.createGlideOptions(false)).into(mShareImgIV);
        Glide.with(YxeApplication.getInstance()).load(mCouponParcel.merchantImg).apply(GlideUtil.createGlideOptions(false)).into(mShopIconForShareIV);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refreshUI() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_coupon_by_clickboard:
                copy();
                break;
            case R.id.share_coupon_by_pic:
                // Request code 1 is the one onActivityResult checks before saving the picture.
                startActivityForResult(
                        RequestPermissionActivity.getIntent(getActivity(), SplashActivity.PERMISSIONS_NEEDED, "请允许该app获取您的设备标识权限，这样能更好的为您服务"), 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The name is a 14-digit timestamp at second resolution plus .jpg, so two saves in
                // the same second reuse one file name.
                String imageName = DateUtils.format(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss") + ".jpg";
                // Dismissing first means show() always starts from a closed dialog.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mLoadingDialog.show();
                // Posting defers the capture to a later message-loop turn, after the dialog show
                // call has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = mShareImgPanel.getDrawingCache();
                        int state = savePicture(bitmap, imageName);
                        // Frees the cached bitmap after saving; because the cache stays enabled,
                        // the next getDrawingCache rebuilds it.
                        mShareImgPanel.destroyDrawingCache();
                        // The state, 0 or -1, becomes msg.what and selects the branch in
                        // handleMessage.
                        mHandler.obtainMessage(state).sendToTarget();
                    }
                });
            } else {
                // Permission refused or cancelled: only the permission dialog appears and nothing
                // is saved.
                PermissionRequestUtils.showPermissionDialog(getActivity());
            }
        } else {
            // Any other request code also shows the permission dialog.
            PermissionRequestUtils.showPermissionDialog(getActivity());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadQRCode() {
        // With an empty link no request is made, the share button stays clickable and the QR view
        // stays empty.
        if (TextUtils.isEmpty(mCouponParcel.commissionUrl)) {
            Toast.makeText(getActivity(), "无效的商品链接, 对应字段[commissionUrl]为空", Toast.LENGTH_SHORT).show();
            return;
        }
        mLoadingDialog.show();
        // The share button is disabled until the request ends; onError and onComplete both
        // re-enable it.
        mShareImageTV.setClickable(false);
        HttpMethods.getInstance();
        // The request runs on the io scheduler and its callbacks run on the main thread, so they
        // can touch views directly.
        HttpMethods.createBizService(CouponService.class).couponQRcode(mCouponParcel.commissionUrl, "json")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CommonResponse<String>>() {
            // Keeps the last item from onNext for onComplete; if the stream completes without an
            // item it stays null and the failure toast shows.
            CommonResponse<String> response;

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CommonResponse<String> response) {
                this.response = response;
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mLoadingDialog.dismiss();
                mShareImageTV.setClickable(true);
                Toast.makeText(YxeApplication.getInstance(), "二维码信息加载失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                mLoadingDialog.dismiss();
                mShareImageTV.setClickable(true);
                if (response != null && response.getData() != null) {
                    String imgUrl = response.getData();
                    if (imgUrl.startsWith("www")) {
                        imgUrl = "http://" + imgUrl;
                    }
                    Glide.with(YxeApplication.getInstance()).load(imgUrl).apply(GlideUtil.createGlideOptions(false)).into(mShareQRCodeIV);
                } else {
                    Toast.makeText(YxeApplication.getInstance(), "二维码信息加载失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 复制到剪贴板
     */
    public void copy() {
        // 从API11开始android推荐使用android.content.ClipboardManager
        // 为了兼容低版本我们这里使用旧版的android.text.ClipboardManager，虽然提示deprecated，但不影响使用。
        ClipboardManager clipboard = (ClipboardManager) YxeApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // Same platform test as onStart: the text carries name, price, coupon_use and either tkl
        // or commissionUrl, and is kept for the image share.
        if ("淘宝".equals(mCouponParcel.platform) || "天猫".equals(mCouponParcel.platform)) {
            mShareContent = getString(R.string.copy_tkl_for_share, mCouponParcel.commodityname, mCouponParcel.price, mCouponParcel.coupon_use, mCouponParcel.tkl);
        } else {
            mShareContent = getString(R.string.copy_good_link_for_share, mCouponParcel.commodityname, mCouponParcel.price, mCouponParcel.coupon_use, mCouponParcel.commissionUrl);
        }
        clipboard.setText(mShareContent);
        Toast.makeText(YxeApplication.getInstance(), "复制成功!", Toast.LENGTH_SHORT).show();
    }

    //保存分享图片，成功返回0，失败返回-1
    public int savePicture(Bitmap bitmap, String fileName) {
        // A null bitmap reports -1, so mHandler shares text only.
        if (bitmap == null) {
            Toast.makeText(YxeApplication.getInstance(), "savePicture null!", Toast.LENGTH_SHORT).show();
            return -1;
        }

        //外部存储中的保存目录
        final File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "evbevio");
        if (!rootDir.exists()) {
            boolean flagMk = rootDir.mkdirs();
            L.d(TAG, "flagMk:" + flagMk);
        }
        final File imagesDir = new File(rootDir, "images");
        if (!imagesDir.exists()) {
            boolean flagMk = imagesDir.mkdirs();
            L.d(TAG, "flagMk:" + flagMk);
        }

        File file = new File(imagesDir, fileName);
        try {
            // An existing file of the same name is kept and overwritten by the FileOutputStream
            // below.
            if (!file.exists()) {
                file.createNewFile();
            }
            // Recorded before writing, so the path is set even when the write then fails; mHandler
            // ignores it on -1.
            mShareImgPath = file.getAbsolutePath();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // try-with-resources closes the buffered stream and with it the underlying file
            // stream.
            try (BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream)) {
                // JPEG at quality 90.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the permission request is launched again with code 1; if granted,
            // onActivityResult captures and saves once more.
            startActivityForResult(
                    RequestPermissionActivity.getIntent(getActivity(), SplashActivity.PERMISSIONS_NEEDED, "请允许该app获取您的设备标识权限，这样能更好的为您服务"), 1);
            return -1;
        }
        return 0;
    }

    /**
     * 分享文字、图片和链接
     */
    public void shareMsg(String activityTitle, String msgTitle, String msgText,
                         String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // No path means a text-only share.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            // A given path whose file is missing sets neither a type nor a stream, so only the
            // subject and text extras go out.
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/jpg");
                // The stream is a file-scheme Uri pointing straight at the saved JPEG.
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        // Empty subject or text extras are left out rather than sent blank.
        if (!TextUtils.isEmpty(msgTitle)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        }
        if (!TextUtils.isEmpty(msgText)) {
            intent.putExtra(Intent.EXTRA_TEXT, msgText);
        }
        // Adds the new-task flag to the share intent before it is wrapped in a chooser titled with
        // activityTitle.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, activityTitle));
    }

    /**
     * 根据图片保存结果进行分享：成功时附带图片，失败时只分享文字
     */
    private Handler mHandler = new Handler() {
        // Built with the no-argument constructor, so it runs on the looper of the thread that
        // creates the fragment; it closes the loading dialog before sharing.
        @Override
        public void handleMessage(Message msg) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            switch (msg.what) {
                // 0 from savePicture: share with the saved image attached.
                case 0:
                    shareMsg(getString(R.string.app_name), mCouponParcel.commodityname, mShareContent, mShareImgPath);
                    break;
                // -1: the same share without an image.
                case -1:
                    shareMsg(getString(R.string.app_name), mCouponParcel.commodityname, mShareContent, null);
                    break;
                // Any other value only closes the dialog.
                default:
                    break;
            }
        }
    };


}
