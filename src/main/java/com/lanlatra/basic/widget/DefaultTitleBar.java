/*
 * A 48dp-high bar with a square back button pinned to the start edge and a single-line title
 * centred across the whole width. Clicking the button looks up the hosting Activity from the
 * context and calls its onBackPressed. getTitle and setTitle read and write the title text, and
 * getBackView exposes the button so callers can restyle it or replace its click listener.
 */
package com.lanlatra.basic.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanlatra.basic.R;
import com.lanlatra.basic.util.ActivityUtils;

/**
 * 默认标题栏：左侧返回按钮（点击返回上一页），中间标题。
 */
public class DefaultTitleBar extends FrameLayout {
    private final ImageView backView;
    private final TextView titleView;

    public DefaultTitleBar(Context context) {
        this(context, null);
    }

    public DefaultTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 48dp converted to pixels for this display; the value sets both the bar's minimum height
        // and the back button's width and height.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(size);

        backView = new ImageView(context);
        backView.setId(R.id.iv_title_bar_back);
        backView.setImageResource(R.drawable.ic_title_bar_back);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        backView.setOnClickListener(v -> ActivityUtils.getActivityByContext(getContext(), Activity.class).onBackPressed());
        addView(backView, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setId(R.id.tv_title_bar_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // The color is read through the context theme, so themed color resources resolve against
        // it.
        titleView.setTextColor(getResources().getColor(R.color.colorDialogText, context.getTheme()));
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ImageView getBackView() {
        return backView;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
