/*
 * Declares the backend's seven POST calls as Retrofit suspend functions, each returning the raw
 * Response so a caller can read the HTTP code and error body as well as the parsed envelope. The
 * login and checkMobile calls take no token. The verifyCode, orders, updateOrderStatus, riders and
 * logout calls each take it as the Authorization header.
 */
package com.cyvazo.yumboxmanager.retrofitService

import com.cyvazo.yumboxmanager.Model.LoginResponse
import com.cyvazo.yumboxmanager.Model.NewOrder
import com.cyvazo.yumboxmanager.Model.RiderResponse
import com.cyvazo.yumboxmanager.Model.UpdateStatus
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The backend's calls under RetrofitFactory.BaseUrl. Each body is the map its caller fills; the
 * manager token, where a call needs one, goes in the Authorization header.
 */
interface Services {

    @POST("login")
    suspend fun getLoginResponse(@Body body: HashMap<String, String>): Response<LoginResponse>

    @POST("checkMobile")
    suspend fun getCheckMobileResponse(@Body body: HashMap<String, String>): Response<LoginResponse>

    /**
     * Answers with the same LoginResponse envelope as login; RegistrationTest expects the stored
     * manager token to change after this call succeeds.
     */
    @POST("verifyCode")
    suspend fun getResponseAfterVerification(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Response<LoginResponse>

    @POST("orders")
    suspend fun getNewOrder(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Response<NewOrder>

    @POST("updateOrderStatus")
    suspend fun updateOrderStatus(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Response<UpdateStatus>

    @POST("riders")
    suspend fun getOutletRiderList(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Response<RiderResponse>

    @POST("logout")
    suspend fun userLogoutApi(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Response<UpdateStatus>
}
