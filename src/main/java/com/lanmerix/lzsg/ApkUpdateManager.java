/*
 * Downloads an update APK over HTTP into the app cache and hands it to the system installer once
 * its signature matches the running app. Init must run first because it sets the context and
 * target path. downloadApk checks the URL and shows a notice dialog, and that dialog's download
 * button opens a progress dialog and starts a background thread. The thread streams the file and
 * posts DOWN_ messages to mHandler, which updates the progress text, verifies and installs when
 * the download finishes, or reopens the notice dialog on failure.
 */
package com.lanmerix.lzsg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class ApkUpdateManager {
    private static ApkUpdateManager instance = new ApkUpdateManager();
    private Context mContext;
    private Dialog noticeDialog;
    private Dialog downloadDialog;

    private String savePath;
    private String saveFileName;
    private int progress;
    /**
     * "1" makes the notice dialog non-cancelable with only a download button, and "0" adds a later
     * button. Nothing shown changes this value, so retries after a failure stay in the forced
     * mode.
     */
    private String updateFlag = "1";
    /**
     * The UI cancel button writes this flag and the download thread reads it after each chunk.
     * Once it is true, the loop ends without posting DOWN_OVER.
     */
    private boolean interceptFlag = false;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_FAIL = 3;
    private Thread downLoadThread;
    private String apkUrl;
    private int apkSize;
    private TextView mMsg;

    public static ApkUpdateManager getInstance() {
        if (instance == null) {
            instance = new ApkUpdateManager();
        }
        return instance;
    }

    public void Init(Context context) {
        mContext = context;
        // The cache dir plus a separator makes saveFileName <cache>/GameUpdateRelease.apk, so each
        // download overwrites the same file.
        savePath = context.getCacheDir() + File.separator;
        saveFileName = savePath + "GameUpdateRelease.apk";
    }

    public void downloadApk(String apkPath) {
        if (apkPath.startsWith("http") && apkPath.endsWith(".apk")) {
            apkUrl = apkPath;
            showNoticeDialog(updateFlag, "游戏版本更新");
        }
    }

    private void showNoticeDialog(String updateFlag, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("游戏版本更新");
        builder.setMessage(message);

        if (updateFlag.equals("1")) {
            builder.setCancelable(false);
            builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showDownloadDialog(1);
                }
            });
        }

        if (updateFlag.equals("0")) {
            builder.setCancelable(true);
            builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showDownloadDialog(0);
                }
            });
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        noticeDialog = builder.create();
        noticeDialog.show();
    }

    private void showDownloadDialog(int updateFlag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");

        mMsg = new TextView(mContext);
        mMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        mMsg.setTextSize(18);

        builder.setView(mMsg);

        // With flag 0, the cancel button sets interceptFlag. With 1, the dialog cannot be
        // dismissed, so it stays until the download completes or fails.
        if (updateFlag == 0) {
            builder.setCancelable(true);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    interceptFlag = true;
                }
            });
        } else {
            builder.setCancelable(false);
        }
        downloadDialog = builder.create();
        downloadDialog.show();

        downloadApk();
    }

    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                // Integer division gives whole megabytes: 25,000,000 bytes becomes 24414, then 23
                // MB. Anything under 1 MB, or an unknown length of -1, shows 0.
                apkSize = length / 1024 / 1024;
                InputStream ins = conn.getInputStream();
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                FileOutputStream fos = new FileOutputStream(saveFileName);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = ins.read(buf);
                    count += numread;
                    // This is the percent of bytes read so far: 5,000,000 of 25,000,000 gives 20.
                    // A message goes out for every 1 KB read.
                    progress = (int) (((float) count / length) * 100);
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream. This is the only path that posts
                    // DOWN_OVER, so verification and install happen only after a full read.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);
                fos.close();
                ins.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_FAIL);
            }
        }
    };

    /**
     * Handler() binds to the Looper of the thread that builds this instance, which happens during
     * class initialization through the static field. handleMessage touches views, so that thread
     * has to be the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mMsg.setText("正在下载，共" + apkSize + "MB, 当前进度" + progress + "%");
                    break;
                case DOWN_OVER:
                    // If the file's package name or signing certificates differ from this app's,
                    // the file is deleted and never installed.
                    if (!isSignedLikeThisApp(mContext, saveFileName)) {
                        new File(saveFileName).delete();
                        mMsg.setText("安装包校验失败");
                        break;
                    }
                    mMsg.setText("下载完成，正在安装");

                    installApk(mContext, saveFileName);

                    break;
                case DOWN_FAIL:
                    downloadDialog.dismiss();
                    // The retry reuses the updateFlag field, so the new dialog keeps the same
                    // cancel rules. Pressing download starts a fresh thread.
                    showNoticeDialog(updateFlag, "下载失败，请重试");
                    break;
            }
        }
    };

    private static boolean isSignedLikeThisApp(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares signatures element by element and in order, so the archive
            // must carry the same certificates as the installed package.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void  installApk(Context context,String filePath){
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        // ownerOnly false makes the file readable by all, so the separate installer process can
        // open it from this app's private cache.
        file.setReadable(true, false);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
    }
}
