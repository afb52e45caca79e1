/*
 * Gates an activity on storage permissions. It requests them, shows a warning dialog that cannot
 * be cancelled while required ones are missing, and then runs the completion callback and
 * StartupTasks. The host activity forwards onCreate, onStart, back presses and permission results
 * to the gate. onCreate must come first, because onStart does nothing until created is set. The
 * PermissionsConfig in GlobalData picks which permission arrays are used.
 */
package app.permission

import android.app.Activity
import android.app.Dialog
import app.share.PermissionHandlerFactory
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.startup.StartupTasks
import com.lanlatra.basic.util.PermissionUtils
import com.lanlatra.basic.util.SettingsUtils
import com.lanlatra.bean2.PermissionsConfig
import com.lanlatra.video.modules_index.R

class PermissionPresenterFactory : PermissionHandlerFactory {

    private class PermissionGate(
        private val activity: BaseActivity,
        private val callback: (() -> Unit)?
    ) : PermissionHandlerFactory.PermissionCallbacks {

        private var dialog: Dialog? = null
        /**
         * Set only when the activity says it issued a 1001 request, so checkPermissions will not
         * ask again until that result clears it.
         */
        private var requestedOnce = false
        private var created = false
        private var firstStart = true

        override fun onBackPressed(flag: Boolean): Boolean {
            val permissions = if (isPermissionConfigEnabled()) {
                storagePermissionsAdvanced
            } else {
                noPermissions
            }
            // Missing permissions block the back press: the dialog is shown and false is returned.
            return if (!PermissionUtils.hasPermissions(activity, permissions)) {
                showPermissionDialog(activity)
                false
            } else {
                true
            }
        }

        override fun onCreate() {
            // The flow finishes here only if requestPermissions reports true and the storage check
            // passes; otherwise it waits for a permission result or a later onStart.
            if (requestPermissions() && checkPermissions()) {
                finishPermissionFlow(false)
            }
            created = true
        }

        override fun onRequestPermissionsResult(
            permissions: Array<out String>,
            grantResults: IntArray,
            allGranted: Boolean,
            requestCode: Int
        ) {
            // 1000: 必需权限请求，1001: 存储权限请求
            when (requestCode) {
                1000 -> {
                    if (!allGranted) {
                        showPermissionDialog(activity)
                    } else {
                        finishPermissionFlow(false)
                        dialog?.dismiss()
                        dialog = null
                    }
                }
                // force=true runs the callback whatever grantResults holds, and the shared granted
                // flag then lets later checks pass.
                1001 -> {
                    requestedOnce = false
                    granted = true
                    finishPermissionFlow(true)
                }
            }
        }

        override fun onStart() {
            if (!created) return
            // The start right after onCreate is skipped, since onCreate already ran the same
            // steps.
            if (!firstStart && requestPermissions()) {
                if (checkPermissions()) {
                    finishPermissionFlow(false)
                }
            }
            firstStart = false
        }

        private fun checkPermissions(): Boolean {
            val permissions = if (isPermissionConfigEnabled()) {
                storagePermissions
            } else {
                fallbackPermissions
            }
            if (PermissionUtils.hasPermissions(activity, permissions)) {
                return true
            }
            // While a request is pending, false is returned without asking again. After any 1001
            // result in the process, granted makes this return true even when the permission is
            // still missing.
            if (!requestedOnce) {
                if (granted) {
                    return true
                }
                if (activity.requestPermissionsIfNeeded(permissions, 1001)) {
                    requestedOnce = true
                }
            }
            return false
        }

        private fun finishPermissionFlow(force: Boolean) {
            // The callback needs force or a passing check, but StartupTasks.run is called on every
            // finish either way.
            if (force || checkPermissions()) {
                callback?.invoke()
            }
            StartupTasks.run()
        }

        private fun isPermissionConfigEnabled(): Boolean {
            // A missing config counts as disabled.
            return GlobalData.getInstance().get(PermissionsConfig::class.java)?.isRequired == true
        }

        private fun requestPermissions(): Boolean {
            val permissions = if (isPermissionConfigEnabled()) {
                storagePermissionsAdvanced
            } else {
                noPermissions
            }
            // Returns true when the activity's requestPermissions answers false, and then drops
            // any warning dialog; a true answer makes onCreate and onStart wait.
            return if (!activity.requestPermissions(permissions)) {
                dialog?.dismiss()
                dialog = null
                true
            } else {
                false
            }
        }

        private fun showPermissionDialog(activity: Activity) {
            // Built once and kept in the field, so repeated calls reuse one dialog and show it
            // only when it is hidden.
            val dialogRef = dialog ?: CommonDialog(activity).apply {
                setHeaderText(activity.getString(R.string.warning))
                setPositiveText(activity.getString(R.string.go_setting))
                setNegativeText(activity.getString(R.string.close_app))
                setOnPositiveClickListener { _ ->
                    openAppSettings(activity)
                }
                setOnNegativeClickListener { _ ->
                    exitApp(this)
                }
                // Back presses and outside touches cannot dismiss it; the user must open settings
                // or close the app.
                setCancelable(false)
                setTitle("您必须同意本程序运行所必须的权限,否则不能正常使用本程序!")
            }
            dialog = dialogRef
            if (!dialogRef.isShowing) {
                dialogRef.show()
            }
        }

        private fun openAppSettings(activity: Activity) {
            SettingsUtils.openAppSettings(activity, -1)
        }

        /**
         * System.exit does not return normally; the throw lets the function satisfy its Nothing
         * return type.
         */
        private fun exitApp(dialog: Dialog): Nothing {
            dialog.dismiss()
            System.exit(0)
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        }

        companion object {
            private val fallbackPermissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
            /**
             * Shared by every gate in the process.
             */
            private var granted = false
            private val noPermissions = arrayOf<String>()
            private val storagePermissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
            private val storagePermissionsAdvanced = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
        }
    }

    override fun createPermissionHandler(
        activity: BaseActivity,
        callback: (() -> Unit)?
    ): PermissionHandlerFactory.PermissionCallbacks = PermissionGate(activity, callback)

}
