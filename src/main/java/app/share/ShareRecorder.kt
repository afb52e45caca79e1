/*
 * Contract for checking and recording shares by platform and optional id, and for loading a share
 * count.
 */
package app.share

import android.content.Context

interface ShareRecorder {
    fun isShareRecorded(platform: Int, id: String?): Boolean

    fun loadShareCount(context: Context, callback: (Int) -> Unit)

    fun recordShare(platform: Int, id: String?)
}
