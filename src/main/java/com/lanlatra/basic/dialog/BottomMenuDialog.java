package com.lanlatra.basic.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.lanlatra.basic.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 底部菜单：每个菜单项一行文字，底部一个"取消"。
 * 内容布局可替换，但要有 ll_bottom_menu_items 容器和 tv_bottom_menu_cancel 按钮。
 */
public class BottomMenuDialog extends BaseDialog {
    private final LinearLayout itemContainer;
    private Function2<View, Item, Unit> onItemClickListener;

    public BottomMenuDialog(Context context) {
        this(context, 0, R.layout.dialog_bottom_menu);
    }

    public BottomMenuDialog(Context context, int themeResId, @LayoutRes int layoutId) {
        super(context, themeResId);
        setContentView(layoutId);
        itemContainer = findViewById(R.id.ll_bottom_menu_items);
        findViewById(R.id.tv_bottom_menu_cancel).setOnClickListener(v -> dismiss());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void addItem(Item item) {
        Context context = getContext();
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        if (item.textRes != 0) {
            view.setText(item.textRes);
        } else {
            view.setText(item.text);
        }
        if (item.textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.textSize);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        if (item.textColor != 0) {
            view.setTextColor(item.textColor);
        } else {
            view.setTextColor(ContextCompat.getColor(context, item.textColorRes != 0 ? item.textColorRes : R.color.colorMenuItemText));
        }
        if (item.id != 0) {
            view.setId(item.id);
        }
        if (item.clickable) {
            view.setOnClickListener(v -> {
                if (item.onClickListener != null) {
                    item.onClickListener.onClick(v);
                }
                if (onItemClickListener != null) {
                    onItemClickListener.invoke(v, item);
                }
            });
        } else {
            view.setClickable(false);
        }
        itemContainer.addView(view);
    }

    public Function2<View, Item, Unit> getOnItemClickListener() {
        return onItemClickListener;
    }

    /** 任一可点击的菜单项被点击时回调（在菜单项自己的监听之后） */
    public void setOnItemClickListener(Function2<View, Item, Unit> listener) {
        this.onItemClickListener = listener;
    }

    /** 菜单项 */
    public static class Item {
        private int id;
        private CharSequence text;
        @StringRes
        private int textRes;
        private int textColor;
        private int textColorRes;
        private float textSize;
        private boolean clickable = true;
        private View.OnClickListener onClickListener;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text;
            this.textRes = 0;
        }

        public void setText(@StringRes int textRes) {
            this.textRes = textRes;
        }

        /** 文字颜色值，0 表示未设置 */
        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setTextColorRes(int textColorRes) {
            this.textColorRes = textColorRes;
        }

        /** 文字大小（px），0 表示默认 16sp */
        public float getTextSize() {
            return textSize;
        }

        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }

        /** 不可点击的菜单项用作标题行 */
        public boolean isClickable() {
            return clickable;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
