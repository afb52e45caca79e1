/*
 * Stand-in for AppUpdate's download listener (io.github.azhon:appupdate is not on Maven Central):
 * the progress of an APK download.
 */
package com.azhon.appupdate.listener;

import java.io.File;

public interface OnDownloadListener {
    void start();

    void downloading(int max, int progress);

    void done(File apk);

    void cancel();

    void error(Exception e);
}
