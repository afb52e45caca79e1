/*
 * Exposes the screen's density, rotation and size as a Point.
 */
package app.media.display;

import android.graphics.Point;

public interface ScreenInfo {
    float getDensity();

    int getRotation();

    Point getSize();
}
