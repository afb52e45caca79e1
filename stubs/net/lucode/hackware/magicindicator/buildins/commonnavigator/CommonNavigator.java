/*
 * Stand-in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator, not on Maven
 * Central): a horizontal row of the adapter's title views (weighted to fill the width in adjust mode,
 * otherwise scrolling and kept centred on the selection) with the adapter's indicator beneath them.
 * The selection follows the page events; notifyDataSetChanged rebuilds titles and indicator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private HorizontalScrollView mScrollView;
    private IPagerIndicator mIndicator;
    private final List<IPagerTitleView> mTitleViews = new ArrayList<>();
    private final List<PositionData> mPositionDataList = new ArrayList<>();
    private int mCurrentIndex;
    private int mScrollPosition;
    private float mScrollOffset;

    public CommonNavigator(Context context) {
        super(context);
    }

    public boolean isAdjustMode() {
        return mAdjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        // Views are built as soon as the adapter is set, unlike the library, which builds them
        // once the navigator is attached to a MagicIndicator.
        init();
    }

    public void notifyDataSetChanged() {
        init();
    }

    private void init() {
        removeAllViews();
        mScrollView = null;
        mIndicator = null;
        mTitleViews.clear();
        mPositionDataList.clear();
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        if (mAdjustMode) {
            addView(content, MATCH, MATCH);
        } else {
            mScrollView = new HorizontalScrollView(context);
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.setFillViewport(true);
            mScrollView.addView(content, new FrameLayout.LayoutParams(WRAP, MATCH));
            addView(mScrollView, MATCH, MATCH);
        }
        FrameLayout indicatorContainer = new FrameLayout(context);
        content.addView(indicatorContainer, MATCH, MATCH);
        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, MATCH, MATCH);

        int count = mAdapter.getCount();
        mCurrentIndex = Math.max(0, Math.min(mCurrentIndex, count - 1));
        mScrollPosition = mCurrentIndex;
        mScrollOffset = 0;
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = mAdapter.getTitleView(context, i);
            LinearLayout.LayoutParams lp = mAdjustMode
                    ? new LinearLayout.LayoutParams(0, MATCH, mAdapter.getTitleWeight(context, i))
                    : new LinearLayout.LayoutParams(WRAP, MATCH);
            titleContainer.addView((View) titleView, lp);
            mTitleViews.add(titleView);
        }
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator != null) {
            indicatorContainer.addView((View) mIndicator, MATCH, MATCH);
        }
        updateSelection();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mPositionDataList.clear();
        for (IPagerTitleView titleView : mTitleViews) {
            View v = (View) titleView;
            // Only the title view's outer bounds are recorded here, while the library also records
            // content bounds taken from titles that can measure their content.
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            mPositionDataList.add(data);
        }
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositionDataList);
            mIndicator.onPageScrolled(mScrollPosition, mScrollOffset, 0);
        }
        scrollToPosition();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        boolean leftToRight = position + positionOffset >= mScrollPosition + mScrollOffset;
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        int count = mTitleViews.size();
        if (position < count) {
            mTitleViews.get(position).onLeave(position, count, positionOffset, leftToRight);
        }
        if (position + 1 < count) {
            mTitleViews.get(position + 1).onEnter(position + 1, count, positionOffset, leftToRight);
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToPosition();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        updateSelection();
    }

    private void updateSelection() {
        int count = mTitleViews.size();
        for (int i = 0; i < count; i++) {
            if (i == mCurrentIndex) {
                mTitleViews.get(i).onSelected(i, count);
            } else {
                mTitleViews.get(i).onDeselected(i, count);
            }
        }
    }

    /** Keeps the scroll position's title centred when the row scrolls. */
    private void scrollToPosition() {
        if (mScrollView == null || mPositionDataList.isEmpty()) {
            return;
        }
        int last = mPositionDataList.size() - 1;
        PositionData current = mPositionDataList.get(Math.min(mScrollPosition, last));
        PositionData next = mPositionDataList.get(Math.min(mScrollPosition + 1, last));
        float center = current.horizontalCenter()
                + (next.horizontalCenter() - current.horizontalCenter()) * mScrollOffset;
        mScrollView.scrollTo((int) (center - getWidth() / 2f), 0);
    }
}
