// Stand-in for the Pushe push SDK's listener service: a plain service, written from this
// project's callers. With no push network here, a message is delivered by starting the service
// with an Intent carrying the message JSON in EXTRA_JSON (and optional metadata JSON in EXTRA_META).
package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PusheListenerService extends Service {
    public static final String EXTRA_JSON = "json";
    public static final String EXTRA_META = "meta";

    public abstract void onMessageReceived(JSONObject messageContent, JSONObject pusheMetaData);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_JSON)) {
            try {
                String meta = intent.getStringExtra(EXTRA_META);
                onMessageReceived(new JSONObject(intent.getStringExtra(EXTRA_JSON)),
                        meta == null ? new JSONObject() : new JSONObject(meta));
            } catch (JSONException e) {
                // An unparsable message is not delivered.
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
