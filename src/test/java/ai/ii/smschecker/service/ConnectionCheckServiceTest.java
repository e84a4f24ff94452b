/*
 * Runs ConnectionCheckService's background loop against live preference changes and watches
 * app.isRealConnected() change. startService sets the private static pause and run flag, lets
 * FrontService start the check service, and builds that service from the captured intent. Each
 * test then changes the connect type or target through the preferences and waits for a later round
 * to act on it. endLoop stops the server and waits for the loop's thread to end, because the
 * static fields and the thread would otherwise carry over into the next test.
 */
package ai.ii.smschecker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ai.ii.smschecker.AppTest;
import ai.ii.smschecker.ConnectingportaluserActivity;
import ai.ii.smschecker.R;
import ai.ii.smschecker.utils.SharedPreferencesUtils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import standin.StandInServer;

public class ConnectionCheckServiceTest extends AppTest {
    private ConnectionCheckService service;
    private StandInServer server;

    private static Field field(String name) throws Exception {
        // Reflection reaches private static fields, and the values set stay for the whole process,
        // so startService sets them again before every test.
        Field field = ConnectionCheckService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts the check loop as FrontService does, with its 30 s pause cut short for the test. */
    @Before
    public void startService() throws Exception {
        // A 100 ms pause lets each waitFor see a change within a few rounds.
        field("SLEEP_TIME").set(null, 100L);
        // A new AtomicBoolean set to false replaces whatever an earlier test left in the static
        // field.
        field("RUN_STATE").set(null, new AtomicBoolean(false));
        Robolectric.buildService(FrontService.class).create();
        Intent started = shadowOf(app).getNextStartedService();
        // FrontService may start other services first, so the queue is read until the check
        // service's intent comes up.
        while (!ConnectionCheckService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        service = Robolectric.buildService(ConnectionCheckService.class, started).create().startCommand(0, 1).get();
    }

    /** The loop never ends by itself: without its application a USB round throws and ends it. */
    @After
    public void endLoop() throws Exception {
        if (server != null) {
            server.stop();
        }
        service.smsApplication = null;
        SharedPreferencesUtils.setConnectType("USB");
        // The loop runs on a thread whose stack holds a nested or anonymous class of
        // ConnectionCheckService, marked by the "$" in its name; each such thread is interrupted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(ConnectionCheckService.class.getName() + "$")) {
                    thread.interrupt();
                    // join waits until that thread has ended, so the next test starts with no loop
                    // running.
                    thread.join();
                    break;
                }
            }
        }
    }

    /**
     * Takes key, value pairs in turn: prefs(k1, v1, k2, v2) writes two strings, and an odd count
     * fails on the missing last value.
     */
    private void prefs(String... keyValues) {
        android.content.SharedPreferences.Editor editor =
                app.getSharedPreferences(SharedPreferencesUtils.SP_NAME, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        // commit returns after the change is stored, so the loop's next round reads the new
        // values.
        editor.commit();
    }

    /** A server that answers every request with "ok", which is not JSON. */
    private static MockWebServer okServer(int port) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setBody("ok");
            }
        });
        // Port 0 picks a free port; a fixed port such as 6445 is passed where the app dials a set
        // port.
        server.start(port);
        return server;
    }

    @Test
    public void portalUserCheckConnectsAndTheOpenScreenShowsIt() throws Exception {
        server = new StandInServer().start(0);
        SharedPreferencesUtils.setPortalUrl("http://127.0.0.1:" + server.getPort());
        SharedPreferencesUtils.setConnectType("PORTALUSER");
        ConnectingportaluserActivity screen = Robolectric.buildActivity(ConnectingportaluserActivity.class,
                new Intent().putExtra("connectObject", "Portal").putExtra("connectType", "PORTALUSER")).setup().get();
        ImageView state = screen.findViewById(R.id.iv_state);
        // The open screen's state image follows the loop's result without any click.
        waitFor(() -> shadowOf(state.getDrawable()).getCreatedFromResId() == R.mipmap.comander_success);

        server.stop();
        // Once the server is gone, the next round reports disconnected.
        waitFor(() -> !app.isRealConnected());
    }

    @Test
    public void commanderCheckConnectsOnlyOnCodeZeroAndKeepsItsKeys() throws Exception {
        server = new StandInServer().start(0);
        // Commander settings: the URL, the key and secret StandInServer accepts, and the queue
        // "sms".
        prefs(SharedPreferencesUtils.KEY_COMMANDER_URL, "http://127.0.0.1:" + server.getPort(),
                SharedPreferencesUtils.KEY_COMMANDER_KEY, StandInServer.APP_KEY,
                SharedPreferencesUtils.KEY_COMMANDER_SECRET, StandInServer.APP_SECRET,
                SharedPreferencesUtils.KEY_QUEUE_NAME, "sms");
        SharedPreferencesUtils.setConnectType("COMMANDER");
        waitFor(() -> app.isRealConnected());

        // The keys stay with the commander check, and a portal reply that is not JSON fails.
        MockWebServer portal = okServer(0);
        SharedPreferencesUtils.setPortalUrl("http://127.0.0.1:" + portal.getPort());
        SharedPreferencesUtils.setConnectType("PORTALUSER");
        waitFor(() -> !app.isRealConnected());
        // The portal request has no AppKey header, so the commander keys are not sent to the
        // portal.
        assertNull(portal.takeRequest().getHeader("AppKey"));
        portal.shutdown();

        SharedPreferencesUtils.setConnectType("COMMANDER");
        waitFor(() -> app.isRealConnected());
        // Changing the queue to an unknown name makes the commander round fail.
        prefs(SharedPreferencesUtils.KEY_QUEUE_NAME, "unknown");
        waitFor(() -> !app.isRealConnected());
    }

    @Test
    public void lanCheckAsksZFactoryOn6444AndZBotOn6445() throws Exception {
        MockWebServer bot = okServer(6445);
        try {
            // The LAN check dials the saved current IP.
            prefs(SharedPreferencesUtils.KEY_CURRENT_IP, "127.0.0.1");
            SharedPreferencesUtils.setConnectType("局域网");
            SharedPreferencesUtils.setConnectObject("Z-Bot");
            waitFor(() -> app.isRealConnected());
            // Z-Bot is reached on port 6445 at the path /check_connection.
            assertEquals("/check_connection", bot.takeRequest().getPath());

            SharedPreferencesUtils.setConnectObject("Z-Factory");
            // Switching to Z-Factory moves the check to 6444, where no server is started here, so
            // the state drops to disconnected.
            waitFor(() -> !app.isRealConnected());
        } finally {
            bot.shutdown();
        }
    }

    @Test
    public void usbCheckFollowsTheUsbStateAndAdb() throws Exception {
        SharedPreferencesUtils.setConnectType("USB");
        // The USB flag is set on the app directly instead of through a broadcast.
        app.setUsbConnectStatus(true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        waitFor(() -> app.isRealConnected());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        // Turning adb off alone is enough to disconnect.
        waitFor(() -> !app.isRealConnected());
    }
}
