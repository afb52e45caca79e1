/*
 * Gives each kind of statistics event that the tracker passes to uploadUsage its own fixed
 * eventName string.
 */
package app.statistics

enum class BootEvent {
    FirstBoot {
        override val eventName = "add"
    },

    DailyBoot {
        override val eventName = "active"
    },

    BootCount {
        override val eventName = "start"
    },

    UsageDuration {
        override val eventName = "time"
    };

    abstract val eventName: String
}
