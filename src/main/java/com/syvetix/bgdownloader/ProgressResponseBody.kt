package com.syvetix.bgdownloader

import java.io.IOException
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * The response's body, counting bytes as they are read. Each read calls progressCallback with the
 * bytes read so far, the body's size, the request URL, the retry flag (set when reading fails, so the
 * download has to be tried again) and the done flag (set at the end of the body).
 */
class ProgressResponseBody(
    private val response: Response,
    private val progressCallback: (Long, Long, String, Boolean, Boolean) -> Unit
) : ResponseBody() {
    private val body = response.body!!
    private val src = response.request.url.toString()

    private val bufferedSource: BufferedSource by lazy {
        object : ForwardingSource(body.source()) {
            private var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = try {
                    super.read(sink, byteCount)
                } catch (e: IOException) {
                    progressCallback(totalBytesRead, contentLength(), src, true, false)
                    throw e
                }
                if (bytesRead != -1L) {
                    totalBytesRead += bytesRead
                }
                progressCallback(totalBytesRead, contentLength(), src, false, bytesRead == -1L)
                return bytesRead
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = bufferedSource
}
