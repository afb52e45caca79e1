/*
 * Stand-in for MagicIndicator's IPagerTitleView (net.lucode.hackware.magicindicator, not on Maven
 * Central): a title view of CommonNavigator, told of selection and of the scroll between pages.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** leavePercent: 0 = still selected, 1 = left entirely */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** enterPercent: 0 = not selected, 1 = selected entirely */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
