/*
 * Models the full detail of one video, parsed from JSON and written to and read from an Android
 * Parcel on top of what SimpleVideo holds. The first getLines call prepares vodPlayUrl once,
 * stamping the current serial on each line and naming it from getPlayServers. The transient
 * currentLine then selects one line, and getCurrentLines, getVodSerial, getLastName and
 * getSerialCount all read through that choice. setCurrentLine notifies listeners held in
 * mListeners until destroy clears them. History, like, top info, watch info and the summary are
 * never parceled; each is either set from outside or created on first use.
 */
package com.lanlatra.bean2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.JsonAdapter;
import com.lanlatra.gsonadapter.VideoEpisodeTypeAdapter;
import com.lanlatra.gsonadapter.VideoServerTypeAdapter;

import com.lanlatra.basic.util.ListUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoDetail extends SimpleVideo implements IVideoDetail, IVideoSummary, Parcelable {

    private int vodLockedSerial;
    private int vodLockedSerialRand;

    private List<Role> videoRoles;

    private String vodUpdateTip;
    /**
     * Not written to the Parcel; getSummary builds it on first use.
     */
    private transient VideoSummary summary;

    private int cacheScore;

    public int getCacheScore() {
        return cacheScore;
    }


    public int getVodLockedSerial() {
        return vodLockedSerial;
    }

    public List<Role> getVideoRoles() {
        return videoRoles;
    }

    /**
     * Builds the summary once and caches it; because VideoSummary reads every value back from this
     * object, later changes to this detail show through the cached summary without rebuilding it.
     */
    public VideoSummary getSummary() {
        if (summary == null) {
            summary = new VideoSummary(this);
        }
        return summary;
    }


    /**
     * 视频分组
     */
    private List<ColumnsBean> columns;


    /**
     * category
     */
    private int typeId;

    private String typeName1;

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName1() {
        return typeName1;
    }

    private String upmanPic;

    public String getUpmanPic() {
        return upmanPic;
    }

    /**
     * Not parceled, so it stays null until setVideoHistory is called, and that includes a copy
     * rebuilt from a Parcel.
     */
    private transient VideoHistory videoHistory;


    /**
     * Same lifecycle as videoHistory; hasVideoLike reports whether it has been set.
     */
    private transient VideoLike videoLike;

    public VideoHistory getVideoHistory() {
        return videoHistory;
    }

    public VideoLike getVideoLike() {
        return videoLike;
    }


    public List<Role> getRoles() {
        return videoRoles;
    }

    private transient VideoTopResult videoTop;

    /**
     * 置顶信息
     *
     * @return topResult
     */
    public VideoTopResult getVideoTop() {
        // Never returns null: a missing or cleared value is replaced with an empty VideoTopResult
        // that is kept for later calls.
        if (videoTop == null) {
            videoTop = new VideoTopResult();
        }
        return videoTop;
    }

    public String getVodBlurb() {
        return vodBlurb;
    }

    public String getVodPic() {
        return vodPic;
    }


    public String getVodUpdateTip() {
        return vodUpdateTip;
    }

    private transient VideoWatchInfo watchInfo;

    public VideoWatchInfo getWatchInfo() {
        // Same lazy pattern as getVideoTop, so callers can write into the returned object without
        // a null check; setWatchInfo(null) just makes the next call create a fresh one.
        if (watchInfo == null) {
            watchInfo = new VideoWatchInfo();
        }
        return watchInfo;
    }

    /**
     * Index into getLines() of the line currently chosen; it is not parceled, so it starts at 0
     * after parsing or unparceling.
     */
    private transient int currentLine;

    @Override
    public List<VideoLine> getCurrentLines() {
        // Calling getLines here also runs its one-time line preparation.
        List<VideoLine> videoLines = getLines();
        if (videoLines == null || videoLines.isEmpty()) {
            return null;
        }
        if (videoLines.size() <= currentLine) {
            currentLine = 0;
        }
        // The result holds at most this one line and, being a singleton list, cannot be modified
        // by the caller.
        return Collections.singletonList(videoLines.get(currentLine));
    }

    /**
     * url是否处理过
     */
    private transient boolean mHandleUrl = false;

    @Override
    public List<VideoLine> getLines() {
        // Preparation runs once per instance; the flag is set only inside the non-empty branch, so
        // while vodPlayUrl is null or empty every call tries again.
        if (!mHandleUrl) {
            if (vodPlayUrl != null && vodPlayUrl.size() > 0) {
                // Each line receives the serial current at this first preparation; because the
                // flag stops later passes, a later change to the play serial is not copied into
                // the lines here.
                for (VideoLine videoLine : vodPlayUrl) {
                    videoLine.setCurrentSerial(getCurrentSerial());
                }
                ListUtil.initLines(vodPlayUrl);
                // 线路名称取自 vodPlayServer（缺少时为“线路N”）
                List<String> servers = getPlayServers();
                for (VideoLine videoLine : vodPlayUrl) {
                    // The lookup uses each line's own getIndex() rather than its loop position, so
                    // it relies on that index lying inside the server list returned just above.
                    videoLine.setName(servers.get(videoLine.getIndex()));
                }
                mHandleUrl = true;
            }
        }
        return vodPlayUrl;
    }

    /**
     * True only for the value 1; the default 0 and any other number read as false.
     */
    public boolean isLockedSerialRand() {
        return vodLockedSerialRand == 1;
    }

    @Override
    public List<String> getPlayServers() {
        // The server list is replaced with one derived from vodPlayUrl when it is missing or its
        // size differs from the number of lines, e.g. three lines with two server names triggers a
        // rebuild; the result is stored back so the check passes on later calls. With vodPlayUrl
        // null, a non-null server list is returned unchanged.
        if (vodPlayServer == null || (vodPlayUrl != null && vodPlayServer.size() != vodPlayUrl.size())) {
            vodPlayServer = ListUtil.getServers(vodPlayUrl);
        }
        return vodPlayServer;
    }

    // 是否可以下载
    private transient boolean canDownload;

    /**
     * Backed by a flag that is not parceled, so it reads false until setCanDownload is called on
     * this instance.
     */
    public boolean isCanDownload() {
        return canDownload;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    /**
     * Fields named after the server's JSON keys; many have no accessor here and only travel
     * through writeToParcel and the Parcel constructor, which must handle them in the same order.
     */
    private int sourceId;
    private int typeId1;
    private int groupId;
    private String vodSub;
    private String vodEn;
    private int vodStatus;
    private String vodLetter;
    private String vodColor;
    private String vodTag;
    private String vodPic;
    private String vodPicSlide;
    private String vodOuterChain;
    private String vodOcPicSlide;
    private String vodDirector;
    private String vodWriter;
    private String vodBehind;
    private String vodBlurb;
    private String vodRemarks;
    private String vodPubdate;
    private String vodTv;
    private String vodWeekday;
    private String vodLang;
    private String vodVersion;
    private String vodState;
    private String vodAuthor;
    private String vodJumpurl;
    private String vodTpl;
    private String vodTplPlay;
    private String vodTplDown;
    private int vodLock;
    private int vodLevel;
    private int vodCopyright;
    private int vodPoints;
    private int vodPointsPlay;
    private int vodPointsDown;
    private int vodHitsDay;
    private int vodHitsWeek;
    private int vodHitsMonth;
    private String vodDuration;
    private int vodUp;
    private int vodDown;
    private int vodScoreAll;
    private int vodScoreNum;
    private int vodTime;
    private int vodTimeAdd;
    private int vodTimeHits;
    private int vodTimeMake;
    private int vodTrysee;
    private String vodReurl;
    private String vodRelVod;
    private String vodRelArt;
    private String vodPwd;
    private String vodPwdUrl;
    private String vodPwdPlay;
    private String vodPwdPlayUrl;
    private String vodPwdDown;
    private String vodPwdDownUrl;
    private String vodContent;
    /**
     * Both string lists are read through a custom Gson adapter instead of default list parsing.
     */
    @JsonAdapter(VideoServerTypeAdapter.class)
    private List<String> vodPlayFrom;
    /**
     * Server names matched to play lines by index; getPlayServers may overwrite it with a derived
     * list.
     */
    @JsonAdapter(VideoServerTypeAdapter.class)
    private List<String> vodPlayServer;
    private String vodPlayNote;
    /**
     * The play lines, read through a custom adapter; getLines changes these objects in place on
     * first access, so the parsed list is also the prepared one.
     */
    @JsonAdapter(VideoEpisodeTypeAdapter.class)
    private List<VideoLine> vodPlayUrl;
    private String vodTrailerServer;
    private String vodTrailerUrl;
    private String vodTrailerFrom;
    private String vodDownFrom;
    private String vodDownServer;
    private String vodDownServerGroup;
    private String vodDownNote;
    private String vodDownUrl;
    private int vodPlot;
    private String vodPlotName;
    private String vodPlotDetail;
    private int showStatus;
    private String createBy;
    private String updateBy;
    private int sStatus;
    private int isRecommend;
    private String dataScope;
    private String params;
    private String typeNames;
    private String videoRoleIds;
    private String videoRoleNames;
    private String videoRoleName;
    private String actorName;


    @Override
    public String getVodYear() {
        // vodYear and vodArea are not declared in this class, so they come from the superclass;
        // this class only exposes and sets them.
        return vodYear;
    }


    @Override
    public boolean isVipOnly() {
        // Always false for a detail, whatever the parsed fields contain.
        return false;
    }

    /**
     * Callbacks fired by setCurrentLine; null until the first addListener, and not parceled, so a
     * rebuilt copy starts with none.
     */
    private transient List<Function0<Unit>> mListeners;

    /**
     * Leaves every field at its default; VideoSummary's Parcel constructor uses it to build a bare
     * detail.
     */
    public VideoDetail() {
    }

    public void setVideoHistory(VideoHistory videoHistory) {
        this.videoHistory = videoHistory;
    }

    @Override
    public void destroy() {
        // Clears the callbacks but keeps the list, so listeners added after destroy are still
        // invoked.
        if (mListeners != null) {
            mListeners.clear();
        }
    }

    public void setVideoLike(VideoLike videoLike) {
        this.videoLike = videoLike;
    }

    public void setVideoRoles(List<Role> videoRoles) {
        this.videoRoles = videoRoles;
    }

    public void setVideoTop(VideoTopResult videoTop) {
        this.videoTop = videoTop;
    }

    public void setVodArea(String vodArea) {
        this.vodArea = vodArea;
    }

    @Override
    public int getCurrentLine() {
        return currentLine;
    }

    @Override
    public void removeListener(Function0<Unit> listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    public void setVodBlurb(String vodBlurb) {
        this.vodBlurb = vodBlurb;
    }

    @Override
    public void setCurrentLine(int currentLine) {
        // Listeners run only when the index actually changes, synchronously and in the order they
        // were added. The value is not range-checked here; an index past the end is corrected
        // later by getCurrentLines. A listener must not add or remove listeners while it runs, or
        // iterating the ArrayList throws ConcurrentModificationException.
        if (currentLine != this.currentLine) {
            this.currentLine = currentLine;
            if (mListeners != null) {
                for (Function0<Unit> listener : mListeners) {
                    listener.invoke();
                }
            }
        }

    }

    public void setVodPic(String vodPic) {
        this.vodPic = vodPic;
    }

    public void setVodYear(String vodYear) {
        this.vodYear = vodYear;
    }

    @Override
    public String getVodDirector() {
        return vodDirector;
    }

    public void setWatchInfo(VideoWatchInfo watchInfo) {
        this.watchInfo = watchInfo;
    }

    @Override
    public int getSerialCount() {
        // For a finished video the total is the episode count of the selected line, via
        // getVodSerial; e.g. an ended series whose current line has 24 episodes reports 24.
        // Otherwise the superclass decides.
        if (isEnd()) {
            return getVodSerial();
        }
        return super.getSerialCount();
    }

    @Override
    public int getCurrentSerial() {
        // The serial comes from the inherited play serial; getLines copies it onto each line
        // during its first preparation.
        return getPlaySerial();
    }

    @Override
    public boolean hasVideoLike() {
        // Only reports whether setVideoLike has been given a non-null value; the like itself is
        // never parceled.
        return videoLike != null;
    }

    /**
     * Nested JSON shape for the columns list; it has no accessors and the columns field is not
     * parceled.
     */
    public static class ColumnsBean {

        private int id;
        private String name;
        private String introduce;
        private String params;
        private int sort;
        private int status;
        private String dataScope;
        private String createBy;
        private String updateBy;
        private String createdAt;
        private String updatedAt;
        private Object deletedAt;

    }

    @Override
    public void addListener(Function0<Unit> listener) {
        // The list is created on first use, and the same listener can be added more than once, in
        // which case it fires once per entry.
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
    }

    @Override
    public String getVodArea() {
        return vodArea;
    }

    @Nullable
    @Override
    public String getLastName() {
        // getCurrentLines returns at most the selected line, so taking the last element picks that
        // line and then its final episode; with no lines, or a line without episodes, the
        // superclass value is used.
        List<VideoLine> lines = getCurrentLines();
        if (lines != null && !lines.isEmpty()) {
            List<VideoEpisode> episodes = lines.get(lines.size() - 1).getEpisodes();
            if (episodes != null && !episodes.isEmpty()) {
                return episodes.get(episodes.size() - 1).getTitle();
            }
        }
        return super.getLastName();
    }

    @Override
    public int getVodSerial() {
        List<VideoLine> lines = getCurrentLines();
        // Because getCurrentLines yields either null or a one-element list, the count is the
        // selected line's episode count, e.g. 30 for a line of 30 episodes; only when there are no
        // play lines does the superclass value apply.
        return (lines != null && lines.size() == 1) ? lines.get(0).getEpisodeCount() : super.getVodSerial();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.sourceId);
        dest.writeInt(this.typeId);
        dest.writeInt(this.typeId1);
        dest.writeString(this.typeName1);
        dest.writeInt(this.groupId);
        dest.writeString(this.upmanPic);
        dest.writeString(this.vodSub);
        dest.writeString(this.vodEn);
        dest.writeInt(this.vodStatus);
        dest.writeString(this.vodLetter);
        dest.writeString(this.vodColor);
        dest.writeString(this.vodTag);
        dest.writeString(this.vodPic);
        dest.writeString(this.vodPicSlide);
        dest.writeString(this.vodOuterChain);
        dest.writeString(this.vodOcPicSlide);
        dest.writeString(this.vodDirector);
        dest.writeString(this.vodWriter);
        dest.writeString(this.vodBehind);
        dest.writeString(this.vodBlurb);
        dest.writeString(this.vodRemarks);
        dest.writeString(this.vodPubdate);
        dest.writeString(this.vodTv);
        dest.writeString(this.vodWeekday);
        dest.writeString(this.vodLang);
        dest.writeString(this.vodVersion);
        dest.writeString(this.vodState);
        dest.writeString(this.vodAuthor);
        dest.writeString(this.vodJumpurl);
        dest.writeString(this.vodTpl);
        dest.writeString(this.vodTplPlay);
        dest.writeString(this.vodTplDown);
        dest.writeInt(this.vodLock);
        dest.writeInt(this.vodLevel);
        dest.writeInt(this.vodCopyright);
        dest.writeInt(this.vodPoints);
        dest.writeInt(this.vodPointsPlay);
        dest.writeInt(this.vodPointsDown);
        dest.writeInt(this.vodHitsDay);
        dest.writeInt(this.vodHitsWeek);
        dest.writeInt(this.vodHitsMonth);
        dest.writeString(this.vodDuration);
        dest.writeInt(this.vodUp);
        dest.writeInt(this.vodDown);
        dest.writeInt(this.vodScoreAll);
        dest.writeInt(this.vodScoreNum);
        dest.writeInt(this.vodTime);
        dest.writeInt(this.vodTimeAdd);
        dest.writeInt(this.vodTimeHits);
        dest.writeInt(this.vodTimeMake);
        dest.writeInt(this.vodTrysee);
        dest.writeString(this.vodReurl);
        dest.writeString(this.vodRelVod);
        dest.writeString(this.vodRelArt);
        dest.writeString(this.vodPwd);
        dest.writeString(this.vodPwdUrl);
        dest.writeString(this.vodPwdPlay);
        dest.writeString(this.vodPwdPlayUrl);
        dest.writeString(this.vodPwdDown);
        dest.writeString(this.vodPwdDownUrl);
        dest.writeString(this.vodContent);
        dest.writeStringList(this.vodPlayFrom);
        dest.writeStringList(this.vodPlayServer);
        dest.writeString(this.vodPlayNote);
        dest.writeTypedList(this.vodPlayUrl);
        dest.writeString(this.vodTrailerServer);
        dest.writeString(this.vodTrailerUrl);
        dest.writeString(this.vodTrailerFrom);
        dest.writeString(this.vodDownFrom);
        dest.writeString(this.vodDownServer);
        dest.writeString(this.vodDownServerGroup);
        dest.writeString(this.vodDownNote);
        dest.writeString(this.vodDownUrl);
        dest.writeInt(this.vodPlot);
        dest.writeString(this.vodPlotName);
        dest.writeString(this.vodPlotDetail);
        dest.writeInt(this.showStatus);
        dest.writeString(this.createBy);
        dest.writeString(this.updateBy);
        dest.writeInt(this.sStatus);
        dest.writeInt(this.isRecommend);
        dest.writeString(this.dataScope);
        dest.writeString(this.params);
        dest.writeString(this.typeNames);
        dest.writeString(this.videoRoleIds);
        dest.writeString(this.videoRoleNames);
        dest.writeString(this.videoRoleName);
        dest.writeString(this.actorName);
        dest.writeTypedList(this.videoRoles);
        dest.writeString(this.vodUpdateTip);
        dest.writeInt(this.cacheScore);
    }

    protected VideoDetail(Parcel in) {
        // Reads back in the exact order writeToParcel wrote; a field added to one method must be
        // added at the same position in the other.
        super(in);
        this.sourceId = in.readInt();
        this.typeId = in.readInt();
        this.typeId1 = in.readInt();
        this.typeName1 = in.readString();
        this.groupId = in.readInt();
        this.upmanPic = in.readString();
        this.vodSub = in.readString();
        this.vodEn = in.readString();
        this.vodStatus = in.readInt();
        this.vodLetter = in.readString();
        this.vodColor = in.readString();
        this.vodTag = in.readString();
        this.vodPic = in.readString();
        this.vodPicSlide = in.readString();
        this.vodOuterChain = in.readString();
        this.vodOcPicSlide = in.readString();
        this.vodDirector = in.readString();
        this.vodWriter = in.readString();
        this.vodBehind = in.readString();
        this.vodBlurb = in.readString();
        this.vodRemarks = in.readString();
        this.vodPubdate = in.readString();
        this.vodTv = in.readString();
        this.vodWeekday = in.readString();
        this.vodLang = in.readString();
        this.vodVersion = in.readString();
        this.vodState = in.readString();
        this.vodAuthor = in.readString();
        this.vodJumpurl = in.readString();
        this.vodTpl = in.readString();
        this.vodTplPlay = in.readString();
        this.vodTplDown = in.readString();
        this.vodLock = in.readInt();
        this.vodLevel = in.readInt();
        this.vodCopyright = in.readInt();
        this.vodPoints = in.readInt();
        this.vodPointsPlay = in.readInt();
        this.vodPointsDown = in.readInt();
        this.vodHitsDay = in.readInt();
        this.vodHitsWeek = in.readInt();
        this.vodHitsMonth = in.readInt();
        this.vodDuration = in.readString();
        this.vodUp = in.readInt();
        this.vodDown = in.readInt();
        this.vodScoreAll = in.readInt();
        this.vodScoreNum = in.readInt();
        this.vodTime = in.readInt();
        this.vodTimeAdd = in.readInt();
        this.vodTimeHits = in.readInt();
        this.vodTimeMake = in.readInt();
        this.vodTrysee = in.readInt();
        this.vodReurl = in.readString();
        this.vodRelVod = in.readString();
        this.vodRelArt = in.readString();
        this.vodPwd = in.readString();
        this.vodPwdUrl = in.readString();
        this.vodPwdPlay = in.readString();
        this.vodPwdPlayUrl = in.readString();
        this.vodPwdDown = in.readString();
        this.vodPwdDownUrl = in.readString();
        this.vodContent = in.readString();
        this.vodPlayFrom = in.createStringArrayList();
        this.vodPlayServer = in.createStringArrayList();
        this.vodPlayNote = in.readString();
        // Play lines come back through VideoLine's own parcel code; a list written as null comes
        // back as null.
        this.vodPlayUrl = in.createTypedArrayList(VideoLine.CREATOR);
        this.vodTrailerServer = in.readString();
        this.vodTrailerUrl = in.readString();
        this.vodTrailerFrom = in.readString();
        this.vodDownFrom = in.readString();
        this.vodDownServer = in.readString();
        this.vodDownServerGroup = in.readString();
        this.vodDownNote = in.readString();
        this.vodDownUrl = in.readString();
        this.vodPlot = in.readInt();
        this.vodPlotName = in.readString();
        this.vodPlotDetail = in.readString();
        this.showStatus = in.readInt();
        this.createBy = in.readString();
        this.updateBy = in.readString();
        this.sStatus = in.readInt();
        this.isRecommend = in.readInt();
        this.dataScope = in.readString();
        this.params = in.readString();
        this.typeNames = in.readString();
        this.videoRoleIds = in.readString();
        this.videoRoleNames = in.readString();
        this.videoRoleName = in.readString();
        this.actorName = in.readString();
        this.videoRoles = in.createTypedArrayList(Role.CREATOR);
        this.vodUpdateTip = in.readString();
        this.cacheScore = in.readInt();
    }

    /**
     * Parcelable factory that rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<VideoDetail> CREATOR = new Creator<VideoDetail>() {
        @Override
        public VideoDetail createFromParcel(Parcel source) {
            return new VideoDetail(source);
        }

        @Override
        public VideoDetail[] newArray(int size) {
            return new VideoDetail[size];
        }
    };



    @Override
    public VideoDetail getDetail() {
        return this;
    }
}
