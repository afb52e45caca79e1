/*
 * Presents a downloaded Task as an IVideoDetail so the player can play it as a local video. Its
 * single line and single episode are built lazily from the task's download URI. An optional
 * VideoDetail, set after construction, takes precedence for the name, id, summary and like state;
 * without it the name and id fall back to the URI info. Episode switching and the completion
 * listeners are empty, and the episode index always reads 0.
 */
package com.lanlatra.video.modules.player.bean2;

import com.lanlatra.bean2.IVideoDetail;
import com.lanlatra.bean2.VideoDetail;
import com.lanlatra.bean2.VideoEpisode;
import com.lanlatra.bean2.VideoLine;
import com.lanlatra.video.download.DownloadUri;
import com.lanlatra.video.download.NormalVideoDownloadUri;
import com.lanlatra.video.download.Task;

import com.lanlatra.basic.util.ListUtil;
import com.lanlatra.bean2.VideoSummary;

import kotlin.Unit;

import java.util.Collections;
import java.util.List;

public class TaskVideoDetail implements IVideoDetail {

    private Task task;
    /**
     * Stays null until setDetail is called, and every getter that reads it checks for null first.
     */
    private VideoDetail detail;
    /**
     * Transient, so serialization skips it and getLines rebuilds it on first use.
     */
    private transient List<VideoLine> lines;

    public TaskVideoDetail(Task task) {
        this.task = task;
    }


    @Override
    public List<VideoLine> getLines() {
        // The list is built once and cached; when the URI is not a NormalVideoDownloadUri it stays
        // null, and each later call tries again.
        if (lines == null) {
            DownloadUri uri = task.getDownloadUri();
            if (uri instanceof NormalVideoDownloadUri) {
                NormalVideoDownloadUri.VideoInfo info = ((NormalVideoDownloadUri) uri).getInfo();
                VideoLine videoLine = new VideoLine();
                // The local path is handed to the super constructor, but TaskVideoEpisode.getUrl
                // returns the remote URL instead.
                videoLine.setEpisodes(Collections.singletonList(new TaskVideoEpisode(info.getEpisodeName(), uri.getLocalPath(), task.getDownloadUri().getRemoteUrl(), info.getIndex())));
                this.lines = Collections.singletonList(videoLine);

            }
        }

        return lines;
    }

    @Override
    public List<String> getLineNames() {
        // The names come from getLines(), which can be null when the URI is not a
        // NormalVideoDownloadUri.
        return ListUtil.getServers(getLines());
    }


    public String getEpisodeName() {
        // The cast is unchecked, so this requires the task's URI info to be a
        // NormalVideoDownloadUri.VideoInfo.
        return ((NormalVideoDownloadUri.VideoInfo) task.getDownloadUri().getInfo()).getEpisodeName();
    }

    public void setDetail(VideoDetail detail) {
        this.detail = detail;
    }

    @Override
    public void destroy() {

    }

    @Override
    public List<VideoLine> getAllLines() {
        return getLines();
    }

    @Override
    public boolean isLocalVideo() {
        return true;
    }


    /**
     * A single-episode entry that keeps the remote URL alongside the local path given to
     * VideoEpisode.
     */
    public static class TaskVideoEpisode extends VideoEpisode {

        private String remoteUrl;

        public TaskVideoEpisode(String title, String url, String remoteUrl, int index) {
            super(title, url);
            this.remoteUrl = remoteUrl;
            setIndex(index);
        }

        @Override
        public String getUrl() {
            // Returns the remote URL, not the local path that was passed to super.
            return remoteUrl;
        }
    }

    @Override
    public VideoSummary getVideoSummary() {
        return detail != null ? detail.getSummary() : null;
    }

    @Override
    public String getVideoName() {
        // Prefers the fetched detail, then the download info, and returns null when neither is
        // available.
        if (detail != null) {
            return detail.getName();
        }
        DownloadUri uri = task.getDownloadUri();
        if (uri instanceof NormalVideoDownloadUri) {
            return ((NormalVideoDownloadUri.VideoInfo) uri.getInfo()).getVideoName();
        }
        return null;
    }

    @Override
    public int getVideoId() {
        if (detail != null) {
            return detail.getVodId();
        }
        DownloadUri uri = task.getDownloadUri();
        if (uri instanceof NormalVideoDownloadUri) {
            return ((NormalVideoDownloadUri.VideoInfo) uri.getInfo()).getVideoId();
        }
        // -1 signals that the id is unknown, with no detail and no NormalVideoDownloadUri.
        return -1;
    }

    @Override
    public void setOnLastVideoCompleteListener(kotlin.jvm.functions.Function0<Unit> lastVideoCompleteListener) {

    }

    @Override
    public void setOnEpisodeChangeListener(kotlin.jvm.functions.Function0<Unit> onEpisodeChange) {

    }

    @Override
    public boolean isVideoLiked() {
        // A video counts as liked only when a detail is present and its like object is non-null.
        return detail != null && detail.getVideoLike() != null;
    }

    @Override
    public int getEpisodeIndex() {
        // Always 0, matching the single episode that getLines builds.
        return 0;
    }

    @Override
    public void setEpisodeIndex(int index) {

    }

    @Override
    public VideoDetail getVideoDetail() {
        return detail;
    }


}
