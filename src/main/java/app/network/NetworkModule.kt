package app.network

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class NetworkModule {
    companion object {
        // The backend address is a setting: system property invoice.api.base, by default the local
        // replacement server (stubs/backend). The production host is never called from here.
        const val BASE_URL_PROPERTY = "invoice.api.base"
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8085/api/"

        @JvmStatic fun baseUrl(): String {
            val configured = System.getProperty(BASE_URL_PROPERTY)?.trim().orEmpty()
            val url = if (configured.isEmpty()) DEFAULT_BASE_URL else configured
            return if (url.endsWith("/")) url else "$url/"
        }

        private var cachedRetrofit: Retrofit? = null

        // One shared client for all screens; rebuilt when the configured base URL changes.
        @JvmStatic @Synchronized fun getClient(): Retrofit {
            val current = cachedRetrofit
            if (current != null && current.baseUrl().toString() == baseUrl()) return current
            return buildRetrofit().also { cachedRetrofit = it }
        }
        @JvmStatic fun getInstance(): Retrofit = getClient()
        @JvmStatic fun getRetroClient(): Retrofit = getClient()
        @JvmStatic fun getApiClient(): Retrofit = getClient()
        val instance: Retrofit @JvmName("instanceValue") get() = getClient()
        val client: Retrofit @JvmName("clientValue") get() = getClient()

        fun buildRetrofit(): Retrofit {
            // BASIC logs only request and response lines, not headers or bodies.
            val interceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }
            // The 60 second connect and write timeouts leave room for slow uploads; reads time out
            // after 30 seconds.
            val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .build()

            val retrofitBuilder = Retrofit.Builder()
            // Endpoint paths in ApiService are relative to this base URL, which must end with a
            // slash.
            retrofitBuilder.baseUrl(baseUrl())
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
            retrofitBuilder.client(okHttpClient)
            // Answers are delivered on the main thread, as Retrofit does by itself on a device.
            retrofitBuilder.callbackExecutor { Handler(Looper.getMainLooper()).post(it) }

            return retrofitBuilder.build()

        }
    }

    object ApiClient {
        val retrofit: Retrofit get() = NetworkModule.getClient()
    }
}
