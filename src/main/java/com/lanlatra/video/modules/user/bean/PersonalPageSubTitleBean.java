/*
 * Describes one profile tab that cannot be changed: its type code, its display title and whether
 * it uses the custom style, all three set by the constructor.
 */
package com.lanlatra.video.modules.user.bean;

/**
 * 个人主页的一个标签：type 0 动态、1 追剧、2 收藏、3 片单；isCustomStyle 为自己主页上对他人隐藏的标签。
 */
public class PersonalPageSubTitleBean {
    private final int type;
    private final String title;
    private final boolean isCustomStyle;

    public PersonalPageSubTitleBean(int type, String title, boolean isCustomStyle) {
        this.type = type;
        this.title = title;
        this.isCustomStyle = isCustomStyle;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCustomStyle() {
        return isCustomStyle;
    }
}
