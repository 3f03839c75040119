/*
 * Declares the Retrofit GET endpoints for merchants: the home-page merchant list, a filtered and
 * paged merchant listing, one merchant's deals, its detail, its outbound click link and a list of
 * prefixes. Each call runs when its returned Observable is subscribed to and emits the body
 * decoded into a CommonResponse around the model type. All arguments are strings sent as query
 * parameters, and Retrofit leaves out any parameter whose argument is null, so optional filters
 * can be passed as null.
 */
package com.evbevio.qqhapp.service;

import com.evbevio.qqhapp.model.ClickUrl;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.HaitaoDeal;
import com.evbevio.qqhapp.model.IndexMerchant;
import com.evbevio.qqhapp.model.Merchant;
import com.evbevio.qqhapp.model.MerchantDetail;
import com.evbevio.qqhapp.model.MerchantPrefix;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MerchantService {

    /**
     * Needs no token; only the response format is sent.
     */
    @GET("port/indexMerchant")
    Observable<CommonResponse<List<IndexMerchant>>> indexMerchants( @Query("format") String format);

    /**
     * @param token       占位
     * @param pageLimit   显示个数
     * @param nowPage     页码
     * @param orderMethod 排序方式
     * @return response
     */
    @GET("port/merchant")
    Observable<CommonResponse<List<Merchant>>> merchants(@Query("wd") String keyword,
                                                         @Query("token") String token,
                                                         @Query("country") String country,
                                                         @Query("sort") String orderMethod,
                                                         @Query("letter") String prefix,
                                                         @Query("page") String nowPage,
                                                         @Query("limit") String pageLimit,
                                                         @Query("format") String format);

    /**
     * Returns the same HaitaoDeal model as the general deal feed, paged by page and limit strings
     * for one merchant id.
     */
    @GET("port/merchantDeals")
    Observable<CommonResponse<List<HaitaoDeal>>> merchantDeals(@Query("id") String merchantId,
                                                               @Query("page") String nowPage,
                                                               @Query("limit") String pageLimit,
                                                               @Query("format") String format);

    @GET("port/detail")
    Observable<CommonResponse<MerchantDetail>> merchantDetail(@Query("token") String token,
                                                              @Query("id") String merchantId,
                                                              @Query("format") String format);

    /**
     * Emits a ClickUrl, the same model the deal jump-link call returns, rather than a merchant
     * model.
     */
    @GET("port/detailUrl")
    Observable<CommonResponse<ClickUrl>> merchantRealLink(@Query("id") String merchantId,
                                                          @Query("token") String token,
                                                          @Query("format") String format);

    @GET("port/getprefix")
    Observable<CommonResponse<List<MerchantPrefix>>> getPrefix(@Query("format") String format);

}
