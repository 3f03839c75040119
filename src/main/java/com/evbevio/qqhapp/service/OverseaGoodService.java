/*
 * Declares the Retrofit GET endpoints for overseas deals: today's count, a top list, paged deals
 * and activities, a deal's detail and jump link, and the rebate calls. Nearly every method returns
 * an Observable of CommonResponse wrapping its model and sends its request only when subscribed;
 * rebate alone emits the undecoded body. Paging values go as strings, and a null argument drops
 * that query parameter from the URL.
 */
package com.evbevio.qqhapp.service;

import com.evbevio.qqhapp.model.ClickUrl;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.CountToday;
import com.evbevio.qqhapp.model.HaitaoActivity;
import com.evbevio.qqhapp.model.HaitaoDeal;
import com.evbevio.qqhapp.model.HaitaoDealDetail;
import com.evbevio.qqhapp.model.RebateInfo;
import com.evbevio.qqhapp.model.TopEight;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OverseaGoodService {

    /**
     * Needs only the format and emits one CountToday object rather than a list.
     */
    @GET("port/countToday")
    Observable<CommonResponse<CountToday>> countToday(@Query("format") String format);

    /**
     * Sends its page size under the key pageLimit, whereas deals and activites send it as limit.
     */
    @GET("port/topEight")
    Observable<CommonResponse<List<TopEight>>> topEightGood(@Query("token") String token,
                                                            @Query("pageLimit") String pageLimit,
                                                            @Query("format") String format);

    /**
     * @param token       占位
     * @param pageLimit   显示个数
     * @param page        页码
     * @return response
     */
    @GET("port/deals")
    Observable<CommonResponse<List<HaitaoDeal>>> deals(@Query("token") String token,
                                                       @Query("page") String page,
                                                       @Query("limit") String pageLimit,
                                                       @Query("format") String format);

    @GET("port/dealsDetail")
    Observable<CommonResponse<HaitaoDealDetail>> dealDetail(@Query("token") String token,
                                                            @Query("id") String id,
                                                            @Query("uid") String uid,
                                                            @Query("format") String format);

    @GET("port/dealsDetailUrl")
    Observable<CommonResponse<ClickUrl>> getDealJumpLink(@Query("id") String id,
                                                            @Query("token") String token,
                                                            @Query("format") String format);

    /**
     * Pages activities with the same page and limit keys as deals.
     */
    @GET("port/activity")
    Observable<CommonResponse<List<HaitaoActivity>>> activites(@Query("token") String token,
                                                               @Query("page") String page,
                                                               @Query("limit") String pageLimit,
                                                               @Query("format") String format);

    /**
     * Sends the rebate text and its id as query values, which Retrofit URL-encodes, and emits a
     * list of strings.
     */
    @GET("port/rebateEdit")
    Observable<CommonResponse<List<String>>> editRebate(@Query("token") String token,
                                                        @Query("text") String rebateText,
                                                        @Query("id") String rebateId,
                                                        @Query("format") String format);

    /**
     * Filters rebates by merchantId and pages them with page and limit strings.
     */
    @GET("port/rebateList")
    Observable<CommonResponse<List<RebateInfo>>> getRebateList(@Query("token") String token,
                                                        @Query("merchantId") String merchantId,
                                                        @Query("page") String page,
                                                        @Query("limit") String limit,
                                                        @Query("format") String format);

    /**
     * Returns the raw ResponseBody instead of a CommonResponse, so the caller must read and parse
     * the body itself and close it afterwards.
     */
    @GET("port/rebate")
    Observable<ResponseBody> rebate(@Query("token") String token,
                                    @Query("text") String addRebateText,
                                    @Query("merchantId") String merchantId,
                                    @Query("format") String format);

}
