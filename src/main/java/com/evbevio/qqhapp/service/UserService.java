/*
 * Declares the Retrofit GET endpoints for the account side: update check, login, registration and
 * SMS code, profile and password edits, collected coupons, cash and order records, income,
 * invitations, sharing, payout account edits, withdrawal and the home image. Login emits a Token
 * model, and most other calls take a token argument that the caller must supply itself, since
 * nothing here adds it. Every method returns an Observable that issues the request on subscription
 * and emits a CommonResponse around its model.
 */
package com.evbevio.qqhapp.service;

import com.evbevio.qqhapp.model.AppUpdate;
import com.evbevio.qqhapp.model.CheckCash;
import com.evbevio.qqhapp.model.CollectCoupon;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.DrawCash;
import com.evbevio.qqhapp.model.HomeImg;
import com.evbevio.qqhapp.model.InvitedPeople;
import com.evbevio.qqhapp.model.MyOrder;
import com.evbevio.qqhapp.model.OrderIncome;
import com.evbevio.qqhapp.model.ShareNow;
import com.evbevio.qqhapp.model.Token;
import com.evbevio.qqhapp.model.TopGradeVip;
import com.evbevio.qqhapp.model.UserInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserService {
    /**
     * Needs no token: it sends only the version, system and format strings.
     */
    @GET("port/appUpdate")
    Observable<CommonResponse<List<AppUpdate>>> appUpdate(@Query("version") String version,@Query("system") String system,@Query("format") String format);

    /**
     * Username and password are sent as URL query parameters, which Retrofit URL-encodes.
     */
    @GET("port/login")
    Observable<CommonResponse<Token>> login(@Query("username") String user,
                                            @Query("password") String pwd,
                                            @Query("format") String format);

    /**
     * Sends the old password, the new password and its confirmation as three separate query
     * values, together with the token.
     */
    @GET("port/modifyPassword")
    Observable<CommonResponse<String>> modifyPassword(@Query("token") String token,
                                                      @Query("oldpassword") String old_pwd,
                                                      @Query("newpassword") String new_pwd,
                                                      @Query("newpassword_confirm") String new_pwd_con,
                                                      @Query("format") String format);

    /**
     * Registration takes the password twice, a captcha code and a shareId; passing null for
     * shareId omits it from the request.
     */
    @GET("port/register")
    Observable<CommonResponse<String>> regist(@Query("phone") String phone,
                                              @Query("password") String pwd,
                                              @Query("password2") String pwd_con,
                                              @Query("code") String captcha,
                                              @Query("shareId") String shareId,
                                              @Query("format") String format);

    /**
     * The only call here without a format parameter; the phone number is sent under the key id.
     */
    @GET("port/smv")
    Observable<CommonResponse<String>> sendSmsCode(@Query("id") String phone);

    @GET("port/users")
    Observable<CommonResponse<UserInfo>> userInfo(@Query("token") String token,
                                                  @Query("format") String format);

    /**
     * Sends a coupon id with the token and emits a list of CollectCoupon entries.
     */
    @GET("port/collect")
    Observable<CommonResponse<List<CollectCoupon>>> collect(@Query("token") String token,
                                                            @Query("id") String couponId,
                                                            @Query("format") String format);

    /**
     * Emits a string-to-string map decoded from the response, not a dedicated model.
     */
    @GET("port/couponCharacter")
    Observable<CommonResponse<Map<String, String>>> couponCharacter(@Query("token") String token,
                                                                    @Query("format") String format);

    /**
     * Its CheckCash entries are what CheckCashInTable rows are built from.
     */
    @GET("port/checkCash")
    Observable<CommonResponse<List<CheckCash>>> checkCash(@Query("token") String token,
                                                          @Query("page") String page,
                                                          @Query("limit") String pageLimit,
                                                          @Query("format") String format);

    /**
     * Its MyOrder entries are what MyOrderTable rows are built from.
     */
    @GET("port/myOrder")
    Observable<CommonResponse<List<MyOrder>>> myOrder(@Query("token") String token,
                                                      @Query("page") String page,
                                                      @Query("limit") String pageLimit,
                                                      @Query("format") String format);

    @GET("port/orderIncome")
    Observable<CommonResponse<OrderIncome>> orderIncome(@Query("token") String token, @Query("format") String format);


    @GET("port/vip")
    Observable<CommonResponse<List<InvitedPeople>>> myInvitation(@Query("token") String token,
                                                                 @Query("format") String format);

    @GET("port/gvip")
    Observable<CommonResponse<TopGradeVip>> vipInviteInfo(@Query("token") String token,
                                                           @Query("format") String format);

    @GET("port/msfx")
    Observable<CommonResponse<ShareNow>> shareNow(@Query("token") String token,
                                                  @Query("format") String format);

    @GET("port/modify")
    Observable<CommonResponse<String>> modifyNickname(@Query("token") String token,
                                                      @Query("modifyUsername") String nickname,
                                                      @Query("format") String format);

    /**
     * Every bank field is a separate query value, followed by the token; a null field is left out
     * of the request.
     */
    @GET("port/bankEditor")
    Observable<CommonResponse<String>> modifyBankInfo(@Query("account") String account,
                                                      @Query("bankCard") String bankCard,
                                                      @Query("bankName") String bankName,
                                                      @Query("siteName") String siteName,
                                                      @Query("province") String province,
                                                      @Query("city") String city,
                                                      @Query("token") String token,
                                                      @Query("format") String format);

    /**
     * Alipay and WeChat values are sent in one call, so a null for either one omits just that key.
     */
    @GET("port/alipayWechatEditor")
    Observable<CommonResponse<String>> modifyWeChatOrAlipayInfo(@Query("alipay") String alipay, @Query("wechat") String wechat, @Query("username") String username,
                                                                @Query("token") String token, @Query("format") String format);

    @GET("port/withdrawCash")
    Observable<CommonResponse<DrawCash>> drawCash(@Query("token") String token, @Query("format") String format);

    /**
     * Sends the user id, the payout way and the requested amount as strings; drawCash is the
     * separate call that emits a DrawCash model.
     */
    @GET("port/applyCash")
    Observable<CommonResponse<String>> applyCash(@Query("token") String token, @Query("uid") String uid,
                                                 @Query("ways") String ways, @Query("applyCash") String applyCash,
                                                 @Query("format") String format);

    @GET("port/homeImg")
    Observable<CommonResponse<HomeImg>> homeImg(@Query("token") String token,  @Query("format") String format);

}
