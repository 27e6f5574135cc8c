/*
 * Retrofit suspend endpoints for the agreement list, the app config and feedback, each wrapping
 * its payload in BaseResponse.
 */
package app.net.api

import com.remote.bean.AgreementItem
import com.remote.bean.AppVersionRequest
import com.remote.bean.BaseResponse
import com.remote.bean.ConfigItem
import com.remote.model.FeedbackRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The app's server API (stubs/server/Server.java stands in for it).
 */
interface ApiService {
    @GET("api/agreement/list")
    suspend fun getAgreementList(): BaseResponse<List<AgreementItem?>?>

    /**
     * The version request goes in the POST body, serialized by the client's converter.
     */
    @POST("api/config")
    suspend fun getConfig(@Body request: AppVersionRequest): BaseResponse<ConfigItem?>

    @POST("api/feedback")
    suspend fun submitFeedback(@Body request: FeedbackRequest): BaseResponse<Any?>
}
