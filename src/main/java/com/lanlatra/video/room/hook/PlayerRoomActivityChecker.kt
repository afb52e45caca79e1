/*
 * Returns true only when the given activity is a PlayerRoomDetailActivity whose isRoomMaster() is
 * true; null or any other activity gives false.
 */
package com.lanlatra.video.room.hook

import android.app.Activity

import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity

import app.video.activity.check.ActivityChecker

class PlayerRoomActivityChecker : ActivityChecker {
    override fun check(activity: Activity?): Boolean {
        val roomActivity = activity as? PlayerRoomDetailActivity ?: return false
        return roomActivity.isRoomMaster()
    }
}
