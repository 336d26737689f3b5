/*
 * Declares the backend endpoints as a Retrofit interface, with relative paths resolved against the
 * Retrofit base URL. Most calls return Observable<Result<T>>, so transport failures arrive as
 * values rather than stream errors; ResponseMapper then unwraps them into the body or an
 * exception. uploadFile instead returns the raw Response. userKey is a blocking Call, because
 * UserKeyInterceptor executes it synchronously inside an OkHttp chain.
 */
package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import com.cymezo.idPhotoVerify.model.http.Configurations
import com.cymezo.idPhotoVerify.model.http.FaqResult
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.OssParams
import com.cymezo.idPhotoVerify.model.http.PaidOfferRequest
import com.cymezo.idPhotoVerify.model.http.PayOffRequest
import com.cymezo.idPhotoVerify.model.http.PrintOrderResponse
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.PurseOrderRespon
import com.cymezo.idPhotoVerify.model.http.UserKeyResponse
import com.cymezo.idPhotoVerify.model.http.Version
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    @PUT
    fun uploadFile( @Url path: String, @Body file: RequestBody): Observable<Response<ResponseBody>>

    @GET("oss/params")
    fun getOssParams(): Observable<Result<OssParams>>

    /**
     * This is declared as a property getter so that reading apiService.userKey creates a new Call,
     * which must be executed once.
     */
    @get:GET("user/key")
    val userKey: Call<UserKeyResponse>

    @POST("photos/make")
    fun getDealMaskResult(@Body request: AlgorithmRequest): Observable<Result<AlgorithmResult>>

    /**
     * fetchPaidOffer and balance send the identical GET purse/offers?type=… request and differ
     * only in name.
     */
    @GET("purse/offers")
    fun fetchPaidOffer(@Query("type") type: String): Observable<Result<PaidOfferRequest>>

    @GET("purse/offers")
    fun balance(@Query("type") type: String): Observable<Result<PaidOfferRequest>>

    @POST("purse/orders")
    fun balanceOrder(@Body request: PurseOrderRespon): Observable<Result<PayOffRequest>>

    /**
     * The configurations property and getInfo() both issue GET configurations. The property builds
     * a new Observable on each read.
     */
    @get:GET("configurations")
    val configurations: Observable<Result<Configurations>>

    @GET("configurations")
    fun getInfo(): Observable<Result<Configurations>>

    @POST("print/orders")
    fun createOrder(@Body request: PrintRequest): Observable<Result<PrintOrderResponse>>

    @GET("version")
    fun version(): Observable<Result<Version>>

    @GET("faqs")
    fun getFaqs(): Observable<Result<FaqResult>>

    /**
     * serialNumber is substituted into the path, and the integer flags become query parameters.
     * For example, ("A1", 1, 0) requests serials/A1/print?beautify=1&backNumber=0.
     */
    @GET("serials/{serialNumber}/print")
    fun requestPrint(@Path("serialNumber") serialNumber: String, @Query("beautify") beautify: Int, @Query("backNumber") backNumber: Int): Observable<Result<PrintResponse>>

    @POST("serials/marry")
    fun getSerialNumber(@Body request: MarrySerialNumberRequest): Observable<Result<MarrySerialNumberResponse>>

}
