/*
 * Represents one playable episode: its title (read from the JSON key "name"), URL, video id and
 * parse flag, plus alternate URLs attached at runtime with setUrls. getDownloadUrl returns either
 * the single URL or all alternates serialised as a JSON array, cached until the next setUrls.
 * Equality and hashing use title, url and the parse flag together. Only title, url and videoId go
 * into a Parcel, so the parse flag, index and alternates reset on a rebuilt copy.
 */
package com.lanlatra.bean2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanlatra.basic.util.GsonUtil;
import java.util.Objects;

import java.util.List;

public class VideoEpisode implements Parcelable {

    @SerializedName("name")
    private String title;

    private String url;

    private int videoId;
    // 是否解析过
    private int isParse;

    // 下标
    private transient int index;

    /**
     * Set only by setUrls and not parceled; when non-empty it replaces url in getDownloadUrl.
     */
    private transient List<String> otherUrls;

    /**
     * Stored by setUrls with no range check; nothing in this class reads it except its getter.
     */
    private transient int currentUrlIndex;

    public VideoEpisode(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public int getCurrentUrlIndex() {
        return currentUrlIndex;
    }

    private transient String downloadUrl;

    /**
     * Without alternate URLs this is the plain url. Otherwise it is all alternates as a JSON array
     * string, e.g. two entries a and b give ["a","b"]; the string is built once per setUrls call.
     */
    public String getDownloadUrl() {
        if (otherUrls == null || otherUrls.isEmpty()) {
            return url;
        }
        if (downloadUrl != null) {
            return downloadUrl;
        }
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        for (int i = 0; i < otherUrls.size(); i++) {
            jsonArray.add(otherUrls.get(i));
        }
        downloadUrl = GsonUtil.getGson().toJson(jsonArray);
        return downloadUrl;
    }

    public int getIndex() {
        return index;
    }

    public List<String> getOtherUrls() {
        return otherUrls;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        VideoEpisode that = (VideoEpisode) obj;
        // Two episodes with the same title and url but a different parse state are unequal, while
        // index, videoId and alternates do not count; hashCode hashes the same three fields, so
        // equal episodes hash alike.
        return this.isParse == that.isParse && Objects.equals(this.title, that.title) && Objects.equals(this.url, that.url);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, title, isParse);
    }

    /**
     * 不进行预处理
     *
     * @return raw
     */
    public String getRawUrl() {
        return url;
    }

    public int getVideoId() {
        return videoId;
    }

    public boolean isParsed() {
        return isParse == 1;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setUrls(List<String> urls, int index) {
        // The list is kept by reference, and clearing downloadUrl forces getDownloadUrl to rebuild
        // its JSON from the new list.
        this.otherUrls = urls;
        this.currentUrlIndex = index;
        this.downloadUrl = null;
    }

    public void setParse(boolean parsed) {
        // Stores 1 or 2, leaving 0 for an episode whose flag was never set; isParsed counts only 1
        // as parsed.
        this.isParse = parsed ? 1 : 2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor; isParse is not written, so a
        // rebuilt copy of an episode whose flag was set compares unequal to it.
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeInt(this.videoId);
    }

    public VideoEpisode() {
    }

    protected VideoEpisode(android.os.Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
        this.videoId = in.readInt();
    }

    public static final Creator<VideoEpisode> CREATOR = new Creator<VideoEpisode>() {
        @Override
        public VideoEpisode createFromParcel(android.os.Parcel source) {
            return new VideoEpisode(source);
        }

        @Override
        public VideoEpisode[] newArray(int size) {
            return new VideoEpisode[size];
        }
    };
}
