@file:JvmName("MedalPicUtil")

package app.medal.util

import com.lanlatra.basic.config.URLConfig

/** 勋章图片地址：按勋章、等级和图片类型（default、light、light1）拼出静态资源路径 */
fun getMedalImageUrl(medalId: Int, level: Int, type: String): String =
    "${URLConfig.URL_API_STATIC}medal/$medalId/$level/$type.png"
