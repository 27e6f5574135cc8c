package app.net.client

import app.net.api.ApiService
import app.util.CookieJarProvider
import com.lorvono.app.BoostApplication
import com.zj.clear.speedrun.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The app's server client: Retrofit with Gson, base URL from the `server_base_url` resource,
 * cookies kept by CookieJarProvider; appType goes with every request as a header.
 */
class RetrofitClient(private val appType: Int) {

    fun createService(): ApiService {
        // Each call builds its own client and service.
        val client = OkHttpClient.Builder()
            .cookieJar(CookieJarProvider.getCookieJar())
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("appType", appType.toString()).build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(BoostApplication.CONTEXT.getString(R.string.server_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
