/*
 * String constants used as storage keys for user details, login state, search state and home-page
 * images, plus relative folder names placed under a root directory.
 */
package com.evbevio.qqhapp.constants;

public class Constants {

    public static final String SP_KEY_USER_IC = "sp_key_user_ic";

    /**
     * 搜索优惠券的默认参数保存
     */
    public static final String SP_KEY_COUPON_CHARACTER = "search_coupon_character";


    /**
     * 用户id
     */
    public static final String SP_KEY_USER_ID = "sp_key_user_id";
    /**
     * 用户名
     */
    public static final String SP_KEY_USERNAME = "sp_key_username";
    /**
     * 用户手机号
     */
    public static final String SP_KEY_USER_PHONE = "sp_key_user_phone";
    /**
     * 用户登录的token
     */
    public static final String SP_KEY_TOKEN = "sp_key_token";

    /**
     * Key for the stored password. It sits beside the user id, name, phone and token keys above.
     */
    public static final String SP_KEY_PASSWORD = "sp_key_password";
    /**
     * 根目录
     */
    public static final String PATH_ROOT = "evbevio";
    /**
     * 应用更新路径
     */
    public static final String PATH_APP_UPDATE = "update";
    /**
     * Single folder name with no separators, like PATH_APP_UPDATE, meant to sit under PATH_ROOT.
     */
    public static final String PATH_IMG_SAVE = "images";
    public static final String SP_KEY_IS_VIP = "sp_key_is_vip";
    public static final String SP_KEY_SEARCH_HISTORY = "sp_key_search_history";
    /**
     * Unlike most keys here, this text has no sp_key_ prefix. The exact string is what gets
     * matched, so renaming it changes which stored entry is read.
     */
    public static final String SP_KEY_VIP_INVITE_URL = "vip_invite_url";
    /**
     * Also has no sp_key_ prefix, so the same matching rule applies as for the invite URL key.
     */
    public static final String SP_KEY_INVITE_WITHOUT_LOGIN = "invite_without_login";
    /**
     * 左上图请求
     */
    public static final String SP_KEY_HOME_LEFT_IMG="home_left_img";
    /**
     * 右上图
     */
    public static final String SP_KEY_HOME_RIGHT_IMG="home_right_img";
    /**
     * 首页底部轮播图
     */
    public static final String SP_KEY_HOME_BOTTOM_IMG="home_bottom_img";


}
