package com.lanlatra.basic.util

import java.security.MessageDigest

/** 小写十六进制 MD5 */
fun getMd5(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
