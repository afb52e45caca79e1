/*
 * Wraps the Rong IM client so the SDK is set up once, on first use, before connecting, joining a
 * chat room or disconnecting. Connecting and joining cancel any pending delayed disconnect, so a
 * live session is not dropped by an earlier schedule. scheduleDisconnect keeps at most one
 * DisconnectTask pending on the main handler, and the disconnectTask field is shared between the
 * task and the object. The token field holds the user id from the last successful connect and is
 * used to answer a connection-exists error.
 */
package app.im

import com.lanlatra.basic.app.App
import com.lanlatra.basic.util.MainHandler
import io.rong.imlib.IRongCoreCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.chatroom.base.RongChatRoomClient

/**
 * 融云 IM 客户端管理单例
 * 负责初始化、连接、延迟断开以及加入聊天室
 */
object ImManager {

    /**
     * Set after the first RongIMClient.init so later calls to initClient do nothing.
     */
    private var initialized = false
    /**
     * Despite its name, this is written in onSuccess with the returned user id, never with the
     * token passed to connect.
     */
    private var token: String? = null
    /**
     * The single pending delayed disconnect, or null; it is replaced by scheduleDisconnect and
     * cleared when the task runs or is cancelled.
     */
    private var disconnectTask: DisconnectTask? = null
    fun getToken(): String? = token
    fun setToken(token: String?) {
        this.token = token
    }

    /** 延迟断开任务：60 秒后断开连接，期间可被 [cancelDisconnect] 取消 */
    private class DisconnectTask : Runnable {
        /**
         * Checked in run, so a task that still runs after cancel does not disconnect.
         */
        private var cancelled = false

        override fun run() {
            // Drops the shared reference first, so a later cancelDisconnect does not act on a task
            // that has already finished.
            setDisconnectTask(null)
            if (!cancelled) {
                RongIMClient.getInstance().disconnect()
            }
        }

        /**
         * Sets the flag, clears the shared reference and removes the posted runnable; the flag
         * still stops the disconnect if run is already under way.
         */
        fun cancel() {
            cancelled = true
            setDisconnectTask(null)
            MainHandler.remove(this)
        }
    }

    /**
     * 初始化融云 SDK
     */
    fun initClient() {
        if (!initialized) {
            RongIMClient.init(App.getInstance(), "YOUR_RONG_APP_KEY")
            initialized = true
        }
    }

    /**
     * Only DisconnectTask and scheduleDisconnect change the pending task, through this setter.
     */
    private fun setDisconnectTask(task: DisconnectTask?) {
        disconnectTask = task
    }

    /**
     * Does nothing when no disconnect is pending.
     */
    private fun cancelDisconnect() {
        disconnectTask?.cancel()
    }

    /**
     * 安排 60 秒后断开连接
     */
    fun scheduleDisconnect() {
        // The old task is cancelled before the new one is posted, so repeated calls restart the 60
        // s wait: calls at t=0 and t=30 s give one disconnect near t=90 s.
        initClient()
        cancelDisconnect()
        val task = DisconnectTask()
        setDisconnectTask(task)
        MainHandler.postDelayed(task, 60_000)
    }

    /**
     * 立即断开连接
     */
    fun disconnect() {
        // Cancels the pending task first, so it cannot fire later against a newer connection.
        cancelDisconnect()
        RongIMClient.getInstance().disconnect()
    }

    /**
     * 连接融云服务
     */
    fun connect(
        token: String?,
        timeLimit: Int,
        connectCallback: RongIMClient.ConnectCallback?
    ): RongIMClient {
        // Cancels a scheduled disconnect before connecting, so it cannot drop the new connection
        // when its 60 s run out.
        initClient()
        cancelDisconnect()

        return RongIMClient.connect(
            token, timeLimit,
            object : RongIMClient.ConnectCallback() {
                override fun onDatabaseOpened(status: RongIMClient.DatabaseOpenStatus?) {
                    connectCallback?.onDatabaseOpened(status)
                }

                // A connection that already exists counts as success only while a user id is
                // stored; otherwise the error goes to the caller unchanged, and a null caller
                // callback drops both results.
                override fun onError(errorCode: RongIMClient.ConnectionErrorCode) {
                    if (errorCode == RongIMClient.ConnectionErrorCode.RC_CONNECTION_EXIST
                        && getToken() != null
                    ) {
                        // 已有连接存在，直接返回成功
                        connectCallback?.onSuccess(getToken())
                    } else {
                        connectCallback?.onError(errorCode)
                    }
                }

                override fun onSuccess(userId: String?) {
                    // Stores the user id, which later lets an RC_CONNECTION_EXIST error be
                    // reported as success.
                    ImManager.setToken(userId)
                    connectCallback?.onSuccess(userId)
                }
            }
        )
    }

    /**
     * 加入聊天室
     */
    fun joinChatRoom(chatRoomId: String?, count: Int, callback: IRongCoreCallback.OperationCallback?) {
        // Like connect, this sets up the SDK and keeps the session alive by cancelling a pending
        // disconnect before joining.
        initClient()
        cancelDisconnect()
        RongChatRoomClient.getInstance().joinExistChatRoom(chatRoomId, count, callback)
    }
}
