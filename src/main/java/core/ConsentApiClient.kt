/*
 * Wraps one lazily built Retrofit service whose calls are all asynchronous. Each public method
 * enqueues a request and returns at once, and the result arrives in the given callback, which is
 * posted to the main looper. Request and response bodies are converted with Gson.
 */
package core

import android.os.Handler
import android.os.Looper
import consent.upload.UploadRequest
import okhttp3.ResponseBody
import responses.ConfigResponse
import responses.CountryResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The consent server's requests: country lookup, consent config, consent submission. Callbacks run on the main thread. */
class ConsentApiClient {
    /**
     * The service is built on the first request and then reused by this client; each new client
     * builds its own Retrofit instance.
     */
    private val service by lazy { consentService() }

    fun requestCountry(domain: String, ip: String, callback: Callback<CountryResponse>) = service.country(domain, ip).enqueue(callback)

    /**
     * Retrofit leaves out any query parameter whose value is null, so a null language, state or
     * country is simply not sent.
     */
    fun requestConfig(domain: String, language: String?, state: String?, country: String?, callback: Callback<ConfigResponse>) =
        service.config(domain, language, state, country).enqueue(callback)

    /**
     * onResponse also fires for error statuses, so the callback has to check
     * response.isSuccessful; onFailure covers only network and conversion errors.
     */
    fun submitConsent(request: UploadRequest, callback: Callback<Void>) = service.submit(request).enqueue(callback)
}

internal interface ConsentService {
    /**
     * The paths are relative and resolve against the base URL, which Retrofit rejects at build
     * time unless it ends with a slash.
     */
    @GET("country")
    fun country(@Query("domain") domain: String, @Query("ip") ip: String): Call<CountryResponse>

    @GET("config")
    fun config(@Query("domain") domain: String, @Query("language") language: String?, @Query("state") state: String?, @Query("country") country: String?): Call<ConfigResponse>

    @GET("config")
    fun behavior(@Query("domain") domain: String, @Query("state") state: String?, @Query("country") country: String?, @Query("ip") ip: String?): Call<ResponseBody>

    @POST("consent")
    fun submit(@Body request: UploadRequest): Call<Void>

    @GET("assets")
    fun assets(@Query("domain") domain: String, @Query("language") language: String?): Call<ResponseBody>
}

/** The consent server is the setting `consent.server` (a system property), by default the stand-in on this machine. */
internal fun consentService(): ConsentService = Retrofit.Builder()
    .baseUrl(System.getProperty("consent.server") ?: "http://127.0.0.1:8765/")
    .addConverterFactory(GsonConverterFactory.create())
    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
    .build().create(ConsentService::class.java)
