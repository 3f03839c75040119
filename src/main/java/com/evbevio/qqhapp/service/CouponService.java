/*
 * Declares the Retrofit endpoints for coupons: a recommended list, detail by id, a converted
 * rebate link, a paged keyword search and a QR code for a picture URL. Each method is a GET whose
 * path is resolved against the base URL of the Retrofit instance that builds it. Each returns an
 * Observable that sends the request when subscribed and emits the decoded CommonResponse wrapper.
 */
package com.evbevio.qqhapp.service;

import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.Coupon;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Paging and sort values travel as strings, so callers convert page numbers themselves, and
 * Retrofit leaves out any query whose argument is null.
 */
public interface CouponService {
    @GET("port/couponHome")
    Observable<CommonResponse<List<Coupon>>> recommandCoupon(@Query("format") String format);

    @GET("port/couponDetail")
    Observable<CommonResponse<Coupon>> couponDetail(@Query("id") String id,@Query("token") String token, @Query("format") String format);

    @GET("port/convert")
    Observable<CommonResponse<Coupon>> rebateLink(@Query("id") String id, @Query("token") String token, @Query("format") String format);

    /**
     * @param token       占位
     * @param wd          关键字
     * @param pageLimit   显示个数
     * @param page        页码
     * @param orderMethod 排序方式
     * @return response
     */
    @GET("port/couponSearch")
    Observable<CommonResponse<List<Coupon>>> searchCoupon(@Query("token") String token,
                                                          @Query("platform") String platform,
                                                          @Query("wd") String wd,
                                                          @Query("limit") String pageLimit,
                                                          @Query("page") String page,
                                                          @Query("order") String orderMethod,
                                                          @Query("category") String category,
                                                          @Query("format") String format);

    /**
     * The picture URL goes as an ordinary query value, so Retrofit URL-encodes it before sending.
     */
    @GET("port/QRcode")
    Observable<CommonResponse<String>> couponQRcode(@Query("url") String picUrl, @Query("format") String format);


}
