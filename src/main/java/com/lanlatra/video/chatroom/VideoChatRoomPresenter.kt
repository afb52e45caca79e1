/*
 * Forwards each chat room request from the view to the RoomApi model, and turns each reply into a
 * callback on VideoChatRoomView. Each method passes the model an observer from createObserver,
 * built from a success lambda and an error lambda. Most success lambdas hand the response data
 * straight to the view. inviteToRoom and getVideoChatRoom turn off checkResponseCode and branch on
 * the code themselves. Depending on the method, a failure reaches the view as a false flag with
 * null or empty data, through onLoadError, or not at all.
 */
package com.lanlatra.video.chatroom

import android.content.Context
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.exception.ResponseException
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.showToast

class VideoChatRoomPresenter(context: Context) :
    BasePresenter<RoomApi, VideoChatRoomView>(context),
    RoomService {

    /**
     * Builds the model as a RoomRepository.
     */
    override fun createModel(): RoomApi = RoomRepository()

    /**
     * Code 200 gives onInviteResult(true, data). Codes 1001 and 1002 give onInviteError with the
     * server message. Any other code, such as 500, goes to onError wrapped in a ResponseException.
     * A failed request gives onInviteResult(false, null).
     */
    override fun inviteToRoom(roomId: String, self: String?, user: Int?) {
        getModel().inviteToRoom(roomId, self, user, createObserver(
            onResponseSuccess = {
                when (it.code) {
                    200 -> getView().onInviteResult(true, it.data)
                    1001 -> getView().onInviteError(it.code, it.msg)
                    1002 -> getView().onInviteError(it.code, it.msg)
                    else -> onError(ResponseException(it))
                }
            },
            onResponseError = {
                getView().onInviteResult(false, null)
            },
            // 返回码在上面自行处理
            checkResponseCode = false
        ))
    }

    /**
     * If the data or its roomId is null, the response goes to onError instead, and onRoomIdLoaded
     * is not called.
     */
    override fun randomJoinRoom() {
        getModel().randomJoinRoom(createObserver(
            onResponseSuccess = { response ->
                response.data?.roomId?.let {
                    getView().onRoomIdLoaded(it)
                } ?: onError(ResponseException(response))
            },
            onResponseError = {
                getView().onLoadError(it)
            }
        ))
    }

    /**
     * Only 1001 is passed to onEnterRoomError. A 1002 here falls through to onError, unlike in
     * inviteToRoom.
     */
    override fun getVideoChatRoom(videoId: Int) {
        getModel().getVideoChatRoom(videoId, createObserver(
            onResponseSuccess = {
                when (it.code) {
                    200 -> getView().onEnterRoomResult(true, it.data)
                    1001 -> getView().onEnterRoomError(it.code, it.msg)
                    else -> onError(ResponseException(it))
                }
            },
            onResponseError = {
                getView().onEnterRoomResult(false, null)
            },
            // 返回码在上面自行处理
            checkResponseCode = false
        ))
    }

    override fun getRoomHall() {
        getModel().getRoomHall(createObserver(
            onResponseSuccess = {
                getView().onRoomHallLoaded(it.data)
            },
            onResponseError = {
                getView().onLoadError(it)
            }
        ))
    }

    /**
     * A failed search is reported as success false with an empty list, not through onLoadError.
     */
    override fun loadVideoList(wd: String, page: Int) {
        getModel().searchRoomVideoList(wd, page, createObserver(
            onResponseSuccess = {
                getView().onSearchVideos(true, it.data)
            },
            onResponseError = {
                getView().onSearchVideos(false, emptyList())
            }
        ))
    }

    override fun loadRoomVideos(page: Int) {
        getModel().loadRoomVideos(page, createObserver(
            onResponseSuccess = {
                getView().onRoomVideosLoaded(it.data)
            },
            onResponseError = {
                getView().onLoadError(it)
            }
        ))
    }

    /**
     * Both lambdas are empty, so the view is told nothing whether leaving succeeds or fails.
     */
    override fun exitRoom(roomId: String) {
        getModel().exitRoom(roomId, createObserver(
            onResponseSuccess = { },
            onResponseError = { }
        ))
    }

    /**
     * On failure the view gets false with a null bean.
     */
    override fun fetchRongCloudToken() {
        getModel().fetchRongCloudToken(createObserver(
            onResponseSuccess = {
                getView().onRongCloudToken(true, it.data)
            },
            onResponseError = {
                getView().onRongCloudToken(false, null)
            }
        ))
    }

    /**
     * On failure a toast is shown first, then the view gets its own arguments back with false, so
     * it can undo the change.
     */
    override fun updatePrivateStatus(roomId: String, fromOwner: Int, code: String) {
        getModel().updatePrivateStatus(roomId, fromOwner, code, createObserver(
            onResponseSuccess = {
                getView().onRoomStatusChanged(roomId, fromOwner, code, true)
            },
            onResponseError = {
                context.showToast("网络访问失败，请稍后设置")
                getView().onRoomStatusChanged(roomId, fromOwner, code, false)
            }
        ))
    }

    /**
     * On failure the view gets a new empty BasePageBean rather than null.
     */
    override fun searchRoomVideos(page: Int, videoType: Int, keyword: String, pageSize: Int) {
        getModel().searchRoomVideos(page, videoType, keyword, pageSize, createObserver(
            onResponseSuccess = {
                getView().showSearchResult(true, it.data)
            },
            onResponseError = {
                getView().showSearchResult(false, BasePageBean())
            }
        ))
    }
}
