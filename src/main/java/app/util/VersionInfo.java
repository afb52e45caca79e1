/*
 * Returns fixed version strings and keeps a build timestamp in preferences, loaded once into a
 * cached version code when the class loads.
 */
package app.util;

import app.core.App2;

public class VersionInfo {

    private static long cachedVersionCode = -1;

    private VersionInfo() {
    }

    public static long getVersionCode() {
        if (cachedVersionCode == -1) {
            App2.Preferences prefs = App2.getInstance().getPreferences("p2p_config");
            synchronized (VersionInfo.class) {
                cachedVersionCode = prefs.getLong("build_versioncode", 0);
            }
            long buildTimestamp = getBuildTimestamp();
            // The cache keeps the previously stored value, so the call that sees a new build
            // timestamp returns the older value, or 0 if none was stored.
            if (cachedVersionCode != buildTimestamp) {
                prefs.edit().putLong("build_versioncode", buildTimestamp).commit();
            }
        }
        return cachedVersionCode;
    }

    static {
        getVersionCode();
    }

    public static String userAgent(String name) {
        return "okhttp/p2p-" + getVersion() + "/" + name;
    }

    public static String getVersionTag() {
        return getVersion() + "-2022-03-01";
    }

    public static long getBuildTimestamp() {
        return 1646126249436L;
    }

    public static String getVersion() {
        return "1.3";
    }

}
