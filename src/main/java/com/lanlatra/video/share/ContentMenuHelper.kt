/*
 * Keeps per-type sets of string ids in an MMKV store, keyed by the type number written as a
 * string, and caches them in memory after the first read. recordShare adds an id and writes the
 * set back, and isShareRecorded looks one up. It also shows bottom menus: shield and
 * not-interested pass their item id to the caller's listener, and report opens a second menu whose
 * choices each end in a toast.
 */
package com.lanlatra.video.share

import android.content.Context
import com.lanlatra.basic.dialog.BottomMenuDialog
import com.lanlatra.basic.network.NetworkUtils
import com.lanlatra.basic.util.MainHandler
import com.lanlatra.basic.util.showToast
import com.lanlatra.video.common.R
import com.tencent.mmkv.MMKV
import app.share.ShareRecorder

class ContentMenuHelper : ShareRecorder {

    /**
     * 已屏蔽/不感兴趣的ID集合
     */
    private var blockedIdMap: MutableMap<Int, MutableSet<String>>? = null

    private val mmkvStore: MMKV = MMKV.mmkvWithID("registered_device_id")

    /**
     * Reads the store only once. Each key that parses as an Int maps to its string set, and the
     * result is kept in blockedIdMap. Later calls return that same map, which recordShare then
     * mutates.
     */
    private fun getBlockedIdMap(): MutableMap<Int, MutableSet<String>> {
        var temp = blockedIdMap
        if (temp == null) {
            temp = mmkvStore.run {
                // run is inline, so this return leaves getBlockedIdMap itself, caching and
                // returning an empty map when allKeys gives null.
                val keys = allKeys() ?: return HashMap<Int, MutableSet<String>>().also {
                    blockedIdMap = it
                }

                HashMap<Int, MutableSet<String>>(keys.size).apply {
                    for (key in keys) {
                        val typeValue = key.toIntOrNull()
                        if (typeValue != null) {
                            // Any Throwable from the read is swallowed and that type is left out
                            // of the map.
                            try {
                                val value =
                                    mmkvStore.getStringSet(key, null)
                                if (value != null) {
                                    put(typeValue, value)
                                }
                            } catch (ignored: Throwable) {
                            }
                        }
                    }
                }
            }

            blockedIdMap = temp
        }
        return temp
    }

    override fun loadShareCount(context: Context, listener: (Int) -> Unit) {
        BottomMenuDialog(context).apply {
            addItem(BottomMenuDialog.Item().apply {
                text = "屏蔽此人"
                id = R.id.menu_action_shield
            })
            addItem(BottomMenuDialog.Item().apply {
                text = "不感兴趣"
                id = R.id.menu_action_not_interested
            })
            addItem(BottomMenuDialog.Item().apply {
                text = "举报"
                id = R.id.menu_action_report
            })
            // Each click dismisses the menu first; an id matching none of the three branches does
            // nothing more.
            setOnItemClickListener { _, item ->
                dismiss()
                if (item.id == R.id.menu_action_shield) {
                    listener.invoke(item.id)
                    return@setOnItemClickListener
                }
                if (item.id == R.id.menu_action_not_interested) {
                    listener.invoke(item.id)
                    return@setOnItemClickListener
                }
                if (item.id == R.id.menu_action_report) {
                    showReportDialog(context)
                    return@setOnItemClickListener
                }
            }
            show()
        }
    }

    private fun showReportDialog(context: Context) {
        BottomMenuDialog(context).apply {
            addItem(BottomMenuDialog.Item().apply {
                text = "色情低俗"
            })
            addItem(BottomMenuDialog.Item().apply {
                text = "政治敏感"
            })
            addItem(BottomMenuDialog.Item().apply {
                text = "广告"
            })
            addItem(BottomMenuDialog.Item().apply {
                text = "令人恶心"
            })
            addItem(BottomMenuDialog.Item().apply {
                text = "违纪违法"
            })
            addItem(BottomMenuDialog.Item().apply {
                text = "其他"
            })

            setOnItemClickListener { _, _ ->
                dismiss()
                // With a network, the success toast comes 100 ms later on MainHandler; without
                // one, the network error string is shown at once.
                if (NetworkUtils.isNetworkAvailable()) {
                    MainHandler.postDelayed({ showReportSuccessToast(context) }, 100)
                } else {
                    context.showToast(R.string.request_network_default_error_msg)
                }
            }
        }.show()
    }

    private fun showReportSuccessToast(context: Context) {
        context.showToast("举报成功，我们会在24小时内审核并处理，谢谢！")
    }

    /**
     * Example: with nothing stored, recordShare(2, "abc") creates the set {"abc"} and registers it
     * under 2 in the cache. It then encodes the set under key "2", which a later load reads back
     * as type 2.
     */
    override fun recordShare(type: Int, id: String?) {
        val blockedMap = getBlockedIdMap()
        var set = blockedMap[type]
        if (set == null) {
            set = hashSetOf()
            blockedMap[type] = set
        }
        set.add(id.toString())
        // The whole set is encoded after each add so the store matches the cache; a duplicate id
        // leaves the set unchanged but still rewrites it.
        mmkvStore.encode(type.toString(), set)
    }

    // true when the id is stored for this type
    override fun isShareRecorded(type: Int, id: String?): Boolean {
        // A type with no stored set returns false.
        return getBlockedIdMap()[type]?.contains(id) == true
    }
}
