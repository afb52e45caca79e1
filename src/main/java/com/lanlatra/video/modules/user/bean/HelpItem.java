/*
 * Holds one help topic: a title read from the JSON "content" key, an array of answer paragraphs,
 * and transient view state for expanding and folding the entry, which Gson skips. buildContent
 * joins the paragraphs into one CharSequence with a dashed-line span between each pair and caches
 * the result.
 */
package com.lanlatra.video.modules.user.bean;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.lanlatra.basic.text.span.DashedLineSpan;
import com.lanlatra.basic.util.DisplayUtil;
import com.lanlatra.video.modules.user.widget.HelpContentTextView;

public class HelpItem {
    /**
     * 标题
     */
    @SerializedName("content")
    private CharSequence title;

    /**
     * 内容
     */
    private String[] contentList;

    /**
     * 内容类型
     */
    private int handleType;

    private int tagId;

    /**
     * 是不是列表中的最后一个
     */
    public transient boolean last = false;

    public transient int expansionStatus = 0;

    public transient ObjectAnimator animator;

    public transient int foldHeight = -1;

    /**
     * 箭头
     */
    public transient View arrowView;

    public transient HelpContentTextView foldView;

    private transient CharSequence content;

    public CharSequence buildContent(Context context) {
        if (contentList == null || contentList.length == 0) {
            return null;
        }
        // A single paragraph is returned as it is and is not cached, since it needs no separators.
        if (contentList.length == 1) {
            return contentList[0];
        }
        // The cache is filled on the first call with several paragraphs, so later calls ignore the
        // context passed in and keep the first margin.
        if (content != null) {
            return content;
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        int topMargin = DisplayUtil.dpToPx(context, 10.0F);
        for (int i = 0; i < contentList.length; i++) {
            String s = contentList[i];
            stringBuilder.append(s);
            // Separators go only between paragraphs: ["a","b","c"] becomes "a\n*b\n*c", where each
            // "*" carries a DashedLineSpan with a 10 dp top margin.
            if (i < contentList.length - 1) {
                SpannableString spannableString = new SpannableString("*");
                DashedLineSpan dashedLineSpan = new DashedLineSpan(topMargin);
                spannableString.setSpan(dashedLineSpan, 0, spannableString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                stringBuilder.append("\n");
                stringBuilder.append(spannableString);
            }
        }
        return content = stringBuilder;
    }

    public int getHandleType() {
        return handleType;
    }

    public CharSequence getTitle() {
        return title;
    }
}
