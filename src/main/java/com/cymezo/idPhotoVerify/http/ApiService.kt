package com.cymezo.idPhotoVerify.http

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Url

interface ApiService {

    /**
     * path is resolved against the base URL; an absolute URL replaces it.
     */
    @PUT
    fun uploadFile( @Url path: String, @Body file: RequestBody): Observable<Response<ResponseBody>>

}
