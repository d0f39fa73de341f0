/*
 * Downloads an APK to one fixed file in the app's external files folder and opens the system
 * installer for it. start sends the request and reports to whatever downloadListener holds at that
 * moment, so the listener must be set before calling it. show does this itself: it builds a
 * non-cancelable progress dialog, installs a listener that drives the dialog, and then calls
 * start.
 */
package com.xy.common.xysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import com.ys.soul.Soul;

import java.io.File;

/**
 * 下载安装包：start() 开始下载并通过 downloadListener 回报，install() 安装，show() 带进度框下载后安装
 */
public class DownloadDialog2 {

    public DownloadTask.Listener downloadListener;

    private final Context context;

    private final String url;

    private final String title;

    private final String md5;

    private final File file;

    public DownloadDialog2(Context context, String url, String title, String description, String md5) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.md5 = md5;
        // Every download uses the same file name, so each new download overwrites the previous
        // file.
        this.file = new File(context.getExternalFilesDir(null), "xy_download.apk");
    }

    public void start() {
        Soul.loopGet(url).execute(new DownloadTask(file, md5, downloadListener));
    }

    public void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public void show() {
        final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(progressBar)
                .setCancelable(false)
                .create();
        downloadListener = new DownloadTask.Listener() {
            @Override
            public void onProgress(int progress, String currSize, String totalSize) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
                // Runs only after DownloadTask has written the whole file and, when an md5 was
                // given, matched it.
                install();
            }

            @Override
            public void onError(int status, int errorCode) {
                dialog.dismiss();
                // Type 2 is the error style that ToastUtils callers use.
                ToastUtils.show(context, "下载失败", 2);
            }
        };
        dialog.show();
        start();
    }
}
