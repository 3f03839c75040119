/*
 * Shows one merchant's rebate links in a three-column SmartTable, and lets the user open a rebate
 * link for a product or edit a row's remark. onCreate builds the views and columns. onStart then
 * reads the merchant name and id from the launching Intent and loads the list, so the list is
 * fetched again each time the screen starts. Each of the three server calls runs on the io
 * scheduler and reports back on the main thread. While a call is pending the shared loading dialog
 * is shown, and its Disposable goes into mDisposables. Rows live in mFanliLinkList, which the
 * table data, column listeners and callbacks all share by reference.
 */
package com.evbevio.qqhapp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnColumnItemClickListener;
import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.CreateFanliLink;
import com.evbevio.qqhapp.model.RebateInfo;
import com.evbevio.qqhapp.service.OverseaGoodService;
import com.evbevio.qqhapp.utils.JsonUtils;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.utils.ScreenUtils;
import com.evbevio.qqhapp.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFanliLinkActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "CreateFanliLinkActivity";

    /**
     * Bound to tableData in onCreate and re-bound with setTableData after every list change; that
     * re-binding is what makes new rows or remarks show.
     */
    private SmartTable table;
    /**
     * Each instance of this screen has its own columns. onCreate sets their width and listeners,
     * and the listeners point at that instance's list.
     */
    public final Column<String> goodInfoColumn = new Column<>("商品信息", "goodInfo");
    public final Column<String> remarkColumn = new Column<>("备注", "remark");
    public final Column<String> optColumn = new Column<>("操作", "opt");


    /**
     * Created in onCreate before tableData, then only cleared and refilled in place, never
     * replaced. This keeps the table and the click listeners pointing at the same list; the
     * position given to a click indexes straight into it.
     */
    private List<CreateFanliLink> mFanliLinkList;
    private TableData<CreateFanliLink> tableData;
    private Button mCreateLinkBtn;
    protected LinearLayout mHeadLayout;
    protected View mBtnLeftLine;
    private EditText mFanliET;
    /**
     * One dialog shared by all three requests; each shows it before calling and dismisses it in
     * both onError and onComplete.
     */
    private CustomDialog mLoadingDialog;
    public static final String KEY_MERCHANT_NAME = "merchant_name_c";
    public static final String KEY_MERCHANT_ID = "merchant_name_id_c";
    protected TextView mBtnRight;
    /**
     * Sent with every request; set in onStart from KEY_MERCHANT_ID, and the screen finishes if it
     * is empty.
     */
    private String mMerchantId;
    private String mTitleStr;
    private Button mResetBtn;
    /**
     * Collects the subscription of every request so that onDestroy can cancel whatever is still
     * pending.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initHeader and every findViewById below, since they look up views in
        // this layout.
        setContentView(R.layout.activity_create_fanli_link);
        initHeader();

        mFanliET = (EditText)findViewById(R.id.create_fanli_et);
        mCreateLinkBtn = (Button)findViewById(R.id.create_fanli_link_btn);
        mCreateLinkBtn.setOnClickListener(this);
        mResetBtn = (Button)findViewById(R.id.reset_create_fanli_link_btn);
        mResetBtn.setOnClickListener(this);

        // Gives the product column 42% of the screen width, cast down to an int; on a 1080 px wide
        // screen that is (int) 453.6 = 453 px.
        goodInfoColumn.setWidth((int) (ScreenUtils.getScreenWidth(this) *0.42F));

        // Tapping a remark cell opens the edit dialog for that row; the position is used as an
        // index into mFanliLinkList.
        remarkColumn.setOnColumnItemClickListener(new OnColumnItemClickListener<String>() {
            @Override
            public void onClick(Column<String> column, String value, String s, int position) {
                CreateFanliLink createFanliLink = mFanliLinkList.get(position);
                alertEdit(createFanliLink, position);
            }
        });

        // Draws the action cell as blue centred text. Both measure methods return 0, so this
        // format itself asks for no extra width or height.
        optColumn.setDrawFormat(new IDrawFormat<String>() {
            @Override
            public int measureWidth(Column<String> column, int position, TableConfig tableConfig) {
                return 0;
            }

            @Override
            public int measureHeight(Column<String> column, int position, TableConfig tableConfig) {
                return 0;
            }

            @Override
            public void draw(Canvas canvas, Rect rect, CellInfo<String> cellInfo, TableConfig tableConfig) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.BLUE);
                paint.setTextSize(30F);
                paint.setStyle(Paint.Style.STROKE);
                paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float top = fontMetrics.top;
                float bottom = fontMetrics.bottom;
                // FontMetrics top is negative and bottom positive, so subtracting their average
                // from the centre puts the text's middle on the cell's middle; with top -30 and
                // bottom 8 the baseline is centerY + 15 - 4 = centerY + 11.
                int baseLineY = (int) (rect.centerY() - top / 2 - bottom / 2);
                canvas.drawText(cellInfo.value, rect.centerX(), baseLineY, paint);
            }
        });
        
        // Tapping the action cell sends that row's product name through the same rebate request as
        // the create button.
        optColumn.setOnColumnItemClickListener(new OnColumnItemClickListener<String>() {
            @Override
            public void onClick(Column<String> column, String value, String s, int position) {
                CreateFanliLink createFanliLink = mFanliLinkList.get(position);
                String goodInfo = createFanliLink.getGoodInfo();
                rebate(goodInfo);
            }
        });

        if(mFanliLinkList == null){
            mFanliLinkList = new ArrayList<>();
        }

        tableData = new TableData<>("FanLiLink", mFanliLinkList, goodInfoColumn, remarkColumn, optColumn);
        table = (SmartTable) findViewById(R.id.create_fanli_link_table);
        table.getConfig().setShowTableTitle(false);
        table.getConfig().setShowXSequence(false);
        table.getConfig().setShowYSequence(false);

        // A minimum width equal to the screen width makes the table fill the screen even when its
        // columns are narrower.
        table.getConfig().setMinTableWidth(ScreenUtils.getScreenWidth(this));
        table.getConfig().setVerticalPadding(25);
        table.setTableData(tableData);

        mLoadingDialog = new CustomDialog(this, R.style.CustomDialog);


    }

    /**
     * Runs on every start, not just the first; mTitle is already set by initHeader in onCreate,
     * which runs before this.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        mTitleStr = intent.getStringExtra(KEY_MERCHANT_NAME);
        mTitle.setText(mTitleStr);
        mMerchantId = intent.getStringExtra(KEY_MERCHANT_ID);

        // isEmpty covers both a missing extra (null) and an empty string; finish and return
        // prevent any request with no merchant id.
        if(TextUtils.isEmpty(mMerchantId)){
            Toast.makeText(this, "无效的商家信息!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //得到该商家的返利链接列表
        getRebateList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops pending callbacks from reaching the dialog and table after the
        // screen is gone.
        mDisposables.dispose();
    }

    protected TextView mHeadRightText,mTitle;
    protected Button mBtnLeft;

    /**
     * Looks up the shared header views and routes the back and right buttons to this class's
     * onClick; it needs setContentView to have run first.
     */
    void initHeader(){
        mHeadLayout=(LinearLayout) findViewById(R.id.coustom_layout_head);
        mHeadRightText=(TextView) findViewById(R.id.coustom_text_right);
        mBtnLeft=(Button) findViewById(R.id.coustom_btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setBackgroundResource(R.mipmap.ac_back_icon);
        mBtnLeft.setOnClickListener(this);
        mBtnLeftLine=findViewById(R.id.coustom_btn_left_line);
        mBtnRight=(TextView) this.findViewById(R.id.coustom_btn_right);
        mBtnRight.setOnClickListener(this);
        mTitle=(TextView) findViewById(R.id.coustom_tv_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.coustom_btn_left:
                //返回按钮响应事件
              finish();

                break;
            case R.id.create_fanli_link_btn:
                // Sends whatever is typed in the input field; rebate itself rejects an empty value
                // with a toast.
                rebate(mFanliET.getText().toString());
                break;
            case R.id.reset_create_fanli_link_btn:
                clearRebateList();
                break;
        }
    }

    //清空个人返利链接列表的显示, 不删除数据
    private void clearRebateList(){
        // Clearing in place, rather than making a new list, keeps the reference that tableData and
        // the column listeners hold.
        if(mFanliLinkList == null){
            mFanliLinkList = new ArrayList<>();
        }else{
            mFanliLinkList.clear();
        }
        tableData.setT(mFanliLinkList);
        table.setTableData(tableData);
    }

    /**
     * Builds one table row; opt becomes the text that the action column's draw format paints.
     */
    private CreateFanliLink createFanliLink(String goodInfo, String remark, String opt, String id){
        CreateFanliLink createFanliLink = new CreateFanliLink();
        createFanliLink.setGoodInfo(goodInfo);
        createFanliLink.setRemark(remark);
        createFanliLink.setOpt(opt);
        createFanliLink.setId(id);

        return createFanliLink;
    }

    /**
     * Asks the server for a rebate link for the given product text and this merchant. On code
     * "200" it opens WebViewActivity with the returned url and a jump flag; otherwise it shows the
     * server's message. Uses createNormalBizService, which yields a raw ResponseBody, so the JSON
     * is parsed here by hand.
     */
    private void rebate(String goodName){

        if(TextUtils.isEmpty(goodName)){
            Toast.makeText(this, "请输入链接信息", Toast.LENGTH_SHORT).show();
            return;
        }

            mLoadingDialog.show();
            // Token saved in shared preferences under "sp_key_token"; null is the default when
            // none is stored.
            String token = (String) SPUtils.get(this, "sp_key_token", null);

            HttpMethods.getInstance();
            OverseaGoodService service = HttpMethods.createNormalBizService(OverseaGoodService.class);
            // subscribeOn(io) keeps the network call off the main thread; observeOn(mainThread)
            // lets the callbacks touch views and show toasts.
            service.rebate(token, goodName, mMerchantId,"json").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {

                ResponseBody response;
                @Override
                public void onSubscribe(Disposable d) {
                    mDisposables.add(d);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // Only stored here; the body is read in onComplete, which RxJava calls after
                    // the item and never after onError.
                    response = responseBody;
                }

                @Override
                public void onError(Throwable e) {
                    mLoadingDialog.dismiss();
                    e.printStackTrace();

                    Toast.makeText(CreateFanliLinkActivity.this, "请输入商品链接", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onComplete() {
                    mLoadingDialog.dismiss();
                    String result = null;
                    if(response != null) {

                        try {
                            // string() reads the whole body; an OkHttp ResponseBody can be
                            // consumed only once, so result is what the rest of this block works
                            // with.
                            result = response.string();

                            JSONObject object = new JSONObject(result);
                            String code = object.getString("code");
                            if("200".equals(code)){
                                String data = object.getString("data");
                                Map dataMap = JsonUtils.fromJson(data,Map.class);
                                String urlStr = (String) dataMap.get("url");
                                String jumpStr = (String) dataMap.get("jump");
                                // Maps the server's jump value to a flag: "1" gives 1, while null,
                                // "" or "0" give 0.
                                Integer needJump = !TextUtils.isEmpty(jumpStr) && !"0".equals(jumpStr) ? 1 : 0;
                                Intent intent = new Intent(CreateFanliLinkActivity.this, WebViewActivity.class);
                                intent.putExtra("fragment_title", mTitleStr);
                                intent.putExtra("url_need_load", urlStr);
                                // Passed as the String "1" or "0", not as an int extra.
                                intent.putExtra("url_need_jump", String.valueOf(needJump));
                                CreateFanliLinkActivity.this.startActivity(intent);
                            }else {
                                Toast.makeText(CreateFanliLinkActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            Log.d("TAG", "---->" + object);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(CreateFanliLinkActivity.this, "操作失败", Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CreateFanliLinkActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }

                        // Logs even when parsing failed; result is still null if string() threw.
                        Log.d("TAG", String.valueOf(result));
                    }
                }
            });
    }

    //得到该商家的返利链接列表
    private void getRebateList(){

        // Clears the table before the request, so a reload does not duplicate rows, and an error
        // leaves the table empty.
        mLoadingDialog.show();
        clearRebateList();
        String token = (String) SPUtils.get(this, "sp_key_token", null);

        HttpMethods.getInstance();
        // Uses createBizService, so the reply arrives already typed as CommonResponse, unlike the
        // raw body in rebate.
        OverseaGoodService service = HttpMethods.createBizService(OverseaGoodService.class);
        // Sends the token, the merchant id and the fixed strings "1", "1000" and "json".
        service.getRebateList(token, mMerchantId, "1", "1000", "json").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CommonResponse<List<RebateInfo>>>() {

            CommonResponse<List<RebateInfo>> response;
            @Override
            public void onSubscribe(Disposable d) {
                mDisposables.add(d);
            }

            @Override
            public void onNext(CommonResponse<List<RebateInfo>> listCommonResponse) {
                response = listCommonResponse;
            }

            @Override
            public void onError(Throwable e) {
                // Failure only hides the dialog and logs; the table stays as cleared above.
                mLoadingDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                mLoadingDialog.dismiss();

                if(response != null) {

                    List<RebateInfo> dataList = response.getData();


                    if (dataList != null) {
                        for (RebateInfo item : dataList){
                            String goodInfo = item.getPname();//商品名称
                            String remark = item.getNote();//备注
                            // An empty note becomes "-" so the remark cell is never blank.
                            if(TextUtils.isEmpty(remark)){
                                remark = "-";
                            }
                            //循环放入列表,并刷新至表格展示
                            String doWhat = "去购买,拿返利";

                            String id = item.getId();
                            CreateFanliLink createFanliLink = createFanliLink(goodInfo, remark, doWhat, id);
                            mFanliLinkList.add(createFanliLink);

                        }
                        // Rebinds once after all rows are added, not once per row.
                        tableData.setT(mFanliLinkList);
                        table.setTableData(tableData);

                    }
                }
            }
        });
    }

    /**
     * Sends the new remark for the row with the given server id. Only when the server answers code
     * 200 does it change the local row at position and redraw, so the table shows no edit the
     * server has not accepted.
     */
    private void editRebate(final String remark, String id, final int position){

        mLoadingDialog.show();
        String token = (String) SPUtils.get(this, "sp_key_token", null);

        HttpMethods.getInstance();
        OverseaGoodService service = HttpMethods.createBizService(OverseaGoodService.class);
        service.editRebate(token, remark, id, "json").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CommonResponse<List<String>>>() {

            CommonResponse<List<String>> response;
            @Override
            public void onSubscribe(Disposable d) {
                mDisposables.add(d);
            }

            @Override
            public void onNext(CommonResponse<List<String>> listCommonResponse) {
                response = listCommonResponse;
            }

            @Override
            public void onError(Throwable e) {
                mLoadingDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                mLoadingDialog.dismiss();
                // Stays as the failure text when there was no response or the code was not 200.
                String message = "编辑失败, 请重试!";

                if(response != null) {

                    int responseCode = response.getCode();
                    if(responseCode == 200){
                        message = "编辑成功";

                        mFanliLinkList.get(position).setRemark(remark);
                        tableData.setT(mFanliLinkList);
                        table.setTableData(tableData);

                    }
                }

                Toast.makeText(CreateFanliLinkActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //定制alertDialog, 只带有一个EditText输入框
    //点击确定按钮, 回调
    public void alertEdit(final CreateFanliLink createFanliLink, final int position) {

        final EditText et = new EditText(this);
        new AlertDialog.Builder(this).setTitle("编辑").setIcon(R.mipmap.ic_launcher)
                .setView(et).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String remark = et.getText().toString();
                if (TextUtils.isEmpty(remark)) {
                    Toast.makeText(CreateFanliLinkActivity.this, "您输入的信息为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses the server id of the row picked in the table; position is passed through so
                // the success callback updates the matching list entry.
                editRebate(remark, createFanliLink.getId(), position);
                //按下确定键后的事件
                //完成"编辑"字段后, 调用编辑接口执行编辑动作
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
