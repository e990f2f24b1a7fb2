/*
 * Runs file downloads one at a time on a single worker thread, queues further requests and reports
 * each stage to a bound listener and to optional notifications. Callers go through the static
 * download and cancel helpers, which send intents that onStartCommand turns into startNewDownload
 * or cancelDownload calls. The worker streams the response into a temporary file beside the target
 * and renames it on success. Listener callbacks are posted through a handler, so they run on that
 * handler's thread. downloadItemId marks the active item, with zero meaning idle, and the static
 * queue holds waiting items; downloadNext clears the marker and starts the head of the queue after
 * each finish, cancel or failure.
 */
package com.galdatro.network.downloadmanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.galdatro.R;
import com.galdatro.network.ImageLoaderHelper;
import com.galdatro.utils.LogHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

public class DownloadService extends Service {
    public static final String EXT_DOWNLOAD_ITEM_ID = "EXT_DOWNLOAD_ITEM_ID";
    private static final String ACTION_New_DOWNLOAD = "ACTION_New_DOWNLOAD";
    private static final String ACTION_CANCEL = "ACTION_CANCEL";
    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String DOWNLOAD_ITEM = "DOWNLOAD_ITEM";
    /**
     * Static, so queued items outlive any one instance of the service. It is read and changed from
     * both the worker thread and the handler thread, only in methods synchronized on the service.
     */
    private static final Queue<DownloadItem> downloadItems = new LinkedList<>();
    /**
     * One thread, so at most one download body runs at a time; items waiting behind it sit in
     * downloadItems rather than in the executor's own queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Bound to the looper of the thread that creates the service, so every posted callback below
     * runs there and not on the worker.
     */
    private Handler handler = new Handler();
    /**
     * Written by cancelDownload and by the cancel callback, and read in the worker's read loop,
     * hence volatile.
     */
    private volatile boolean flagCancel = false;
    /**
     * Zero means no download is active; startNewDownload sets it when it claims an item, and
     * downloadNext and handelException reset it to zero.
     */
    private Integer downloadItemId = 0;
    private final IBinder myBinder = new LocalBinder();
    /**
     * Time of the last posted progress update, used to send at most one update every 250 ms.
     */
    private long lastUpdateTime = 0;
    public NotificationManager notificationManager;
    public String CHANNEL_ID = "CHANNEL_ID";
    public String CHANNEL_NAME = "CHANNEL_NAME";
    /**
     * Set on the worker when a job begins and read by the notification, failure and callback code;
     * it is not reset to null when a download ends.
     */
    private DownloadItem downloadItem;
    /**
     * Shared by the downloading, progress and completed notifications; updateNotification and
     * createDownloadedNotification reuse the builder that createDownloadingNotification made.
     */
    private NotificationCompat.Builder mBuilder;
    private DownloadListener downloadListener;

    /**
     * Returns the live static queue itself, so callers see and can change the waiting items.
     */
    public Queue<DownloadItem> getDownloadItems() {
        return downloadItems;
    }

    public DownloadItem getCurrentDownloadItem() {
        return downloadItem;
    }

    public Integer getDownloadItemId() {
        return downloadItemId;
    }

