/*
 * Builds a single Retrofit client for the API interface from the caller's endpoint and Gson
 * instance. Each call subscribes on the io scheduler and goes through an OkHttp client with a disk
 * cache, timeouts and, when the radio.server property is set, a host-rewriting interceptor.
 */
package it.mediaset.radiomodule.api

import android.content.Context
import com.google.gson.Gson
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiController(
    context: Context, endpoint: String, gson: Gson
) {
    /**
     * baseUrl throws if the endpoint is malformed or its path lacks a trailing slash. HttpUrl.get
     * throws on an invalid radio.server value, so construction fails. The interceptor keeps path
     * and query and swaps only scheme, host and port.
     */
    private val _retrofit = Retrofit
        .Builder()
        .baseUrl(endpoint)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(OkHttpClient.Builder().apply {
            // 1 MB HTTP cache in the app cache directory
            cache(Cache(context.cacheDir, 1024L * 1024L))
            // 20 second limits on both connecting and reading.
            connectTimeout(20, TimeUnit.SECONDS)
            readTimeout(20, TimeUnit.SECONDS)
            // -Dradio.server=http://host:port sends every request (config and titles hosts included) there
            System.getProperty("radio.server")?.let { HttpUrl.get(it) }?.let { server ->
                addInterceptor { chain -> chain.request().let { r -> chain.proceed(r.newBuilder().url(r.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()).build()) } }
            }
        }.build()).build()

    /**
     * The proxy is created on first access and then reused.
     */
    val api: API by lazy { _retrofit.create(API::class.java) }
}
