package com.albedor.dogryapp.utills

import java.security.MessageDigest

import okhttp3.Interceptor
import okio.Buffer

/**
 * Set by App.onCreate; reading it earlier throws.
 */
lateinit var secret: String

/**
 * Lowercase hex of the SHA-1 of the UTF-8 bytes, 40 characters.
 */
fun sha1(text: String): String =
        MessageDigest.getInstance("SHA-1")
                .digest(text.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }

/**
 * Signs each request in the header X-Checksum: sha1(secret + body + secret), where body is the
 * request body as sent (empty when there is none). The bodies carry a fresh timestamp in their
 * own "checksum" field, so equal calls still get different signatures.
 */
fun addChecksumInterceptor() = Interceptor { chain ->
    val request = chain.request()
    val body = request.body?.let { Buffer().also { buffer -> it.writeTo(buffer) }.readUtf8() } ?: ""
    chain.proceed(request.newBuilder()
            .addHeader("X-Checksum", sha1(secret + body + secret))
            .build())
}