    /**
     * Walks a copy of the queue rather than the live list; the active item is never in the queue,
     * so its id gives false.
     */
    public synchronized boolean isInQueue(long id) {
        List<DownloadItem> downloadItemList = new ArrayList<>(downloadItems);
        for (int i = 0; i < downloadItemList.size(); i++) {
            if (downloadItemList.get(i).getId() == id)
                return true;
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bound client gets the LocalBinder and through it calls setDownloadListener on this
        // instance.
        return myBinder;
    }

    public boolean downloadInProgress() {
        return downloadItem != null && !flagCancel;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without an action is ignored, and only the two actions below are
        // handled.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            LogHelper.d("ac=" + action);
            try {
                switch (action) {
                    case ACTION_New_DOWNLOAD:
                        try {
                            // The item is rebuilt from the string that download() stored with
                            // toString; if parsing throws, the error is logged and the request is
                            // dropped.
                            DownloadItem downloadItem = new DownloadItem(intent.getStringExtra(DOWNLOAD_ITEM));
                            startNewDownload(downloadItem);
                        } catch (Exception e) {
                            LogHelper.e(ACTION_New_DOWNLOAD, e.getMessage());
                        }
                        break;
                    case ACTION_CANCEL:
                        try {
                            // A missing extra reads as 0.
                            int id = intent.getIntExtra(EXTRA_ID, 0);
                            cancelDownload(id);
                        } catch (Exception e) {
                            LogHelper.e(ACTION_CANCEL, e.getMessage());
                        }
                        break;
                }
            } catch (Exception e) {
                LogHelper.e("onStartCommand", e.toString());
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * For a queued id it removes the item, clears its notification and calls onCancel at once; for
     * the active id it only sets flagCancel, and the worker reports the cancel itself. An id
     * matching neither does nothing. The break right after remove stops the loop before the
     * iterator advances over the changed list, which would otherwise throw
     * ConcurrentModificationException.
     */
    private synchronized void cancelDownload(int id) {
        if (downloadItemId != id) {
            for (DownloadItem queued : downloadItems) {
                if (queued.getId() == id) {
                    downloadItems.remove(queued);
                    cancelNotification(id);
                    if (downloadListener != null)
                        downloadListener.onCancel(id);
                    break;
                }
            }
        } else
            flagCancel = true;
    }

    /**
     * Only sends an intent; the item travels as its toString form.
     */
    public static void download(Context context, DownloadItem downloadItem) {
        Intent downloadService = new Intent(context, DownloadService.class);
        downloadService.putExtra(DOWNLOAD_ITEM, downloadItem.toString());
        downloadService.setAction(ACTION_New_DOWNLOAD);
        context.startService(downloadService);
    }

    /**
     * The notification's cancel button sends the same action and extra through a PendingIntent
     * built in makeNotification.
     */
    public static void cancel(Context context, int id) {
        Intent cancelIntent = new Intent(context, DownloadService.class);
        cancelIntent.putExtra(EXTRA_ID, id);
        cancelIntent.setAction(ACTION_CANCEL);
        context.startService(cancelIntent);
    }

    /**
     * When idle it claims downloadItemId at once and hands the body to the worker; otherwise it
     * appends to the queue and posts onAddToQueue. Because the claim happens inside this
     * synchronized method before the job runs, a second call arriving meanwhile is queued rather
     * than started.
     */
    private synchronized void startNewDownload(final DownloadItem item) {
        if (downloadItemId == 0) {
            downloadItemId = item.getId();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Assigned here on the worker, so between the claim and this line
                    // getCurrentDownloadItem still returns the previous item.
                    downloadItem = item;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadListener != null)
                                downloadListener.onPreparing(item);
                        }
                    });
                    try {
                        URL url = new URL(downloadItem.getUrl());
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        // Stays 0, so the Range header asks for the whole body from byte 0 and the
                        // progress count starts at 0.
                        int fileLength = 0;
                        connection.setRequestProperty("Range", "bytes=" + fileLength + "-");
                        connection.setDoInput(true);
                        connection.setDoOutput(false);
                        // A target name set on the item wins; otherwise the name comes from the
                        // response header or, without that header, from the URL.
                        String fileName = downloadItem.getTargetFileName();
                        if (TextUtils.isEmpty(fileName)) {

                            // Reading a response header makes the connection send its request, so
                            // the request properties above must be set before this line.
                            String disposition = connection.getHeaderField("Content-Disposition");
                            if (disposition != null) {
                                // extracts file name from header field
                                int index = disposition.indexOf("filename=");
                                // Takes the value up to the next ";" without its quotes. For
                                // example, attachment; filename="a.zip"; size=3 gives a.zip.
                                if (index > 0) {
                                    fileName = disposition.substring(index + 9)
                                            .split(";")[0].trim().replace("\"", "");
                                }
                            } else {
                                // extracts file name from URL
                                String urlStr = downloadItem.getUrl();
                                // Takes the text after the last slash, so for a URL ending in
                                // /files/a.zip?x=1 this gives a.zip?x=1.
                                fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length());
                            }
                            // Keeps only the last path part, so a header name such as ../x.apk
                            // becomes x.apk and the file lands in the target directory.
                            fileName = baseName(fileName);
                        }

                        LogHelper.d("fn=" + fileName);
                        String filePath = downloadItem.getTargetDirPath() + "/" + fileName;
                        File finalFile = new File(filePath);
                        // A file already at the final name is deleted before any data arrives, so
                        // it is gone even if this download then fails.
                        if (finalFile.exists()) {
                            finalFile.delete();
                        }
                        // Creates mBuilder and the channel, which updateNotification needs before
                        // the first progress value.
                        createDownloadingNotification();
                        // The body is written to the final path plus "temp" and renamed only after
                        // the whole stream has been read, so an interrupted download leaves no
                        // file under the final name.
                        String path = filePath + "temp";
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }

