/*
 * Plays VAST ads from a local HTTP server against Robolectric's media player, through both
 * VastPlayerActivity and the embeddable VASTPlayerView. The server serves the VAST document with
 * BASE replaced by its own address, and it records every path requested, so tracking hits such as
 * /imp, /complete, /click and /close can be checked. Listener callbacks are recorded in order in
 * calls. ShadowMediaPlayer is given a 20 second ad and a 60 second main video, and idleFor
 * advances looper time to the points where players finish, fail or show controls.
 */
package org.torroza.sourcekit.vast;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galdatro.ejiga.Screen;
import com.sun.net.httpserver.HttpServer;
import com.universalvideoview.UniversalVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VastPlayerTest {

    /**
     * A new server is started for every test and stopped after it.
     */
    private HttpServer server;
    private String base;
    /* Paths the server was asked for, and the listeners' calls */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private final List<String> calls = new ArrayList<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String vast = new String(getClass().getResourceAsStream("/vast.xml").readAllBytes(), UTF_8).replace("BASE", base);
        // The second body drops the ClickThrough element, so a tap on that ad has no page to open.
        byte[] xml = vast.getBytes(UTF_8), noClickThrough = vast.replaceAll("<ClickThrough>.*</ClickThrough>", "").getBytes(UTF_8);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            // /vast and /no-click-through return VAST documents and /missing returns a 404. Every
            // other path returns an empty 200, which is enough for tracking hits and makes /imp an
            // unreadable document when it is loaded as VAST.
            byte[] body = path.equals("/vast") ? xml : path.equals("/no-click-through") ? noClickThrough : new byte[0];
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Media info lets the shadow players load these URLs with the given durations: 20000 ms
        // for the ad and 60000 ms for the main video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/ad.mp4"), new ShadowMediaPlayer.MediaInfo(20000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/main.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every player created is recorded, so the last one shows what is currently playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private VastPlayerActivity open(FragmentActivity host, String path) {
        new VastPlayerActivity().openActivity(host, base + path);
        // openActivity only starts an intent from the host, so the test builds the activity itself
        // from that intent.
        return Robolectric.buildActivity(VastPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private void hearActivity() {
        // The activity reports through a static listener, so it is set before any activity is
        // opened and serves every activity in the test.
        VastPlayerActivity.listener = new VastPlayerActivity.VASTPlayerListener() {
            public void vastReady() { calls.add("ready"); }
            public void vastError(int errorType) { calls.add("error" + errorType); }
            public void vastComplete() { calls.add("complete"); }
            public void vastDismiss() { calls.add("dismiss"); }
            public void vastClick() { calls.add("click"); }
        };
    }

    @Test
    public void activityPlaysAdToTheEndOrTheClickThrough() {
        hearActivity();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VastPlayerActivity ad = open(host, "/vast");
        UniversalVideoView video = ad.findViewById(R.id.videoView);
        // Playback begins and the impression is tracked once the document has been read.
        assertTrue(Screen.waitFor(() -> video.isPlaying() && hits.contains("/imp")));
        // 21 seconds outlast the 20 second ad, so it plays to its end.
        idleFor(21);
        assertTrue(Screen.waitFor(() -> hits.contains("/complete")));
        assertEquals(List.of("ready", "complete"), calls);
        assertTrue(ad.isFinishing());

        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/site"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // Registering a resolver for the ClickThrough view intent lets the activity find an app to
        // open it.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(site, browser);
        ad = open(host, "/vast");
        // Waiting for a third call means the second ad is ready before its info button is tapped.
        assertTrue(Screen.waitFor(() -> calls.size() == 3));
        ad.findViewById(R.id.mInfoButton).performClick();
        assertTrue(Screen.waitFor(() -> hits.contains("/click")));
        assertEquals(site.getData(), shadowOf(ad).getNextStartedActivity().getData());
        // The activity finishes shortly after handing the click-through to the browser.
        idleFor(2);
        assertTrue(ad.isFinishing());

        // A 404 for the document is reported as error 2 and an empty document as error 3; both
        // close the activity without a ready call.
        VastPlayerActivity unreadable = open(host, "/missing");
        assertTrue(Screen.waitFor(() -> unreadable.isFinishing() && calls.size() == 5));
        VastPlayerActivity malformed = open(host, "/imp");
        assertTrue(Screen.waitFor(() -> malformed.isFinishing() && calls.size() == 6));
        assertEquals(List.of("ready", "complete", "ready", "click", "error2", "error3"), calls);
    }

    @Test
    public void activityFinishesWithoutCompleteWhenAdPlaybackFails() {
        failAdPlayback();
        hearActivity();
        VastPlayerActivity ad = open(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "/vast");
        UniversalVideoView video = ad.findViewById(R.id.videoView);
        assertTrue(Screen.waitFor(video::isPlaying));
        idleFor(2);
        assertTrue(Screen.waitFor(ad::isFinishing));
        // The media error code passes through unchanged, 100 being MEDIA_ERROR_SERVER_DIED, and no
        // completion is tracked.
        assertEquals(List.of("ready", "error100"), calls);
        assertFalse(hits.contains("/complete"));
    }

    /** The ad's media fails one second into playback. */
    private void failAdPlayback() {
        ShadowMediaPlayer.MediaInfo ad = new ShadowMediaPlayer.MediaInfo(20000, 0);
        ad.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/ad.mp4"), ad);
    }

    private VASTPlayerView player(Activity host, String path) {
        VASTPlayerView player = new VASTPlayerView(host);
        host.setContentView(player);
        player.setListener(new VASTPlayerView.VASTPlayerListener() {
            public void vastReady() { calls.add("ready"); }
            public void vastDismiss() { calls.add("dismiss"); }
            public void vastComplete() { calls.add("complete"); }
            public void vastClick() { calls.add("click"); }
            // The second argument is printed after the code; it is true for the ad errors in these
            // tests and false in the second no-network report.
            public void vastError(int what, boolean isVast) { calls.add("error" + what + " " + isVast); }
        });
        // The main video and cover are set before loading, so the view already has them when the
        // ad ends or fails.
        player.setMainVideoURL(base + "/main.mp4");
        player.setCoverURL(base + "/cover.png");
        player.loadVideoWithUrl(host, base + path);
        return player;
    }

    private boolean playsMainVideo(UniversalVideoView video) {
        // Checks the newest player's source, since the main video plays in a player created after
        // the ad's.
        return video.isPlaying() && DataSource.toDataSource(base + "/main.mp4").equals(players.get(players.size() - 1).getDataSource());
    }

    @Test
    public void viewPlaysMainVideoWhenAdPlaybackFails() {
        failAdPlayback();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UniversalVideoView video = player(host, "/vast").findViewById(R.id.videoView);
        assertTrue(Screen.waitFor(video::isPlaying));
        idleFor(2);
        // When the ad fails, the view falls back to the main video instead of stopping.
        assertTrue(Screen.waitFor(() -> playsMainVideo(video)));
        // 61 seconds outlast the 60 second main video, and its end adds no call.
        idleFor(61);
        assertEquals(List.of("ready", "error100 true"), calls);
        assertFalse(hits.contains("/complete"));
    }

    @Test
    public void viewPlaysMainVideoWhenAdDocumentIsMalformed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UniversalVideoView video = player(host, "/imp").findViewById(R.id.videoView);
        // A tap before anything has loaded does not stop the fallback, and the second tap leaves
        // the main video playing.
        video.performClick();
        assertTrue(Screen.waitFor(() -> playsMainVideo(video)));
        video.performClick();
        assertTrue(video.isPlaying());
        assertEquals(List.of("error3 true"), calls);
    }

    @Test
    public void viewReportsNoNetworkWithoutSetActivity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        player(host, "/vast");
        assertTrue(Screen.waitFor(() -> calls.size() == 2));
        // With no active network, both reports are error 1, first with true and then with false.
        assertEquals(List.of("error1 true", "error1 false"), calls);
    }

    @Test
    public void viewPlaysAdOnWhenTappedWithoutClickThrough() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UniversalVideoView video = player(host, "/no-click-through").findViewById(R.id.videoView);
        assertTrue(Screen.waitFor(video::isPlaying));
        // Without a ClickThrough, a tap reports click but the ad keeps playing.
        video.performClick();
        assertTrue(video.isPlaying());
        assertEquals(List.of("ready", "click"), calls);
    }

    @Test
    public void viewPlaysAdThenMainVideo() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VASTPlayerView player = player(host, "/vast");
        View cover = player.findViewById(R.id.cover), close = player.findViewById(R.id.mCloseButton);
        View countDown = player.findViewById(R.id.count_down), controller = player.findViewById(R.id.media_controller);
        UniversalVideoView video = player.findViewById(R.id.videoView);
        // The cover shows until the ad starts, and the cover image is fetched from the server.
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertTrue(Screen.waitFor(() -> video.isPlaying() && hits.contains("/imp") && hits.contains("/cover.png")));
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertEquals(View.GONE, close.getVisibility());
        // The close button appears after ten seconds of the ad, while the countdown is shown.
        idleFor(10);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Closing the ad tracks /close and switches to the main video, which shows its controller
        // in place of the countdown.
        assertTrue(Screen.waitFor(() -> playsMainVideo(video) && hits.contains("/close")));
        assertEquals(View.GONE, countDown.getVisibility());
        assertEquals(View.VISIBLE, controller.getVisibility());
        video.performClick();
        assertTrue(video.isPlaying());
        idleFor(61);
        // Closing the ad reports dismiss rather than complete, and the main video adds no call
        // even after it ends.
        assertEquals(List.of("ready", "dismiss"), calls);
    }
}
