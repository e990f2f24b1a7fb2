/*
 * Runs DownloadService under Robolectric against a local JDK HttpServer and records each listener
 * callback as a string such as "start 1", so tests can check which events came and in what order.
 * Items reach the service the way a caller sends them: the static download or cancel call starts a
 * service intent, and the test passes that intent to onStartCommand itself. The request path
 * selects the server's behaviour, and a latch holds /slow/ downloads after their first kilobyte
 * until a test or tearDown releases it. Tests then check the files in a temporary folder, the
 * recorded events and the notifications.
 */
package com.galdatro.network.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdatro.R;
import com.galdatro.ejiga.Screen;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each listener callback appends one line here, made of the event kind and the item id.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * /slow/ responses wait on this latch. A test or tearDown counts it down, so no server thread
     * sits out the full 10 s.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private DownloadService service;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Serves 64 KB; /slow/ stops after the first KB until released; /missing/ answers 404, /empty/ nothing;
        // /named/ names the file, /ranged/ only in answer to a ranged request.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The header value leaves its closing quote to this name, so /named/ adds a size
            // parameter after its quote. /ranged/ sends a name only when the request carried a
            // Range header, so finding ranged.bin later shows that the service sent one.
            String name = path.startsWith("/named/") ? "named.bin\"; size=65536"
                    : path.startsWith("/ranged/") && exchange.getRequestHeaders().containsKey("Range") ? "ranged.bin\"" : null;
            if (name != null)
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + name);
            if (path.startsWith("/missing/") || path.startsWith("/empty/")) {
                // A length of -1 means no body: /empty/ answers 200 with nothing, and /missing/
                // answers 404.
                exchange.sendResponseHeaders(path.startsWith("/empty/") ? 200 : 404, -1);
                exchange.close();
                return;
            }
            // Declares 65536 bytes, sends the first 1024 and flushes them so they reach the
            // client. For /slow/ it then waits up to 10 s on the latch before sending the
            // remaining 64512.
            exchange.sendResponseHeaders(200, 65536);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1024]);
                out.flush();
                if (path.startsWith("/slow/"))
                    release.await(10, TimeUnit.SECONDS);
                out.write(new byte[65536 - 1024]);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread can see the interrupt.
                Thread.currentThread().interrupt();
            }
        });
        // A cached pool lets other requests be served while a /slow/ response is held.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        dir = Files.createTempDirectory("dl").toFile();
        // create() runs onCreate, and the listener is set through the binder's service, as a bound
        // client would set it.
        service = Robolectric.buildService(DownloadService.class).create().get();
        ((DownloadService.LocalBinder) service.onBind(null)).getService().setDownloadListener(new DownloadListener() {
            public void onFail(DownloadItem item, String error) { events.add("fail " + item.getId() + " " + error); }
            public void onComplete(DownloadItem item) { events.add("complete " + item.getId()); }
            public void onCancel(int id) { events.add("cancel " + id); }
            public void updateProgress(DownloadItem item, int progress) { events.add("progress " + item.getId()); }
            public void onStart(DownloadItem item) { events.add("start " + item.getId()); }
            public void onAddToQueue(DownloadItem item) { events.add("queue " + item.getId()); }
            public void onPreparing(DownloadItem item) { events.add("preparing " + item.getId()); }
        });
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    /** Calls download or cancel as a caller does and hands the started intent to the service. */
    private void download(int id, String url) {
        download(id, url, "f" + id + ".bin");
    }

    private void download(int id, String url, String fileName) {
        DownloadItem item = new DownloadItem();
        item.setId(id);
        // Paths starting with "/" are made absolute on the local server; any other value,
        // including an invalid URL, is passed unchanged.
        item.setUrl(url.startsWith("/") ? "http://127.0.0.1:" + server.getAddress().getPort() + url : url);
        item.setTargetDirPath(dir.getPath());
        item.setTargetFileName(fileName);
        item.setTitle("item " + id);
        DownloadService.download(app, item);
        // The static call only starts a service intent. Handing that intent to onStartCommand
        // makes the service act on it, with the item id as the startId.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, id);
    }

    private void cancel(int id) {
        DownloadService.cancel(app, id);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, id);
    }

    private boolean seen(String event) {
        return Screen.waitFor(() -> events.contains(event));
    }

    private String notificationProgressText(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // Inflates the notification's custom RemoteViews into a throwaway parent in order to read
        // its progress text.
        return ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.txtProgress)).getText().toString();
    }

    @Test
    public void downloadsIntoFolderOneAtATime() {
        download(1, "/a/one.bin");
        download(2, "/a/two.bin");
        // Items run one after another, so seeing item 2 complete means item 1 finished first.
        assertTrue(seen("complete 2"));
        assertTrue(events.contains("queue 2"));
        // Progress is reported at most every 250 ms, so the second, quick item may show none.
        assertEquals(Arrays.asList("preparing 1", "start 1", "progress 1", "complete 1", "preparing 2", "start 2", "complete 2"),
                events.stream().distinct().filter(e -> !e.startsWith("queue") && !e.equals("progress 2")).collect(Collectors.toList()));
        assertEquals(65536, new File(dir, "f1.bin").length());
        assertEquals(65536, new File(dir, "f2.bin").length());
        // Item 2's notification ends with the completion text.
        assertEquals(app.getString(R.string.download_complete_notification), notificationProgressText(2));
    }

    @Test
    public void itemsWithoutFileNameTakeTheServersName() {
        // An empty file name makes the service take the server's name: named.bin from /named/, and
        // ranged.bin only after a Range request.
        download(1, "/named/file.bin", "");
        download(2, "/ranged/", "");
        assertTrue(seen("complete 2"));
        assertEquals(65536, new File(dir, "named.bin").length());
        assertEquals(65536, new File(dir, "ranged.bin").length());
    }

    @Test
    public void cancelStopsRunningItemOrUnqueuesOne() {
        download(1, "/slow/one.bin");
        download(2, "/a/two.bin");
        download(3, "/a/three.bin");
        // Item 1 is held by /slow/, so items 2 and 3 stay queued.
        assertTrue(seen("start 1"));
        assertTrue(events.contains("queue 2") && events.contains("queue 3"));
        // Cancelling queued item 3 removes it: it never prepares and no file is written.
        cancel(3);
        assertTrue(seen("cancel 3"));
        // Cancelling running item 1 happens before the latch is released. No f1.bin remains, and
        // the queue moves on to item 2.
        cancel(1);
        release.countDown();
        assertTrue(seen("cancel 1"));
        assertTrue(seen("complete 2"));
        assertFalse(new File(dir, "f1.bin").exists());
        assertFalse(events.contains("preparing 3"));
        assertFalse(new File(dir, "f3.bin").exists());
    }

    @Test
    public void eachItemsCancelButtonCancelsThatItem() {
        download(1, "/a/one.bin");
        assertTrue(seen("complete 1"));
        download(2, "/slow/two.bin");
        assertTrue(seen("start 2"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Screen.waitFor(() -> shadowOf(manager).getNotification(2) != null));
        // Clicking the cancel button in the inflated notification starts a service intent, which
        // is then passed on with startId 3.
        shadowOf(manager).getNotification(2).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.btnCancel).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        assertTrue(seen("cancel 2"));
    }

    @Test
    public void failuresReportTheirMessagesAndTheQueueGoesOn() {
        // Each item fails at a different step: an unparsable URL and an unresolvable host fail
        // before start, the empty 200 reply fails after start with the host_exception text, and
        // the 404 fails before start.
        download(1, "not a url");
        download(2, "http://nohost.invalid/file.bin");
        download(3, "/empty/file.bin");
        download(4, "/missing/file.bin");
        assertTrue(seen("fail 4 " + app.getString(R.string.download_failed)));
        events.removeIf(e -> e.startsWith("queue"));
        String host = app.getString(R.string.host_exception);
        // The full sequence shows that each failure ends only its own item, after which the next
        // item prepares.
        assertEquals(Arrays.asList("preparing 1", "fail 1 " + app.getString(R.string.invalid_url), "preparing 2", "fail 2 " + host,
                "preparing 3", "start 3", "fail 3 " + host, "preparing 4", "fail 4 " + app.getString(R.string.download_failed)), events);
    }
}
