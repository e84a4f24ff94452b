/*
 * Drives the USB and portal connection screens the way a user reaches them: each test opens
 * MainActivity, clicks a button, then builds the started screen from the intent that click
 * produced, so the screen gets the extras MainActivity adds. USB tests set the sticky USB_STATE
 * broadcast and the global ADB_ENABLED setting before opening the screen. Portal tests run
 * StandInServer on a free port and fill the form through fillPortal. Results are read from
 * app.isRealConnected(), the link button's label, the state image's resource id, the latest toast
 * and SharedPreferencesUtils. A test stores its server in a field so that stopServer can stop it
 * even when an assertion fails.
 */
package ai.ii.smschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.ii.smschecker.utils.SharedPreferencesUtils;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class ConnectingTest extends AppTest {
    private StandInServer server;

    @After
    public void stopServer() {
        // Only portal tests start a server, so in USB tests this is still null.
        if (server != null) {
            server.stop();
        }
    }

    /** Opens a connection screen through MainActivity's button. */
    private <T extends ConnectingActivity> ActivityController<T> open(Class<T> screen, int button) {
        // Each call builds a new MainActivity, and its click leaves one started-activity intent
        // for nextStartedActivity to take.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // Building from that intent passes its connectType and connectObject extras to the screen,
        // and setup() takes the screen through create, start and resume.
        return Robolectric.buildActivity(screen, nextStartedActivity()).setup();
    }

    private static int image(ConnectingActivity screen) {
        // Robolectric records which resource a drawable came from, so comparing resource ids tells
        // which state image is shown.
        return shadowOf(((ImageView) screen.findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId();
    }

    private static String toast() {
        // Gives null while no toast has been shown, so waitFor loops can poll this before the
        // first toast appears.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        TextView view = (TextView) ShadowToast.getLatestToast().getView();
        // A toast with a custom view holds its text in that TextView, and one without a view falls
        // back to the text the shadow recorded.
        return view == null ? ShadowToast.getTextOfLatestToast() : view.getText().toString();
    }

    private static void type(ConnectingActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills every field the form reads, with fixed password, queue and rule, then clicks link. The
     * user name decides the outcome in these tests: "demo" connects and "nobody" is refused.
     */
    private ConnectingportaluserActivity fillPortal(String url, String user) {
        ConnectingportaluserActivity screen = open(ConnectingportaluserActivity.class, R.id.bt_portal).get();
        type(screen, R.id.etPortalUrl, url);
        type(screen, R.id.etPortalUserName, user);
        type(screen, R.id.etPortalUserPassowrd, "secret");
        type(screen, R.id.etPortalQueue, "sms");
        type(screen, R.id.rule1Text, "验证码");
        // Returns right after the click, so a malformed URL is already rejected on return, while a
        // network result arrives later and callers waitFor it.
        screen.linkButton.performClick();
        return screen;
    }

    @Test
    public void usbConnectsWithCableAndAdbAndDisconnects() {
        // The broadcast is sticky, so the screen's receiver gets the cable state as soon as it
        // registers during setup.
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        ConnectingusbActivity screen = open(ConnectingusbActivity.class, R.id.bt_usb).get();
        // With both cable and adb on, opening the screen connects without a click.
        assertTrue(app.isRealConnected());
        assertEquals("断开USB", screen.linkButton.getText().toString());
        assertEquals(R.mipmap.usb_success, image(screen));

        // The first click disconnects and resets the connected flag, the saved connect type, the
        // label and the image.
        screen.linkButton.performClick();
        assertFalse(app.isRealConnected());
        assertEquals("", SharedPreferencesUtils.getConnectType());
        assertEquals("连接USB", screen.linkButton.getText().toString());
        assertEquals(R.mipmap.usb_un, image(screen));
        // A second click reconnects, because cable and adb are still on.
        screen.linkButton.performClick();
        assertTrue(app.isRealConnected());
    }

    @Test
    public void usbRefusesWithoutAdbOrCable() throws Exception {
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        // ADB_ENABLED has not been set here, so with the cable attached the click is refused with
        // the adb toast.
        ActivityController<ConnectingusbActivity> controller = open(ConnectingusbActivity.class, R.id.bt_usb);
        controller.get().linkButton.performClick();
        assertEquals("未打开adb usb调试", toast());

        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        // After unplugging with adb on, the test waits until the app's USB flag has dropped, so
        // the click is refused for the cable instead.
        waitFor(() -> !app.isUsbConnectStatus());
        controller.get().linkButton.performClick();
        assertEquals("未连接usb", toast());
        assertFalse(app.isRealConnected());
        controller.destroy();
    }

    @Test
    public void portalLoginWithAKnownUserConnectsAndTheFormReopensFilled() throws Exception {
        // Port 0 binds any free port, and the URL is built from the port actually bound.
        server = new StandInServer().start(0);
        String url = "http://127.0.0.1:" + server.getPort();
        ConnectingportaluserActivity screen = fillPortal(url, "demo");
        // The login reply arrives asynchronously, and the toast, label and image change only after
        // it does.
        waitFor(() -> app.isRealConnected());
        assertEquals("连接成功！", toast());
        assertEquals("断开Portal", screen.linkButton.getText().toString());
        assertEquals(R.mipmap.comander_success, image(screen));

        // A second screen opened while connected shows the saved URL and rule again, along with
        // the disconnect label.
        ConnectingportaluserActivity reopened = open(ConnectingportaluserActivity.class, R.id.bt_portal).get();
        assertEquals(url, ((EditText) reopened.findViewById(R.id.etPortalUrl)).getText().toString());
        assertEquals("验证码", ((EditText) reopened.findViewById(R.id.rule1Text)).getText().toString());
        assertEquals("断开Portal", reopened.linkButton.getText().toString());
        // Disconnecting clears the saved connect object and resets the label and image.
        reopened.linkButton.performClick();
        assertFalse(app.isRealConnected());
        assertEquals("", SharedPreferencesUtils.getConnectObject());
        assertEquals("连接Portal", reopened.linkButton.getText().toString());
        assertEquals(R.mipmap.sommander_un, image(reopened));
    }

    @Test
    public void portalLoginFailuresShowTheirToasts() throws Exception {
        server = new StandInServer().start(0);
        String url = "http://127.0.0.1:" + server.getPort();
        ConnectingportaluserActivity screen = fillPortal(url, "nobody");
        // The refusal for an unknown user also arrives asynchronously, so the test polls the toast
        // until it appears.
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertEquals(R.drawable.commander_fail, image(screen));

        // An address without a scheme is refused on the spot, and the URL saved earlier stays as
        // it was.
        fillPortal("abc", "demo");
        assertEquals("URL地址不合法,格式参考http://portal.example", toast());
        assertEquals(url, SharedPreferencesUtils.getPortalUrl());

        // A transport error after an earlier connection (USB here) clears it and shows the failure.
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        // Cable and adb are on, so opening the USB screen connects first, which gives the later
        // portal failure a connection to clear.
        open(ConnectingusbActivity.class, R.id.bt_usb);
        // With the server gone, the next login fails at the transport level instead of with a
        // login reply.
        server.stop();
        screen = fillPortal(url, "demo");
        waitFor(() -> "连接失败，请检查您输入的地址。".equals(toast()));
        assertFalse(app.isRealConnected());
        assertEquals(R.drawable.commander_fail, image(screen));

        // An empty URL field is not refused: the saved URL falls back to the screen's default
        // address.
        fillPortal("", "demo");
        assertEquals("http://portal.example", SharedPreferencesUtils.getPortalUrl());
    }

    @Test
    public void portalButtonIsOffUntilUserPasswordAndQueueAreGiven() {
        ConnectingportaluserActivity screen = open(ConnectingportaluserActivity.class, R.id.bt_portal).get();
        Button link = screen.linkButton;
        // The button stays unclickable until user, password and queue all hold text; URL and rule
        // are not needed for this.
        assertFalse(link.isClickable());
        type(screen, R.id.etPortalUserName, "demo");
        type(screen, R.id.etPortalUserPassowrd, "secret");
        assertFalse(link.isClickable());
        type(screen, R.id.etPortalQueue, "sms");
        assertTrue(link.isClickable());
        // Once enabled, the button is drawn fully opaque.
        assertEquals(1f, link.getAlpha(), 0f);
    }
}
