/*
 * Factory methods for the networking stack and shared services, called by the Provider classes in
 * this package. Each object is composed from smaller pieces passed in: a Cache and a Gson, then a
 * Retrofit built on a client, then service interfaces created from that Retrofit. Both clients
 * send the current user key as a header on every request, and the Tencent provider reads the QQ
 * app id. GlobalConfig.config must therefore be set before either is used.
 */
package com.cymezo.idPhotoVerify.di.module

import android.content.Context
import com.google.gson.Gson
import com.cymezo.idPhotoVerify.BuildConfig
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.HttpService
import com.cymezo.idPhotoVerify.http.LoggingInterceptor
import com.cymezo.idPhotoVerify.http.UserKeyInterceptor
import com.cymezo.idPhotoVerify.util.AccountManager
import com.tencent.tauth.Tencent
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ServiceModule {

    /**
     * Reads GlobalConfig.config.userKey when each request is made, not when the client is built,
     * so a key set later still reaches subsequent requests. header() replaces any User-Key already
     * on the request.
     */
    private val userKeyHeader = Interceptor { chain ->
        chain.proceed(chain.request().newBuilder().header("User-Key", GlobalConfig.config.userKey).build())
    }

    /**
     * Stores the cache in the "http" directory under the app cache dir, limited to 10 × 1024 ×
     * 1024 = 10,485,760 bytes.
     */
    fun provideCache(context: Context): Cache = Cache(File(context.cacheDir, "http"), 10L * 1024 * 1024)

    fun provideGson(): Gson = Gson()

    fun provideOkHttpClient(cache: Cache): OkHttpClient = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(userKeyHeader)
            .build()

    /**
     * When the system property idphoto.backend.url is set, it overrides the build-time base URL,
     * here and in provideVerifyRetrofit alike.
     */
    fun provideRetrofit(gson: Gson, client: OkHttpClient): Retrofit =
            retrofit(System.getProperty("idphoto.backend.url", BuildConfig.API_BASE_URL)!!, gson, client)

    fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

    /**
     * Interceptors run in the order they are added: first the User-Key header, then
     * UserKeyInterceptor, then LoggingInterceptor.
     */
    fun provideClient(context: Context, cache: Cache, gson: Gson): OkHttpClient = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(userKeyHeader)
            .addInterceptor(UserKeyInterceptor(gson))
            .addInterceptor(LoggingInterceptor())
            .build()

    fun provideVerifyRetrofit(gson: Gson, client: OkHttpClient): Retrofit =
            retrofit(System.getProperty("idphoto.backend.url", BuildConfig.BASE_URL)!!, gson, client)

    fun provideApiClient(retrofit: Retrofit): HttpService = retrofit.create(HttpService::class.java)

    fun provideRepository(httpService: HttpService): AccountManager = AccountManager(httpService)

    fun provideTencent(context: Context): Tencent = Tencent.createInstance(GlobalConfig.config.qqAppId, context)

    fun provideExecutor(): ExecutorService = Executors.newSingleThreadExecutor()

    private fun retrofit(baseUrl: String, gson: Gson, client: OkHttpClient): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
}
