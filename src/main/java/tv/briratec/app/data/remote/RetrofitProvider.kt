/*
 * Provides one shared client for the catalog API, with a Gson converter and an OkHttp client that
 * has fixed timeouts and retries on connection failure. The API interface is built on the first
 * access to wiwiApi, and the base URL is read at that moment.
 */
package tv.briratec.app.data.remote

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    private const val WIWI_BASE_URL = "https://api.videoportal.example/api/v1/"
    /** The catalog API setting: the system property wiwi.api.url, else the given URL. */
    private val baseUrl: String get() = System.getProperty("wiwi.api.url", WIWI_BASE_URL)
    private val wiwiGson = GsonBuilder().create()
    /**
     * The call timeout caps the whole request at 120 s, while the read timeout limits each
     * separate read to 90 s.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .callTimeout(120, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    val wiwiApi: WiWiApi by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(wiwiGson))
            .build()
            .create(WiWiApi::class.java)
    }
}
