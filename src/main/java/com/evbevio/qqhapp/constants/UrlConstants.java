/*
 * Server address constants. HOST is a full base URL ending in '/', and the endpoint constants are
 * relative paths with no leading slash, so they append straight onto it. One full demo URL and two
 * demo ids sit alongside them. Most endpoints share a port/ prefix, but a few do not, so each
 * value must be used exactly as written. The Chinese comments describe what each endpoint returns
 * or edits.
 */
package com.evbevio.qqhapp.constants;

public class UrlConstants {
    public static final String HOST = "https://www.coupons.example/index.php/";
    /**
     * Already a full absolute URL that includes the host. Prefixing it with HOST would repeat the
     * address.
     */
    public static final String DEMO_BILIQUAN_URL = "https://www.coupons.example/index.php/pvoucher/indexwl.html";
    /**
     * Stored as a String rather than an int, so it can go straight into request text. Parse it
     * before using it as a number.
     */
    public static final String DEMO_USER_ID = "11";
    /**
     * Also a String holding digits. It is separate from the URL_GET_MERCHANT_ID path further down.
     */
    public static final String DEMO_MERCHANT_ID = "117";
    /***
     * 获取用户信息
     */
    public static final String URL_MY_INFO = "port/users";
    /**
     * 登录
     */
    public static final String URL_LOGIN = "port/login";
    /**
     * 邀请好友
     */
    public static final String URL_MY_INVITATION = "port/vip";
    /**
     * 修改密码
     */
    public static final String URL_MODIFY_PASSWORD = "port/modifyPassword";

    public static final String URL_ALIPAY_WECHAT_EDITOR = "port/alipayWechatEditor";

    /**
     * Relative path under port/, joined to HOST the same way as the entry above.
     */
    public static final String URL_BANK_EDITOR = "port/bankEditor";
    /**
     * 提现
     */
    public static final String URL_DRAW_CASH = "port/withdrawCash";
    /**
     * 推广收入记录
     */
    public static final String URL_ORDER_INCOME = "port/orderIncome";
    /**
     * 修改用户昵称
     */
    public static final String URL_MODIFY_NICKNAME = "port/modify";

    /**
     * 分享当前领取地址
     */
    public static final String URL_SHARE_NOW = "port/msfx";

    /**
     * 我的收藏
     */
    public static final String URL_COLLECT_GOOD = "port/collect";

    /**
     * 我的订单
     */
    public static final String URL_MY_ORDER = "port/myOrder";
    /**
     * 商家返利策略编辑接口
     */
    public static final String URL_REBATE_EDIT = "port/rebateEdit";
    /**
     * 商家列表
     */
    public static final String URL_MERCHANTS = "port/merchant";
    /**
     * 优惠券(或优惠卷商品也在这里)
     */
    public static final String URL_COUPON_SEARCH = "port/couponSearch";

    /**
     * 商品列表
     */
    public static final String URL_DEALS = "port/deals";
    /**
     * Differs from URL_DEAL_DETAIL (port/dealsDetail) by the Url suffix. They are two distinct
     * endpoints and must not be swapped.
     */
    public static final String URL_DEALS_DETAIL = "port/dealsDetailUrl";
    /**
     * 今日最新数据条数
     */
    public static final String URL_COUNT_TODAY = "port/countToday";

    /**
     * 商家入驻
     */
    public static final String URL_REGIST = "port/register";
    /**
     * 商家返利策略获取接口
     */
    public static final String URL_REBATE = "port/rebate";
    /**
     * 申请提现中检查是否有绑定的账号
     */
    public static final String URL_CHECK_CASH = "port/checkCash";
    /**
     * 获取返利链接
     */
    public static final String URL_REBATE_LINK = "port/convert";
    /**
     * 申请提现中提现账号保存接口
     */
    public static final String URL_APPLY_CASH = "port/applyCash";
    /**
     * 图上活动列表
     */
    public static final String URL_ACTIVITIES = "port/activity";
    /**
     * 获取主页吸顶商家列表
     */
    public static final String URL_RECOMMAND_MAIN_MERCHANT = "port/indexMerchant";
    /**
     * 搜索优惠券参数（手动输入）
     */
    public static final String URL_COUPON_CHARACTER = "port/couponCharacter";
    /**
     * 发送短信验证码
     */
    public static final String URL_SEND_SMS_CODE = "port/smv";
    /**
     * 获取商家真实链接
     */
    public static final String URL_MERCHANT_REAL_LINK = "port/detailUrl";


    public static final String URL_MERCHANT_DETAIL = "port/detail";
    /**
     * 得到某个具体的品质优惠券
     */
    public static final String URL_COUPON_DETAIL = "port/couponDetail";
    /**
     * 获取图上邀请地址
     */
    public static final String URL_QRCODE = "port/QRcode";
    /**
     * 商品详情
     */
    public static final String URL_DEAL_DETAIL = "port/dealsDetail";
    /**
     * 获取好友订单
     */
    public static final String URL_REBATE_LIST = "port/rebateList";
    /**
     * 提升vip等级
     */
    public static final String URL_UPGRADE_VIP = "advancedVip";
    /**
     * 获取最热的品质优惠券
     */
    public static final String URL_MAIN_4_COUPON = "port/couponHome";
    /**
     * 获取url前缀
     */
    public static final String URL_GETPREFIX = "port/getprefix";

    /**
     * A different path from URL_UPGRADE_VIP above. That one is advancedVip, with no port/ prefix,
     * so it resolves to .../index.php/advancedVip instead.
     */
    public static final String URL_TOPGRADE_VIP = "port/gvip";
    /**
     * 商家唯一id
     */
    public static final String URL_GET_MERCHANT_ID = "merchantId";
    /**
     * The merchantId constant just above also has no port/ prefix, while this path keeps it.
     */
    public static final String URL_MERCHANT_DEAL_DETAIL = "port/merchantDeals";
    /**
     * 获取主页顶部广告位和推荐商家
     */
    public static final String URL_HOME_IMG = "port/homeImg";
    /**
     * 获取前八的优惠信息
     */
    public static final String URL_FAVOUR_TOP_8_IN_12_HOUR = "port/topEight";
    /**
     * APP更新接口
     */
    public static final String URL_APP_UPDATE = "port/appUpdate";


}
