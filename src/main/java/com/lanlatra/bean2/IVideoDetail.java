package com.lanlatra.bean2;

import com.lanlatra.basic.util.ListUtil;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 可播放的影片：在线详情（VideoDetail）或已下载的任务（TaskVideoDetail）。
 * 两个实现各自覆盖成对名称中的一个（getDetail/getVideoDetail、getPlayServers/getLineNames、
 * hasVideoLike/isVideoLiked），另一个按此转发。
 */
public interface IVideoDetail {

    /** 全部播放线路 */
    List<VideoLine> getLines();

    void destroy();

    /** 是否不显示选集（单片等） */
    default boolean isHideEpisodes() {
        return false;
    }

    /**
     * getDetail and getVideoDetail call each other by default, so an implementation that overrides
     * neither recurses without end.
     */
    default VideoDetail getDetail() {
        return getVideoDetail();
    }

    default VideoDetail getVideoDetail() {
        return getDetail();
    }

    default List<VideoLine> getAllLines() {
        return getLines();
    }

    /** 当前选中的线路 */
    default List<VideoLine> getCurrentLines() {
        return getLines();
    }

    /**
     * Names come from getLines through ListUtil.getServers, and getPlayServers returns the same
     * list unless it is overridden.
     */
    default List<String> getLineNames() {
        return ListUtil.getServers(getLines());
    }

    default List<String> getPlayServers() {
        return getLineNames();
    }

    default int getCurrentLine() {
        return 0;
    }

    /**
     * This default does nothing, so getCurrentLine keeps returning 0 unless both are overridden.
     */
    default void setCurrentLine(int currentLine) {
    }

    /** 线路切换时回调 */
    default void addListener(Function0<Unit> listener) {
    }

    default void removeListener(Function0<Unit> listener) {
    }

    default int getCurrentSerial() {
        return 0;
    }

    default boolean isVipOnly() {
        return false;
    }

    default String getVodDirector() {
        return null;
    }

    default boolean hasVideoLike() {
        return isVideoLiked();
    }

    default boolean isVideoLiked() {
        return hasVideoLike();
    }

    default boolean isLocalVideo() {
        return false;
    }

    default VideoSummary getVideoSummary() {
        // A null detail yields null here and in getVideoName, and -1 from getVideoId.
        VideoDetail detail = getDetail();
        return detail != null ? detail.getSummary() : null;
    }

    default String getVideoName() {
        VideoDetail detail = getDetail();
        return detail != null ? detail.getVodName() : null;
    }

    default int getVideoId() {
        VideoDetail detail = getDetail();
        return detail != null ? detail.getVodId() : -1;
    }

    default int getEpisodeIndex() {
        return 0;
    }

    default void setEpisodeIndex(int index) {
    }

    default void setOnEpisodeChangeListener(Function0<Unit> onEpisodeChange) {
    }

    default void setOnLastVideoCompleteListener(Function0<Unit> lastVideoCompleteListener) {
    }
}
