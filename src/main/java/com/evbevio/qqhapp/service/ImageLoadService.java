/*
 * Downloads a file from a full URL given per call and returns the raw, unparsed body.
 */
package com.evbevio.qqhapp.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ImageLoadService {
    @GET
    Observable<ResponseBody> downloadPicFromNet(@Url String fileUrl);
}
