/*
 * Stand-in for AppUpdate's download manager (io.github.azhon:appupdate is not on Maven Central):
 * downloads the APK over HTTP into the app's files directory and reports start, progress, the
 * finished file or the error to the configured listener on the main thread; with notifications on,
 * a notification with the small icon shows the progress.
 */
package com.azhon.appupdate.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private static final String CHANNEL_ID = "appUpdate";
    private static final int NOTIFY_ID = 1011;
    private static DownloadManager instance;

    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apkName;
    private String apkUrl;
    private int smallIcon = -1;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private volatile boolean downloading;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    /** Starts the download unless one is running; the URL, name and icon must be set. */
    public void download() {
        // Unlike AppUpdate, which also throws when apkName does not end in .apk, this stub accepts
        // any non-empty name.
        if (apkUrl == null || apkUrl.isEmpty() || apkName == null || apkName.isEmpty() || smallIcon == -1) {
            throw new IllegalArgumentException("apkUrl, apkName and smallIcon must be set");
        }
        if (downloading) {
            return;
        }
        downloading = true;
        final String url = apkUrl;
        // The stub saves into the app's internal files directory, where AppUpdate by default
        // downloads into the external cache directory.
        final File file = new File(context.getFilesDir(), apkName);
        final OnDownloadListener listener = configuration.getOnDownloadListener();
        final boolean notify = configuration.isShowNotification();
        mainHandler.post(() -> {
            if (listener != null) listener.start();
        });
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code());
                }
                int max = (int) response.body().contentLength();
                int progress = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        progress += n;
                        final int current = progress;
                        final int total = max > 0 ? max : current;
                        mainHandler.post(() -> {
                            if (listener != null) listener.downloading(total, current);
                            if (notify) notifyProgress(total, current);
                        });
                    }
                }
                mainHandler.post(() -> {
                    downloading = false;
                    if (notify) notifyProgress(1, 1);
                    // The stub only hands the file to the listener; AppUpdate by default also
                    // opens the install screen for the downloaded APK.
                    if (listener != null) listener.done(file);
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    downloading = false;
                    if (listener != null) listener.error(e);
                });
            }
        }).start();
    }

    private void notifyProgress(int max, int progress) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用更新", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFY_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(apkName)
                .setProgress(max, progress, false)
                .setOngoing(progress < max)
                .build());
    }
}
