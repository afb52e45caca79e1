/*
 * Extends Message with a video parsed lazily from the "newExtra" JSON element. On first use,
 * getVideo converts that element into the private ExtraData holder and caches the result in a
 * transient field. A shared EMPTY Video marks "parsed, no video", so later calls return null
 * without parsing again. Video maps the JSON video fields onto the ISimpleVideo interface.
 */
package com.lanlatra.video.modules.user.bean;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.lanlatra.basic.util.GsonUtil;
import com.lanlatra.bean2.ISimpleVideo;

public class MessageDetail extends Message {


    private transient Video video;

    @SerializedName("newExtra")
    protected JsonElement extra;

    public Video getVideo() {
        if (video != null) {
            if (video == Video.EMPTY) {
                return null;
            } else {
                return video;
            }
        }
        // When extra is null, Gson returns null, the cache stays empty, and each later call tries
        // the parse again.
        ExtraData extraData = GsonUtil.getGson().fromJson(extra, ExtraData.class);
        if (extraData != null) {
            video = extraData.video;
            if (video == null) {
                // marks a parsed message without video so it is not parsed again
                video = Video.EMPTY;
                return null;
            }
            return video;
        }
        return null;
    }

    public static class Video implements ISimpleVideo {
        private int id;

        /**
         * Accepts either the "vodActor" or the "actorName" key for the actor text.
         */
        @SerializedName(alternate = {"actorName"}, value = "vodActor")
        private String actorName;

        private String vodArea;

        private String lastName;

        private float vodDoubanScore;

        private int vodIsend;

        private String vodName;

        private int vodTotal;

        private int vodSerial;

        private String typeName;

        private String vodPic;

        private String vodYear;

        /**
         * An identity marker compared with ==; its fields keep their defaults, and getVideo never
         * returns it to callers.
         */
        private static final Video EMPTY = new Video();

        public String getActorName() {
            return actorName;
        }

        @Override
        public String getClassName() {
            return getTypeName();
        }

        @Override
        public String getVodYear() {
            return vodYear;
        }

        public int getId() {
            return id;
        }

        public float getVodDoubanScore() {
            return vodDoubanScore;
        }

        public String getVodName() {
            return vodName;
        }

        @Override
        public String getTypeName() {
            return typeName;
        }

        public String getVodPic() {
            return vodPic;
        }

        @Override
        public int getSerialCount() {
            return vodTotal;
        }

        @Override
        public String getVodArea() {
            return vodArea;
        }

        @Nullable
        @Override
        public String getLastName() {
            return lastName;
        }

        @Override
        public int getVodSerial() {
            return vodSerial;
        }

        @Override
        public boolean isEnd() {
            // Only the value 1 counts as finished; 0 or any other number means not ended.
            return vodIsend == 1;
        }
    }

    private static class ExtraData {
        private Video video;
    }
}
