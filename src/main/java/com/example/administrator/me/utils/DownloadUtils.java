package com.example.administrator.me.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.example.administrator.me.event.PermissionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载并安装新版本: the system DownloadManager fetches the apk; when it is done, it is installed.
 * From Android 8 an app needs leave to install apps: without it, PermissionEvent asks MainActivity to
 * open that settings page, and MainActivity answers with InstallEvent, which calls installAPK again.
 */
public class DownloadUtils {
    private Context context;
    private DownloadManager downloadManager;
    private long downloadId;
    /**
     * true once the install settings page has been asked for, so it is asked for only once.
     */
    private boolean setting;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == downloadId) {
                context.unregisterReceiver(receiver);
                installAPK(id);
            }
        }
    };

    public DownloadUtils(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setSetting(boolean setting) {
        this.setting = setting;
    }

    /**
     * Starts the download into the public Download folder, with the system notification.
     */
    public void downloadAPK(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadId = downloadManager.enqueue(request);
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public long getDownloadId() {
        return downloadId;
    }

    /**
     * Opens the system installer on the downloaded file; nothing happens if the download has no file.
     */
    public void installAPK(long id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            if (!setting) {
                setting = true;
                EventBus.getDefault().post(new PermissionEvent());
            }
            return;
        }
        Uri uri = downloadManager.getUriForDownloadedFile(id);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
