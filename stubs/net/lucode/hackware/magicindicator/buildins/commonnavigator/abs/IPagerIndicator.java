/*
 * Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator, not on Maven
 * Central): the indicator of CommonNavigator, given the titles' bounds and the scroll position.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPositionDataProvide(List<PositionData> dataList);
}
