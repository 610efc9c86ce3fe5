/*
 * Builds Retrofit clients for the Services interface: each call to makeRetrofitService reads the
 * current BaseUrl, converts bodies with Gson and reuses one OkHttpClient created when the object
 * first loads.
 */
package com.cyvazo.yumboxmanager.RetrofitService

import com.cyvazo.yumboxmanager.retrofitService.Services
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    // BaseURL
    var BaseUrl: String = "https://shop.example/api/v1/public/index.php/"
    var logging: HttpLoggingInterceptor? = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)
    /**
     * Built once, so the 60-second read and connect limits and BASIC logging apply to every
     * service made here.
     */
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(60, TimeUnit.SECONDS)
        .connectTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(logging)
        .build()

    // make retrofit service
    fun makeRetrofitService(): Services {
        return Retrofit.Builder()
            .baseUrl(BaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build().create(Services::class.java)
    }
}
