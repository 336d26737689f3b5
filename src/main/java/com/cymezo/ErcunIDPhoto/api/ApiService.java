/*
 * Declares the Retrofit endpoints for print orders, payments, comments, promotions, extract codes,
 * downloads, spec search, photo checks and uploads. Paths are relative, so they resolve against
 * the Retrofit base URL, which therefore needs a trailing slash. Each method returns an unstarted
 * Call that the caller executes or enqueues.
 */
package com.cymezo.ErcunIDPhoto.api;

import com.cymezo.ErcunIDPhoto.domain.OrderDetail;
import com.cymezo.ErcunIDPhoto.domain.bean.CheckResultBean;
import com.cymezo.ErcunIDPhoto.domain.bean.CommentBean;
import com.cymezo.ErcunIDPhoto.domain.bean.ComposingBean;
import com.cymezo.ErcunIDPhoto.domain.bean.GenerateExtractCodeBean;
import com.cymezo.ErcunIDPhoto.domain.bean.PromotionBean;
import com.cymezo.ErcunIDPhoto.domain.bean.PayBean;
import com.cymezo.ErcunIDPhoto.domain.bean.SpecBean;
import com.cymezo.ErcunIDPhoto.domain.bean.UploadResultBean;
import com.cymezo.ErcunIDPhoto.domain.bean.WxPayBean;
import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/** The older screens' backend endpoints. */
public interface ApiService {
    /**
     * The caller builds the request body; Retrofit sends the RequestBody as given, with its own
     * media type.
     */
    @POST("print/orders")
    Call<ComposingBean> submitComposing(@Body RequestBody body);

    /**
     * The argument fills {orderId} in the path, percent-encoded by Retrofit.
     */
    @GET("print/orders/{orderId}")
    Call<OrderDetail> getOrderDetail(@Path("orderId") String orderIdPrint);

    @POST("orders/{orderId}/alipay")
    Call<PayBean> getAlipayOrder(@Path("orderId") String orderId, @QueryMap Map<String, String> params);

    /**
     * The local/ variants take the same order id and parameters under a different path prefix.
     * Which variant is used is left to the caller.
     */
    @POST("local/orders/{orderId}/alipay")
    Call<PayBean> getLocalAlipayOrder(@Path("orderId") String orderId, @QueryMap Map<String, String> params);

    @POST("orders/{orderId}/wechat")
    Call<WxPayBean> getWechatOrder(@Path("orderId") String orderId, @QueryMap Map<String, String> params);

    @POST("local/orders/{orderId}/wechat")
    Call<WxPayBean> getLocalWechatOrder(@Path("orderId") String orderId, @QueryMap Map<String, String> params);

    @POST("orders/{orderId}/confirm")
    Call<BaseBean> confirmPayment(@Path("orderId") String orderId, @QueryMap Map<String, String> params);

    /**
     * The raw body is returned undecoded, so the caller parses the result itself and must close
     * the body.
     */
    @GET("orders/{orderId}/result")
    Call<ResponseBody> getPayResult(@Path("orderId") String orderId);

    @GET("comment/status")
    Call<CommentBean> getCommentStatus();

    /**
     * The code goes into the path, so a code containing / is encoded as %2F rather than splitting
     * the path.
     */
    @GET("promotions/{code}")
    Call<PromotionBean> checkPromotion(@Path("code") String code);

    @POST("orders/extract-code")
    Call<GenerateExtractCodeBean> generateExtractCode(@Body RequestBody body);

    @POST("orders/{orderId}/payment")
    Call<PayBean> payment(@Path("orderId") String orderId, @QueryMap Map<String, String> params);

    @POST("local/orders/{orderId}/payment")
    Call<PayBean> localAlipay(@Path("orderId") String orderId, @QueryMap Map<String, String> params);

    @POST("orders/{orderId}/wechatpay")
    Call<WxPayBean> wechatPay(@Path("orderId") String orderId, @QueryMap Map<String, String> params);

    @POST("local/orders/{orderId}/wechatpay")
    Call<WxPayBean> localWechatPay(@Path("orderId") String orderId, @QueryMap Map<String, String> params);

    @GET
    Call<ResponseBody> download(@Url String url);

    /**
     * A null keyword leaves the query parameter out entirely.
     */
    @GET("spec/search")
    Call<SpecBean> searchSpec(@Query("keyword") String keyword);

    /**
     * The caller builds the body, and the answer is decoded into CheckResultBean by the Gson
     * converter the client adds.
     */
    @POST("spec/check")
    Call<CheckResultBean> checkPhoto(@Body RequestBody body);

    /** The camera's photo for making: JSON {spec_id, file (Base64), version_number}. */
    @POST("photos/upload")
    Call<UploadResultBean> upload(@Body RequestBody body);
}
