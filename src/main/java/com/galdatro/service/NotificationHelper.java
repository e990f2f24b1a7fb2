/*
 * Turns a parsed push payload into either a system notification or a directly opened web view. The
 * first showNotification asks makeIntent for a target; Html and Link aim at WebViewActivity with
 * title, content and a type extra, and Rate aims at the app's store page. When a target exists,
 * the overload chain wraps it in a back-stack PendingIntent keyed by a random id and posts a
 * custom-layout notification, adding an expanded view if the image downloads. Message payloads get
 * no intent and open the activity at once on the main thread, while Other payloads are dropped.
 */
package com.galdatro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.galdatro.R;
import com.galdatro.WebViewActivity;
import com.galdatro.utils.LogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NotificationHelper {

    /**
     * Returns true when a notification was posted or an activity launch was queued; for example,
     * type Other gets null from makeIntent, is not Message, and so returns false.
     */
    public static boolean showNotification(Context context, final NotificationHolder webNotificationHolder) {

        Intent intent = makeIntent(context, webNotificationHolder);
        if (intent != null) {
            showNotification(context, intent, webNotificationHolder.getTitle(), webNotificationHolder.getDescription(), webNotificationHolder.getImageUrl());
            return true;
        }
        if (webNotificationHolder.getType() == NotificationsType.Message) {
            // Posting to a handler on the main looper makes the activity launch run on the UI
            // thread, whatever thread calls this method.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    WebViewActivity webViewActivity = new WebViewActivity();
                    // content type 1: HTML
                    webViewActivity.openActivity(context, WebViewActivity.HTML, webNotificationHolder.getData(), webNotificationHolder.getTitle());
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null holder, a missing type, or a type without a case here, which covers
     * Other and Message.
     */
    public static Intent makeIntent(Context context, NotificationHolder webNotificationHolder) {
        if (webNotificationHolder != null && webNotificationHolder.getType() != null) {

            Intent intent;
            switch (webNotificationHolder.getType()) {
                case Html:
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("EXT_TITLE", webNotificationHolder.getTitle());
                    intent.putExtra("EXT_CONTENT", webNotificationHolder.getData());
                    // content type 1: HTML
                    intent.putExtra("EXT_TYPE", WebViewActivity.HTML);
                    break;
                case Link:
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("EXT_TITLE", webNotificationHolder.getTitle());
                    intent.putExtra("EXT_CONTENT", webNotificationHolder.getData());
                    // content type 2: link
                    intent.putExtra("EXT_TYPE", WebViewActivity.LINK);
                    break;
                case Rate:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    break;
                default:
                    return null;

            }
            return intent;
        } else
            return null;
    }

    public static void showNotification(Context context, Intent intent, String title, String description, String imageUrl) {
        // The same random number serves as the PendingIntent request code and the notification id,
        // so each call gets its own PendingIntent instead of having FLAG_UPDATE_CURRENT overwrite
        // the extras of an earlier one.
        Random r = new Random();
        int notificationId = r.nextInt();
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Puts the parent activities declared for WebViewActivity under the target, so Back from
        // the opened screen goes to that parent.
        stackBuilder.addParentStack(WebViewActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

        showNotification(context, resultPendingIntent, title, description, imageUrl, notificationId);

    }

    /**
     * Fills the Notification fields directly rather than using a builder, and replaces any shown
     * notification with the same id.
     */
    public static void showNotification(Context context, PendingIntent pendingIntent, String title, String description, String imageUrl, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.contentIntent = pendingIntent;
        notification.tickerText = title;
        notification.icon = R.mipmap.ic_launcher;
        // The notification goes away when tapped, and the default sound is added to whatever
        // defaults are already set.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // The collapsed view always shows the launcher icon, with title and description as plain
        // text.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.web_notification_item);
        contentView.setTextViewText(R.id.tvTitle, title);
        contentView.setTextViewText(R.id.tvDescription, description);
        contentView.setImageViewResource(R.id.imgNotification, R.mipmap.ic_launcher);
        notification.contentView = contentView;


        // bigContentView exists from Jelly Bean on, and the image is fetched synchronously here,
        // so this call blocks until the download ends or fails. A null bitmap leaves only the
        // collapsed view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bitmap bitmap = getBitmapFromURL(imageUrl);
            if (bitmap != null) {
                RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.big_web_notification_item);
                expandedView.setTextViewText(R.id.tvTitle, title);
                expandedView.setTextViewText(R.id.tvDescription, description);
                expandedView.setImageViewResource(R.id.imgNotification, R.mipmap.ic_launcher);
                expandedView.setImageViewBitmap(R.id.imgNotification, bitmap);
                notification.bigContentView = expandedView;
            }
        }


        nm.notify(notificationId, notification);
    }


    /**
     * Opens an HTTP connection, decodes the response body as an image, then closes the stream and
     * connection. Any exception, such as an unparseable or non-HTTP URL, is logged and yields
     * null, and decodeStream itself can also return null.
     */
    public static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            LogHelper.e("getBitmapFromURL_e=" + e.toString());
            return null;
        }
    }
}
