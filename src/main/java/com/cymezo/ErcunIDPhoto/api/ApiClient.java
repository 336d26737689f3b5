package com.cymezo.ErcunIDPhoto.api;

import android.os.Handler;
import android.os.Looper;

import com.cymezo.ErcunIDPhoto.BuildConfig;
import com.cymezo.idPhotoVerify.App;
import com.cymezo.idPhotoVerify.http.UserKeyInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The older screens' backend client (the app's own HTTP client, so the user key goes along, fetched anew when the backend asks). */
public class ApiClient {
    private static Retrofit retrofit;
    private static App app;

    public static synchronized Retrofit getInstance() {
        // Made once per start of the app, as its HTTP client is.
        if (retrofit == null || app != App.getInstance()) {
            app = App.getInstance();
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("idphoto.backend.url", BuildConfig.API_BASE_URL))
                    .client(App.getComponent().okHttpClient().newBuilder()
                            .addInterceptor(new UserKeyInterceptor(App.getComponent().gson())).build())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers on the main thread, as Retrofit does on Android (also where it cannot tell).
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
