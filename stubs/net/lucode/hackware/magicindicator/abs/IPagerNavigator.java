/*
 * Stand-in for MagicIndicator's IPagerNavigator (net.lucode.hackware.magicindicator, not on Maven
 * Central): what a MagicIndicator shows and passes the page events to.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
