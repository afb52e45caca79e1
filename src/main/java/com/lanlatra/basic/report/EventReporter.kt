/*
 * Keeps per-event counters in Prefs through the shared instance. Each report increments
 * event_<id>_count and overwrites event_<id>_value.
 */
package com.lanlatra.basic.report

import core.store.Prefs

/**
 * 自定义事件统计：按事件 id 记下次数和最后一次的值。
 */
class EventReporter private constructor() {

    fun report(id: EventId, value: String) {
        Prefs.put("event_${id.name}_count", Prefs.getInt("event_${id.name}_count") + 1)
        Prefs.put("event_${id.name}_value", value)
    }

    companion object {
        val instance = EventReporter()
    }
}
