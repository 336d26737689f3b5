/*
 * Retrofit interface for the backend, in which each method maps to one relative path under the
 * base URL of the Retrofit that creates it. Every call returns a cold Observable of Retrofit's
 * Result, so a request is only sent on subscription. HTTP error statuses and network failures
 * arrive inside the Result item rather than as onError. Several methods share one path and differ
 * only in name, parameters or return type: the two configurations calls, the two oss/urls calls
 * and the four serials print calls.
 */
package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.model.http.AdResponse
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import com.cymezo.idPhotoVerify.model.http.BackResponse
import com.cymezo.idPhotoVerify.model.http.BackgroundResponse
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.ChangeBackgroundResponse
import com.cymezo.idPhotoVerify.model.http.CheckRequest
import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.model.http.Clothes
import com.cymezo.idPhotoVerify.model.http.Configurations
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.model.http.CropOrderResponse
import com.cymezo.idPhotoVerify.model.http.CropRequest
import com.cymezo.idPhotoVerify.model.http.EmailRequest
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.HotSpecs
import com.cymezo.idPhotoVerify.model.http.ImageKey
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginRespon
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.model.http.LoginWechatRespon
import com.cymezo.idPhotoVerify.model.http.MultiOssUrls
import com.cymezo.idPhotoVerify.model.http.MutiUrls
import com.cymezo.idPhotoVerify.model.http.OrderInfoResponse
import com.cymezo.idPhotoVerify.model.http.Orders
import com.cymezo.idPhotoVerify.model.http.PayStateResponse
import com.cymezo.idPhotoVerify.model.http.PhoneNumbers
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.PurseWechatRequest
import com.cymezo.idPhotoVerify.model.http.SerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.SerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.SmudgeRequest
import com.cymezo.idPhotoVerify.model.http.SmudgeResponse
import com.cymezo.idPhotoVerify.model.http.SpecGroupsResponse
import com.cymezo.idPhotoVerify.model.http.SpecResponse
import com.cymezo.idPhotoVerify.model.http.Specs
import com.cymezo.idPhotoVerify.model.http.StringResponse
import com.cymezo.idPhotoVerify.model.http.TaskResponse
import com.cymezo.idPhotoVerify.model.http.UserKeyResponse
import com.cymezo.idPhotoVerify.model.http.Version
import com.cymezo.idPhotoVerify.model.http.WeddingResponse
import com.cymezo.idPhotoVerify.model.http.WedingRequest
import io.reactivex.Observable
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface HttpService {

    /**
     * Retrofit requires the base URL to end in a slash, and relative paths such as user/key are
     * appended after it.
     */
    @GET("user/key")
    fun fetchUserKey(): Observable<Result<UserKeyResponse>>

    @GET("configurations")
    fun getConfigurations(): Observable<Result<Configurations>>

    @GET("configurations")
    fun fetchInfo(): Observable<Result<Configurations>>

    /**
     * A Kotlin property with an annotated getter, so each read of figureConfigurations calls the
     * getter and yields a new Observable.
     */
    @get:GET("figure/backgrounds")
    val figureConfigurations: Observable<Result<BackgroundResponse>>

    @get:GET("version")
    val version: Observable<Result<Version>>

    @GET("service/phones")
    fun getPhoneNumbers(): Observable<Result<PhoneNumbers>>

    @GET("ads")
    fun getAds(@Query("type") type: String): Observable<Result<AdResponse>>

    /**
     * This overload, which takes a channel, requests specs/hot; the no-argument getHotSpecs below
     * requests search/words instead.
     */
    @GET("specs/hot")
    fun getHotSpecs(@Query("channel") channelId: String): Observable<Result<Specs>>

    @GET("search/words")
    fun getHotSpecs(): Observable<Result<HotSpecs>>

    @GET("specs/search")
    fun searchSpecs(@Query("keyword") keyword: String): Observable<Result<Specs>>

    @GET("specs/groups")
    fun getSpecGroups(): Observable<Result<SpecGroupsResponse>>

    /**
     * The path parameter is substituted into the URL, so getSpec(12) requests specs/12.
     */
    @GET("specs/{specId}")
    fun getSpec(@Path("specId") specId: Int): Observable<Result<SpecResponse>>

    @GET("user/info")
    fun getUserInfo(): Observable<Result<Info>>

    /**
     * Both login calls POST their request object as a JSON body through the Gson converter.
     */
    @POST("user/login/wechat")
    fun loginWechat(@Body request: LoginWechatRespon): Observable<Result<LoginResult>>

    @POST("user/login/qq")
    fun login(@Body request: LoginRespon): Observable<Result<LoginResult>>

    @POST("user/logout")
    fun logout(): Observable<Result<BaseResponse>>

    @GET("clothes")
    fun clothes(): Observable<Result<Clothes>>

    @GET("postures")
    fun postures(): Observable<Result<BackResponse>>

    /**
     * Both oss/urls methods send the same count query and differ only in the type the response is
     * parsed into.
     */
    @GET("oss/urls")
    fun getUploadUrls(@Query("count") count: Int): Observable<Result<MutiUrls>>

    @GET("oss/urls")
    fun uploadBackdrops(@Query("count") count: Int): Observable<Result<MultiOssUrls>>

    /**
     * Result<Any> lets the body be parsed without a fixed model type.
     */
    @POST("feedback")
    fun submitFeedback(@Body feedback: Feedback): Observable<Result<Any>>

    @POST("photos/make")
    fun algorithm(@Body request: AlgorithmRequest): Observable<Result<AlgorithmResult>>

    @POST("photos/check")
    fun checkPhoto(@Body request: CheckRequest): Observable<Result<CheckResult>>

    @POST("photos/background")
    fun changeBackground(@Body imageKey: ImageKey): Observable<Result<ChangeBackgroundResponse>>

    @POST("photos/smudge")
    fun smudge(@Body request: SmudgeRequest): Observable<Result<SmudgeResponse>>

    @POST("wedding")
    fun makeWedding(@Body request: WedingRequest): Observable<Result<TaskResponse>>

    /**
     * Retrofit URL-encodes path values, so a task id that contains "/" or spaces is escaped
     * instead of adding path segments.
     */
    @GET("wedding/{taskId}")
    fun getWeddingResult(@Path("taskId") taskId: String): Observable<Result<WeddingResponse>>

    @POST("serials")
    fun fetchSerial(@Body request: SerialNumberRequest): Observable<Result<SerialNumberResponse>>

    @POST("serials/figure")
    fun getFigureSerialNumbers(@Body request: FigureSerialNumberRequest): Observable<Result<FigureSerialNumberResponse>>

    /**
     * Four methods share this path. fetchSerialInfo("s", 1, 2) requests
     * serials/s/print?beautify=1&backNumber=2, while print and getPlatformParams send only
     * beautify.
     */
    @GET("serials/{serialNumber}/print")
    fun fetchSerialInfo(@Path("serialNumber") serialNumber: String, @Query("beautify") beautify: Int, @Query("backNumber") backNumber: Int): Observable<Result<PrintResponse>>

    @GET("serials/{serialNumber}/print")
    fun getSerialNumberInfo(@Path("serialNumber") serialNumber: String, @Query("beautify") beautify: Int, @Query("backNumber") backNumber: Int): Observable<Result<PrintResponse>>

    @GET("serials/{serialNumber}/print")
    fun print(@Path("serialNumber") serialNumber: String, @Query("beautify") beautify: Int): Observable<Result<PrintResponse>>

    @GET("serials/{serialNumber}/print")
    fun getPlatformParams(@Path("serialNumber") serialNumber: String, @Query("beautify") beautify: Int): Observable<Result<PrintResponse>>

    @POST("orders/crop")
    fun createOrder(@Body request: CropRequest): Observable<Result<CropOrderResponse>>

    @POST("orders/confirm")
    fun confirmOrder(@Body request: ConfirmOrderRequest): Observable<Result<ConfirmedOrder>>

    @GET("orders/{orderId}/paid")
    fun queryPaid(@Path("orderId") orderId: String): Observable<Result<PayStateResponse>>

    @GET("orders")
    fun fetchOrders(): Observable<Result<Orders>>

    @GET("orders/{orderId}")
    fun getOrderInfo(@Path("orderId") orderId: String): Observable<Result<OrderInfoResponse>>

    /**
     * Sends DELETE to the same orders/{orderId} path that getOrderInfo reads with GET.
     */
    @DELETE("orders/{orderId}")
    fun deleteOrder(@Path("orderId") orderId: String): Observable<Result<BaseResponse>>

    @POST("orders/{orderId}/email")
    fun sendEmail(@Path("orderId") orderId: String, @Body request: EmailRequest): Observable<Result<BaseResponse>>

    /**
     * The order string travels as a query parameter on a POST with no body, so purseAlipay("o")
     * posts to purse/alipay?order=o.
     */
    @POST("purse/alipay")
    fun purseAlipay(@Query("order") order: String): Observable<Result<StringResponse>>

    /**
     * Uses the same query-only POST as purseAlipay, with the response parsed into
     * PurseWechatRequest.
     */
    @POST("purse/wechat")
    fun purseWechat(@Query("order") order: String): Observable<Result<PurseWechatRequest>>
}
