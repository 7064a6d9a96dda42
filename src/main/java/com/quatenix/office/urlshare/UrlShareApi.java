/*
 * Retrofit interface for the file-link endpoints. The get, create and remove calls each send the
 * same user id, user index and resource number as query parameters, and get and create add a fixed
 * getNickname=T. All three return a UrlShareResponse.
 */
package com.quatenix.office.urlshare;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface UrlShareApi {
    @GET("/api/files/getFileLinkInfo.nhn?getNickname=T")
    Call<UrlShareResponse> getUrlInfo(@Query("userid") String userId,
                                      @Query("useridx") String userIdx,
                                      @Query("resourceno") String resourceNo
    );

    @GET("/api/files/createFileLink.nhn?getNickname=T")
    Call<UrlShareResponse> createUrl(@Query("userid") String userId,
                                     @Query("useridx") String userIdx,
                                     @Query("resourceno") String resourceNo
    );

    @GET("/api/files/removeFileLink.nhn")
    Call<UrlShareResponse> removeUrl(@Query("userid") String userId,
                                     @Query("useridx") String userIdx,
                                     @Query("resourceno") String resourceNo
    );

    @Streaming
    @GET
    Call<ResponseBody> downloadFileAsync(@Url String fileUrl);
}
