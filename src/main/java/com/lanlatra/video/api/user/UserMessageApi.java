/*
 * Declares two Retrofit GETs: the member's notification settings and a WatchVideoIds body for
 * followed videos.
 */
package com.lanlatra.video.api.user;

import com.lanlatra.basic.bean.BaseResponse;
import com.lanlatra.video.modules.user.bean.MessageSettingBean;
import com.lanlatra.video.modules.user.bean.WatchVideoIds;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;

/**
 * Neither request carries query parameters or a body, and each returns an Observable of
 * BaseResponse.
 */
public interface UserMessageApi {

    /**
     * 获取 通知设置
     */
    @GET("member/disturb")
    Observable<BaseResponse<MessageSettingBean>> getMessageSetting();


    /**
     * 查询关注列表(对影视关注的)
     */
    @GET("member/followList")
    Observable<BaseResponse<WatchVideoIds>> getFollowList();
}