                        //get the total size and create a stream from the server
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        // getContentLength returns -1 when the length is unknown, and that value
                        // is not caught by the zero check below. No progress is reported then.
                        float downloadSize = connection.getContentLength() + fileLength;
                        downloadItem.setDownloadSize((int) downloadSize);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadListener != null)
                                    downloadListener.onStart(item);
                            }
                        });
                        // A zero length is reported as an unknown-host failure.
                        if (downloadSize == 0) {
                            in.close();
                            // Held together, so no item starts between the failure and the next.
                            synchronized (DownloadService.this) {
                                handelException(new UnknownHostException());
                                downloadNext();
                            }
                            return;
                        }
                        LogHelper.d("downloadSize=" + downloadSize);
                        LogHelper.d("fileLength=" + fileLength);
                        FileOutputStream out = new FileOutputStream(path);
                        BufferedOutputStream bufferedOut = new
                                BufferedOutputStream(out, 1024);
                        byte[] data = new byte[1024];
                        int total = fileLength;
                        int lastProgress = -1;
                        int count;
                        // Stops at end of stream, when read returns -1, or when flagCancel is
                        // seen; the flag is checked after each read, so a chunk read just as a
                        // cancel arrives is dropped rather than written.
                        while ((count = in.read(data, 0, 1024)) >= 0 && !flagCancel) {
                            bufferedOut.write(data, 0, count);
                            total += count;
                            // Float division because downloadSize is a float; for example 512000
                            // bytes of 1024000 gives 0.5 times 100, so 50.
                            final int progress = (int) ((total / downloadSize) * 100);

                            if (lastProgress != progress && downloadSize > 0) {
                                // A changed percentage is sent to the listener and notification
                                // only if 250 ms have passed; lastProgress is updated either way,
                                // so a percentage skipped here is not sent later.
                                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                                    lastUpdateTime = System.currentTimeMillis();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (downloadListener != null)
                                                downloadListener.updateProgress(downloadItem, progress);
                                        }
                                    });
                                    // Runs on the worker thread and reposts the notification with
                                    // the new value.
                                    updateNotification(progress);
                                }
                                lastProgress = progress;
                            }
                        }
                        bufferedOut.close();
                        out.close();
                        in.close();
                        // flagCancel is still set after a cancel at this point; the cancel
                        // callback below resets it.
                        if (!flagCancel) {
                            // Renames to the name resolved above; a failed rename keeps the temp
                            // file and reports the download as failed.
                            if (!file.renameTo(finalFile))
                                throw new IOException("rename failed");
                            // The completion steps run on the handler thread, and downloadNext
                            // runs there last, after the completed notification is set up.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadListener != null)
                                        downloadListener.onComplete(downloadItem);
                                    try {
                                        // Adds the finished file to the media store; any error is
                                        // ignored.
                                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, null);
                                    } catch (Exception e) {
                                    }
                                    // Removes the progress notification before the completed one
                                    // is posted under the same item id.
                                    cancelNotification(downloadItem.getId());
                                    createDownloadedNotification(downloadItem);
                                    downloadNext();
                                }
                            });
                            file.delete();
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadListener != null)
                                        downloadListener.onCancel(downloadItem.getId());
                                    // Reset before downloadNext, so the next item's read loop is
                                    // not stopped by this cancel.
                                    flagCancel = false;
                                    cancelNotification(downloadItem.getId());
                                    downloadNext();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Calls downloadNext from the worker thread, whereas the success and
                        // cancel paths call it from the handler; held together with the failure,
                        // so no item starts in between.
                        synchronized (DownloadService.this) {
                            handelException(e);
                            downloadNext();
                        }
                    }
                }
            });
        } else {
            LogHelper.d("addToQueue");
            downloadItems.add(item);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (downloadListener != null)
                        downloadListener.onAddToQueue(item);
                }
            });
        }
    }

    /**
     * Reduces a name to its last path part, for example a/b/c.pdf to c.pdf; "." and ".." become an
     * empty string and null stays null.
     */
    private static String baseName(String name) {
        if (name == null)
            return null;
        String base = new File(name).getName();
        if (base.equals(".") || base.equals(".."))
            return "";
        return base;
    }

    /**
     * Does nothing for items without notifications. Builds the custom layout, creates the channel
     * on Android 8 and later, then loads the item image; either image callback posts the
     * notification through makeNotification.
     */
    private void createDownloadingNotification() {
        if (!downloadItem.isHasNotification())
            return;
        try {
            LogHelper.d("1_di=" + downloadItem.toString());
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
            mBuilder.setTicker(downloadItem.getTitle());
            mBuilder.setSmallIcon(R.drawable.download_wheel_anim);
            final RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_notification_item);
            contentView.setTextViewText(R.id.txtTitle, downloadItem.getTitle());
            mBuilder.setContent(contentView);
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Creating a channel whose id already exists does not fail, so this runs for every
                // download.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                // With no sound and no vibration, each progress repost stays silent.
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
                mBuilder.setChannelId(CHANNEL_ID);
                mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
            } else {
                mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
            }

            ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(getApplicationContext(), false, false);
            // On failure the notification still appears, using the launcher icon.
            imageLoaderHelper.load(null, downloadItem.getUrlImage(), new ImageLoaderHelper.IListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    makeNotification(null, contentView, downloadItem.getDownloadingNotificationIntent());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    makeNotification(loadedImage, contentView, downloadItem.getDownloadingNotificationIntent());
                }
            });

        } catch (Exception e) {
            LogHelper.e("createDownloadingNotification", e.getMessage());
        }
    }

    /**
     * Sets the image, wires the cancel button to an ACTION_CANCEL service intent and the body tap
     * to the given intent, then posts under the item id. The item id is also the PendingIntent
     * request code, so each item gets its own cancel intent, and FLAG_UPDATE_CURRENT refreshes its
     * extras when the same id is reused.
     */
    private void makeNotification(Bitmap bitmap, RemoteViews contentView, Intent intent) {
        if (!downloadItem.isHasNotification())
            return;
        if (bitmap != null)
            contentView.setImageViewBitmap(R.id.imgNotification, bitmap);
        else
            contentView.setImageViewResource(R.id.imgNotification, R.mipmap.ic_launcher);
        Intent cancelIntent = new Intent(getApplicationContext(), DownloadService.class);
        cancelIntent.putExtra(DownloadService.EXTRA_ID, downloadItem.getId());
        cancelIntent.setAction(DownloadService.ACTION_CANCEL);
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, downloadItem.getId(),
                cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.btnCancel, cancelPendingIntent);
        if (intent != null) {
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity to the
            // top instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mBuilder.setContentIntent(PendingIntent.getActivity(this, downloadItem.getId(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification, so one item keeps one
        // entry.
        notificationManager.notify(downloadItem.getId(), mBuilder.build());
    }


    /**
     * Reuses the builder from createDownloadingNotification and gives it a layout with the
     * progress bar and cancel button hidden and the completion text shown, then posts it through
     * makeNotification once the image loads or fails.
     */
    private void createDownloadedNotification(final DownloadItem downloadItem) {

        if (!downloadItem.isHasNotification())
            return;
        try {
            LogHelper.d("createDownloadedNotification");
            mBuilder.setTicker(downloadItem.getTitle());
            mBuilder.setSmallIcon(R.drawable.download_f9);
            final RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_notification_item);
            contentView.setTextViewText(R.id.txtTitle, downloadItem.getTitle());
            contentView.setViewVisibility(R.id.status_progress, View.INVISIBLE);
            contentView.setViewVisibility(R.id.btnCancel, View.INVISIBLE);
            contentView.setTextViewText(R.id.txtProgress, getString(R.string.download_complete_notification));
            mBuilder.setContent(contentView);

            ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(getApplicationContext(), false, false);
            imageLoaderHelper.load(null, downloadItem.getUrlImage(), new ImageLoaderHelper.IListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    makeNotification(null, contentView, downloadItem.getCompleteNotificationIntent());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    makeNotification(loadedImage, contentView, downloadItem.getCompleteNotificationIntent());
                }
            });
        } catch (Exception e) {
            LogHelper.e("createDownloadedNotification", e.getMessage());
        }
    }

    /**
     * Sets the bar to progress out of 100 on the shared builder and reposts under the item id;
     * nothing is posted while notificationManager is still null.
     */
    private void updateNotification(final int progress) {
        if (!downloadItem.isHasNotification())
            return;
        LogHelper.d("progress=" + progress);
        mBuilder.setProgress(100, progress, false);
        downloadItem.getDownloadSize();
        if (notificationManager != null)
            notificationManager.notify(downloadItem.getId(), mBuilder.build());
    }

    /**
     * Does nothing until one of the notification methods has set notificationManager.
     */
    private void cancelNotification(int id) {
        LogHelper.d("cancelNotification_id=" + id);
        if (notificationManager != null)
            notificationManager.cancel(id);
    }

    /**
     * Clears the active marker first, so startNewDownload sees the service as idle and starts the
     * head item instead of queueing it again. Being synchronized like cancelDownload, it cannot
     * lose the head item to a cancel between taking it and starting it. Example: with A and B
     * waiting, A starts and B stays queued.
     */
    private synchronized void downloadNext() {
        downloadItemId = 0;
        Queue<DownloadItem> downloadItems = DownloadService.downloadItems;
        LogHelper.d("downloadNext_downloadItems.size()=" + downloadItems.size());
        if (downloadItems.size() > 0) {
            // The size check above means remove always has a head to take.
            DownloadItem downloadItem = downloadItems.peek();
            downloadItems.remove();
            startNewDownload(downloadItem);
        }
    }

    /**
     * Picks a message by exception type; for example the UnknownHostException made for a
     * zero-length response gives the host_exception text. It clears the notification and the
     * active marker, then posts onFail.
     */
    private void handelException(Exception e) {
        String msg;
        if (e instanceof MalformedURLException)
            msg = getString(R.string.invalid_url);
        else if (e instanceof UnknownHostException)
            msg = getString(R.string.host_exception);
        else if (e instanceof TimeoutException)
            msg = getString(R.string.timeout_exception);
        else
            msg = getString(R.string.download_failed);
        LogHelper.e("handelException", e.toString());
        // Captured now so the posted callback reports this item even if downloadItem changes
        // before it runs.
        final DownloadItem failedItem = downloadItem;
        cancelNotification(downloadItem.getId());
        downloadItemId = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null)
                    downloadListener.onFail(failedItem, msg);
            }
        });
    }

    /**
     * Holds one listener; a new one replaces the old, and null silences callbacks, since every
     * call site checks for null.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public class LocalBinder extends Binder {
        /**
         * Gives clients in the same process direct access to this instance.
         */
        public DownloadService getService() {
            return DownloadService.this;
        }
    }
}
