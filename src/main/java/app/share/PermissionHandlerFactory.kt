/*
 * Contract for creating a per-activity permission handler; the activity forwards lifecycle,
 * back-press and permission-result events to the returned callbacks.
 */
package app.share

import com.lanlatra.basic.base.BaseActivity

interface PermissionHandlerFactory {
    interface PermissionCallbacks {
        fun onBackPressed(flag: Boolean): Boolean

        fun onCreate()

        fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray, allGranted: Boolean, requestCode: Int)

        fun onStart()
    }

    fun createPermissionHandler(activity: BaseActivity, onComplete: (() -> Unit)?): PermissionCallbacks
}
