/*
 * Creates a Retrofit instance whose OkHttp client adds the given headers to every request and
 * decodes Brotli-compressed responses, with Gson converting bodies.
 */
package com.zenvitec.bi.internal

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.brotli.BrotliInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    private fun createHeaderInterceptor(headerMap: Map<String, String>) =
        Interceptor { chain ->
            val request = chain.request().newBuilder()

            // addHeader appends rather than replaces, so a header already on the request keeps
            // both values.
            for (entry in headerMap) {
                request.addHeader(entry.key, entry.value)
            }

            chain.proceed(request.build())
        }

    private fun createBrotliInterceptor(): Interceptor = BrotliInterceptor

    fun getRetrofit(
        url: String,
        headerMap: Map<String, String>,
    ): Retrofit {
        // Interceptors run in the order they are added, so the custom headers are set before
        // Brotli handling.
        val client =
            OkHttpClient.Builder()
                .addInterceptor(createHeaderInterceptor(headerMap))
                .addInterceptor(createBrotliInterceptor())
                .build()

        val retrofitBuilder =
            Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())

        return retrofitBuilder.build()
    }
}
