/*
 * Writes the server-supplied configuration JSON through Prefs under the single key app_config.
 */
package app.base.config

import core.store.Prefs

/**
 * 保存服务器下发的应用配置 JSON
 */
object ConfigStore {
    fun save(json: String) {
        Prefs.put("app_config", json)
    }
}
