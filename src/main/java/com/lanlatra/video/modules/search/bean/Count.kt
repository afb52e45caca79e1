/*
 * Holds one nullable count value, which stays null until something assigns it.
 */
package com.lanlatra.video.modules.search.bean

/**
 * 找片已帮助的人数。
 */
class Count {
    var count: Int? = null
}
