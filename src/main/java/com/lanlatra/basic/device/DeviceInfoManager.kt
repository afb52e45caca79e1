package com.lanlatra.basic.device

import com.lanlatra.basic.app.App
import com.lanlatra.basic.util.AppInfoUtil

/**
 * 本机设备信息；identifier 为设备标识。
 */
class DeviceInfoManager private constructor() {

    class DeviceInfo(val identifier: String?)

    val deviceInfo: DeviceInfo? by lazy { DeviceInfo(AppInfoUtil.getDevice(App.getInstance())) }

    companion object {
        private val instance = DeviceInfoManager()

        @JvmStatic
        fun getInstance(): DeviceInfoManager = instance
    }
}
