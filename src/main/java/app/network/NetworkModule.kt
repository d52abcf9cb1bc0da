package app.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class NetworkModule {
    companion object {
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
            retrofitBuilder.baseUrl("https://api.backend.example/api/")
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
            retrofitBuilder.client(okHttpClient)

            return retrofitBuilder.build()

        }
    }
}
