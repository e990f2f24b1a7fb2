/*
 * Static Android helpers for window styling, posting notifications with custom layouts, fetching a
 * remote image, reading memory and version data, opening app-store pages, sharing a store link,
 * posting a log record to the server, and an exit-time rating prompt. The two notification
 * overloads that take an Intent wrap it in a back-stack PendingIntent with a random request code.
 * They then hand off to the PendingIntent overloads, which build the views, optionally download an
 * expanded image through getBitmapFromURL, register a channel on API 26+ and post. The store
 * helpers branch on Market. scoreConfirm reads and writes persisted counters, calls marketScore
 * when the user agrees to rate, and finishes the activity on every path.
 */
package com.galdatro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.android.volley.VolleyError;
import com.galdatro.ContactUsFragment;
import com.galdatro.DorfakActivity;
import com.galdatro.R;
import com.galdatro.WebViewActivity;
import com.galdatro.data.DorfakPersistence;
import com.galdatro.domain.Market;
import com.galdatro.infrastructure.Constant;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.ui.materialdialog.MaterialDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Utils {

    /**
     * Only hides the status bar: with visible false it sets FLAG_FULLSCREEN, and with visible true
     * it returns leaving the window flags as they were, so a fullscreen flag set earlier stays in
     * place.
     */
    public static void showStatusBar(Activity activity, boolean visible) {
        if (!visible) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                          WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * color is a hex string without the leading '#', e.g. "FF5722" becomes "#FF5722" for
     * Color.parseColor, which throws IllegalArgumentException on a malformed value; below API 21
     * the method does nothing.
     */
    public static void setStatusBarColor(Activity activity, String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and system-bar background drawing enabled, or
            // the colour set below is not drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor('#' + color));
        }

    }

    /**
     * Builds a back stack so Back from the opened screen goes through WebViewActivity's declared
     * parents instead of leaving the app, then delegates to the overload that creates its own
     * channel from channelId and chanelName.
     */
    public static void showNotification(Context context,
                                        Intent notificationIntent,
                                        String title, String description, String imagePath,
                                        Uri soundUri, String channelId,
                                        String chanelName) {
        Random random = new Random();
        // The same random value becomes both the PendingIntent request code and the notification
        // id, so separate calls usually get distinct PendingIntents and separate notifications
        // instead of replacing each other; it may be negative.
        int requestCode = random.nextInt();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(WebViewActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        Utils.showNotification(context, pendingIntent, title, description, imagePath, soundUri, requestCode, channelId, chanelName);
    }

    /**
     * Same flow as the overload above, but hands a caller-built NotificationChannel to the final
     * overload, which registers it unchanged.
     */
    public static void showNotification(Context context,
                                        Intent notificationIntent,
                                        String title, String description, String imagePath,
                                        Uri soundUri, String channelId,
                                        NotificationChannel channel) {
        Random random = new Random();
        int requestCode = random.nextInt();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(WebViewActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        Utils.showNotification(context, pendingIntent, title, description, imagePath, soundUri, requestCode, channelId, channel);

    }

    /**
     * Always sets a compact custom view, and adds an expanded view only when the image at
     * imagePath downloads and decodes; on API 26+ it creates a high-importance channel.
     * requestCode is the notification id, so posting again with the same value replaces the
     * earlier notification.
     */
    public static void showNotification(Context context,
                                        PendingIntent contentIntent,
                                        String title, String description, String imagePath,
                                        Uri soundUri, int requestCode, String channelId,
                                        String chanelName) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
        builder.setContentIntent(contentIntent);
        builder.setTicker(title);
        builder.setSmallIcon(R.drawable.ic_notification);
        if (soundUri != null) {
            // Builder sound applies only before API 26; from API 26 the channel's sound, set
            // below, is what plays.
            builder.setSound(soundUri,AudioManager.STREAM_ALARM);
        }
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.web_notification_item);
        remoteView.setTextViewText(R.id.tvTitle, title);
        remoteView.setTextViewText(R.id.tvDescription, description);
        remoteView.setImageViewResource(R.id.imgNotification, R.drawable.ic_notification);
        builder.setCustomContentView(remoteView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // This performs blocking network I/O on the calling thread; a null or malformed
            // imagePath, a network error or undecodable data all yield null, leaving only the
            // compact view.
            Bitmap imageBitmap = getBitmapFromURL(imagePath);
            if (imageBitmap != null) {

                RemoteViews bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.big_web_notification_item);
                bigRemoteView.setTextViewText(R.id.tvTitle, title);
                bigRemoteView.setTextViewText(R.id.tvDescription, description);
                bigRemoteView.setImageViewResource(R.id.imgNotification, R.drawable.ic_notification);
                // The downloaded bitmap replaces the icon resource assigned on the previous line.
                bigRemoteView.setImageViewBitmap(R.id.imgNotification, imageBitmap);

                builder.setCustomBigContentView(bigRemoteView);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Once a channel id exists, later createNotificationChannel calls do not change its
            // sound or importance, so the soundUri given on the first call for a channelId is the
            // one that sticks.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, chanelName, NotificationManager.IMPORTANCE_HIGH);
            if (soundUri != null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                notificationChannel.setSound(soundUri, audioAttributes);
            }
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }

        notificationManager.notify(requestCode, builder.build());
    }

    /**
     * On API 26+ the supplied channel's own settings decide sound and importance; the notification
     * is posted to channelId, so that value should equal the supplied channel's id.
     */
    public static void showNotification(Context context,
                                        PendingIntent contentIntent,
                                        String title, String description, String imagePath,
                                        Uri soundUri, int requestCode, String channelId,
                                        NotificationChannel notificationChannel) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
        builder.setContentIntent(contentIntent);
        builder.setTicker(title);
        builder.setSmallIcon(R.drawable.ic_notification);
        if (soundUri != null) {
            builder.setSound(soundUri,AudioManager.STREAM_ALARM);
        }
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.web_notification_item);
        remoteView.setTextViewText(R.id.tvTitle, title);
        remoteView.setTextViewText(R.id.tvDescription, description);
        remoteView.setImageViewResource(R.id.imgNotification, R.drawable.ic_notification);
        builder.setCustomContentView(remoteView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bitmap imageBitmap = getBitmapFromURL(imagePath);
            if (imageBitmap != null) {

                RemoteViews bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.big_web_notification_item);
                bigRemoteView.setTextViewText(R.id.tvTitle, title);
                bigRemoteView.setTextViewText(R.id.tvDescription, description);
                bigRemoteView.setImageViewResource(R.id.imgNotification, R.drawable.ic_notification);
                bigRemoteView.setImageViewBitmap(R.id.imgNotification, imageBitmap);

                builder.setCustomBigContentView(bigRemoteView);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }

        notificationManager.notify(requestCode, builder.build());

    }

    /**
     * Opens the connection, decodes the response body with BitmapFactory and returns the bitmap;
     * it returns null when any step throws (bad URL, network failure, or an HTTP error status
     * making getInputStream throw) and also when the body is not a decodable image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            LogHelper.e("getBitmapFromURL_e=" + e.toString());
            return null;
        }
    }

    /**
     * availMem is in bytes; dividing by 1048576 (2^20) gives whole mebibytes, truncated, e.g.
     * 1,610,612,736 bytes becomes 1536.
     */
    public static long getAvailableRAM(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem / 1048576L;
    }

    /**
     * Opens the comment or rating page for this package in the store chosen by market, with Bazar
     * and Galdatro sharing one branch. A null market returns at once, and constants not in the
     * switch do nothing. Any exception from startActivity, such as ActivityNotFoundException when
     * the store app is absent, shows market_not_found.
     */
    public static void marketScore(DorfakActivity context, Market market) {
        if (market == null) {
            return;
        }
        try {

            switch (market) {
                case Bazar:
                case Galdatro:
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("bazaar://details?id=" + context.getPackageName()));
                    // setPackage pins resolution to that single app, so when it is not installed
                    // startActivity throws and the catch below reports it.
                    intent.setPackage("com.farsitel.bazaar");
                    context.startActivity(intent);
                    break;
                case Myket:
                    String url = "myket://comment?id=" + context.getPackageName();
                    Intent myketIntent = new Intent();
                    myketIntent.setAction(Intent.ACTION_VIEW);
                    myketIntent.setData(Uri.parse(url));
                    context.startActivity(myketIntent);
                    break;
                case ParsHub:
                    String jhoobinurl = "jhoobin://comment?q=" + context.getPackageName();
                    Intent jhoobinIntent = new Intent();
                    jhoobinIntent.setAction(Intent.ACTION_VIEW);
                    jhoobinIntent.setData(Uri.parse(jhoobinurl));
                    context.startActivity(jhoobinIntent);
                    break;
                case IranApp:
                    String iranAppUrl = "http://iranapps.ir/app/"
                            + context.getPackageName() + "?a=comment&r=5";
                    Intent iranIntent = new Intent(Intent.ACTION_VIEW);
                    // The package is pinned even though the URI is http, so without that app
                    // installed the link does not fall back to a browser and the catch reports the
                    // failure.
                    iranIntent.setPackage("ir.tgbs.android.iranapp");
                    iranIntent.setData(Uri.parse(iranAppUrl));
                    context.startActivity(iranIntent);
                    break;
            }
        } catch (Exception e) {
            context.showErrorMessage(R.string.market_not_found);
        }
    }

    /**
     * Opens a developer listing in the store chosen by market. Constants with no branch, such as
     * ParsHub, do nothing, and a null market simply matches no branch, since only == comparisons
     * are made.
     */
    public static void otherProduct(DorfakActivity context, Market market) {
        try {
            if (market == Market.Bazar ||
                    market == Market.Galdatro) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=036888541353"));
                intent.setPackage("com.farsitel.bazaar");
                context.startActivity(intent);

            } else if (market == Market.Myket) {
                String url = "http://myket.ir/DeveloperApps.aspx?Packagename=" + context.getPackageName();
                Intent myketIntent = new Intent();
                myketIntent.setAction(Intent.ACTION_VIEW);
                myketIntent.setData(Uri.parse(url));
                context.startActivity(myketIntent);
            } else if (market == Market.IranApp) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://iranapps.ir/user/%DA%AF%D8%B1%D9%88%D9%87%20%D8%A8%D8%B1%D9%86%D8%A7%D9%85%D9%87%20%D9%86%D9%88%DB%8C%D8%B3%DB%8C%20%D8%AF%D8%B1%D9%81%DA%A9"));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            context.showErrorMessage(R.string.market_not_found);
        }
    }

    /**
     * Returns a shareable web URL for this app's page. ParsHub maps to the same URL as Bazar,
     * while Galdatro and any other constant give an empty string. A null market throws
     * NullPointerException, because the enum switch reads its ordinal.
     */
    public static String getOpenAppLink(Context context, Market market) {
        switch (market) {
            case Bazar:
                return "http://cafebazaar.ir/app/" +
                        context.getPackageName() + "/?l=fa";
            case Myket:
                return "https://www.myket.ir/app/" +
                        context.getPackageName() + "/?lang=fa";
            case ParsHub:
                return "http://cafebazaar.ir/app/" +
                        context.getPackageName() + "/?l=fa";
            case IranApp:
                return "http://iranapps.ir/app/" + context.getPackageName();
            default:
                return "";
        }
    }

    /**
     * Same mapping as the Context overload but for an arbitrary packageName; sendApp uses it to
     * build the shared link.
     */
    public static String getOpenAppLink(String packageName, Market market) {
        switch (market) {
            case Bazar:
                return "http://cafebazaar.ir/app/" +
                        packageName + "/?l=fa";
            case Myket:
                return "https://www.myket.ir/app/" +
                        packageName + "/?lang=fa";
            case ParsHub:
                return "http://cafebazaar.ir/app/" + packageName
                        + "/?l=fa";
            case IranApp:
                return "http://iranapps.ir/app/"
                        + packageName;
            default:
                return "";
        }
    }

    /**
     * Shares a download text containing the store link through a chooser titled with appName. When
     * no app can handle the chooser it shows try_again, and any other exception is swallowed with
     * no message. For a market that maps to "" the shared text carries an empty link.
     */
    public static void sendApp(DorfakActivity context, String packageName, Market market, String appName) {
        try {

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The chooser lists only apps that accept the message/rfc822 type.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    context.getString(R.string.download_link_x, appName, getOpenAppLink(packageName, market)));
            try {
                context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.send_link_x, appName)));
            } catch (ActivityNotFoundException ignored) {
                context.showErrorMessage(R.string.try_again);
            }
        } catch (Exception ignored) {
        }
    }


    public static void contactUs(DorfakActivity context, String title) {
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        // The fragment is shown as a dialog through the activity's support fragment manager with a
        // null tag.
        contactUsFragment.show(context.getSupportFragmentManager(), null);
    }

    /**
     * Returns the installed package's versionCode, falling back to 1 when the package lookup
     * fails.
     */
    public static int getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        int versionCode = 1;
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void saveLog(Context context, Market market,
                               String type, String app,
                               String description) {
        // Sends the log with an empty imei value.
        saveLog(context, market, type, app, description, "");
    }

    /**
     * Posts the fields as parameters to "/saveLog" on Constant.DORFAK_DOMAIN through RequestHelper
     * without waiting: the response is ignored and errors are only logged. A null market makes
     * market.name() throw; the outer catch logs it and nothing is sent.
     */
    public static void saveLog(Context context, Market market,
                               String type, String app,
                               String description, String imei) {
        try {
            ResponseListener listener = new ResponseListener() {
                @Override
                public void onResponse(String response) {

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogHelper.d("saveLog2:" + error.toString());
                }
            };
            String link = "/saveLog";
            Map<String, String> params = new HashMap<>();
            int version = getAppVersion(context);
            params.put("imei", imei);
            params.put("market", market.name());
            // Sent as a decimal string, e.g. version 42 becomes "42".
            params.put("version", "" + version);
            params.put("type", type);
            params.put("app", app);
            params.put("description", description);
            RequestHelper requestHelper = new RequestHelper(Constant.DORFAK_DOMAIN);
            requestHelper.post(context, link, listener, params);
        } catch (Exception e) {
            LogHelper.e("saveLog", e);
        }
    }

    // Score states: 1 = never ask again, 2 = ask later, 3 = already scored
    public static void scoreConfirm(DorfakActivity context, Market market) {
        // Called on exit: states 3 and 1 finish immediately. State 2, or any other stored value,
        // goes on to the exit counter below.
        if (DorfakPersistence.getScoreMarket(context) == 3
                || DorfakPersistence.getScoreMarket(context) == 1) {
            context.finish();
            return;
        }
        // Counts exits under the key "clude_app"; the dialog appears once the count reaches 5. The
        // count is never reset when the dialog is shown, so after "ask later" (state 2) every
        // later exit shows the dialog again.
        int exitCount = DorfakPersistence.getIntData(context, "clude_app");
        if (exitCount >= 5) {
            // Each button stores its score state and then finishes the activity, so the choice is
            // saved before the screen closes.
            MaterialDialog scoreDialog = new MaterialDialog(context);
            scoreDialog.setNegativeButton(R.string.score_no, new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    DorfakPersistence.setScoreMarket(context, 1);
                    context.finish();
                }
            });
            scoreDialog.setThirdButton(R.string.score_next, new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    DorfakPersistence.setScoreMarket(context, 2);
                    context.finish();
                }
            });

            scoreDialog.setPositiveButton(R.string.score_yes, new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State 3 is stored before the store is opened, so the user is not asked again
                    // even when marketScore cannot find the store and shows an error.
                    DorfakPersistence.setScoreMarket(context, 3);
                    // marketScore launches the store page from this activity before it is
                    // finished.
                    Utils.marketScore(context, market);
                    context.finish();
                }
            });

            scoreDialog.setMessage(R.string.score_fragment).setTitle(R.string.score).show();
        } else {
            // Reads the stored value again rather than reusing exitCount; both come from the same key,
            // so e.g. a stored 4 becomes 5 and the next exit shows the dialog.
            DorfakPersistence.setIntData(context, "clude_app", (DorfakPersistence.getIntData(context, "clude_app") + 1));
            // On the counting path the activity finishes right away, without showing any dialog.
            context.finish();
        }

    }
}
