package com.lanlatra.basic.report

/**
 * 统计事件 id：L13 使用时长上报成功，L14 上报失败
 */
enum class EventId {
    L13,
    L14
}
