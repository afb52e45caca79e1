/*
 * One square feed item. The same model serves both item types: shared author and like fields,
 * cover, point and vodName for comments, and films for lists. Only likeStatus and likeCount have
 * setters, so a client can change a like locally and adjust the count without fetching again.
 * Fields missing from the response stay at null or 0.
 */
package com.lanlatra.video.modules.index.bean2;

import java.util.List;

/**
 * 广场的一项：type 1 为片单，2 为评论；likeStatus 1 已赞，2 未赞。
 */
public class SquareBean {
    private int id;
    private int type;
    private int userId;
    private String title;
    private String nickname;
    private String headImg;
    /** 评论封面与其尺寸 */
    private String cover;
    /**
     * Holds the cover's pixel size as reported, so a layout can reserve space before the image
     * loads.
     */
    private Point point;
    private String vodName;
    /** 片单里影片的海报 */
    private List<String> films;
    private List<String> labels;
    private int likeStatus;
    private int likeCount;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getCover() {
        return cover;
    }

    public Point getPoint() {
        return point;
    }

    public String getVodName() {
        return vodName;
    }

    public List<String> getFilms() {
        return films;
    }

    public List<String> getLabels() {
        return labels;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    /**
     * Changes only the local copy. Whether the server agrees depends on the like request the
     * caller makes.
     */
    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Has to be adjusted by the caller. Nothing here ties it to likeStatus.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /** 封面图的宽高 */
    public static class Point {
        private int x;
        private int y;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
