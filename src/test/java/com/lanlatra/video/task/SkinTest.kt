/*
 * Drives the skin-exchange screen under Robolectric against the in-process API server from the
 * rule. A user with a token is put in GlobalData, the activity is built, and rows of its skin list
 * are clicked. After each click the test waits for the toast, then checks the current skin colour,
 * the points the server holds for user 1 and the request it received.
 */
package com.lanlatra.video.task

import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.idleUntil
import cn.fxlcy.skin2.SkinManager
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.video.common.R
import com.lanlatra.video.skin.exchange.SkinActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SkinTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * Each built activity is kept here so tearDown can pause, stop and destroy it after the test,
     * whether or not the test failed.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
    }

    /**
     * The !! fails the test if the row at that position has no bound view holder.
     */
    private fun RecyclerView.action(position: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_action)

    @Test
    fun exchangeSpendsPointsAndAppliesSkinOrShowsRefusal() {
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })
        val activity = Robolectric.buildActivity(SkinActivity::class.java).also { controllers.add(it) }.setup().get()
        val skins = activity.findViewById<RecyclerView>(R.id.rv_skins)
        assertEquals(4, skins.adapter!!.itemCount)
        assertEquals("使用中", skins.action(0).text)

        skins.action(1).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "兑换成功" }
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Color.parseColor("#FF2F80ED"), SkinManager.getInstance().currentSkin.getColor(1))
        // The server's in-memory data is read directly, and scores are keyed by the user id as a
        // string.
        assertEquals(70, apiServer.server.data().getAsJsonObject("scores")["1"].asInt)
        assertEquals("1", apiServer.server.received().last { it.path == "api/member/consume/score" }.param("type"))
        idleUntil { skins.action(1).text == "使用中" }
        assertEquals("兑换", skins.action(0).text)

        skins.action(3).performClick()
        // Row 3 is refused. The colour and the score still equal their values after the first
        // exchange, so no skin was applied and no points were spent.
        idleUntil { ShadowToast.getTextOfLatestToast() == "积分不足" }
        assertEquals(Color.parseColor("#FF2F80ED"), SkinManager.getInstance().currentSkin.getColor(1))
        assertEquals(70, apiServer.server.data().getAsJsonObject("scores")["1"].asInt)
    }
}
