/*
 * OkHttp interceptor that tags the current thread's network traffic for TrafficStats while the
 * request proceeds. It then rebuilds the response around a ProgressResponseBody, which is given
 * the progress callback.
 */
package com.syvetix.bgdownloader

import android.net.TrafficStats

import okhttp3.Interceptor
import okhttp3.Response

class ProgressInterceptor(
    private val progressCallback: (Long, Long, String, Boolean, Boolean) -> Unit,
    private val threadStatsTag: Int
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        TrafficStats.setThreadStatsTag(threadStatsTag)
        try {
            val response = chain.proceed(chain.request())
            val responseBody = ProgressResponseBody(response, progressCallback)
            return response.newBuilder()
                .body(responseBody)
                .build()
        } finally {
            // Runs in finally, so the tag is cleared even when proceed throws and later traffic on
            // this thread is not counted under it.
            TrafficStats.clearThreadStatsTag()
        }
    }
}
