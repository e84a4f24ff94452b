/*
 * Follows the keep-alive chain from the service the app starts on launch. FrontService is created
 * and run with its notification in the foreground, sets its static serviceStatus flag and starts
 * ConnectionCheckService. Screen-off and screen-on broadcasts then start and finish
 * OnePixelActivity, and destroying the service clears the flag. The started-service and
 * started-activity queues are read in order, so each read must match the next thing the code
 * started.
 */
package ai.ii.smschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.ii.smschecker.service.ConnectionCheckService;
import ai.ii.smschecker.service.FrontService;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class KeepAliveTest extends AppTest {

    @Test
    public void frontServiceRunsInTheForegroundAndKeepsAOnePixelWindowWhileTheScreenIsOff() {
        // The app started it.
        Intent started = shadowOf(app).getNextStartedService();
        // The service is created and given one start command before its notification and the
        // services it started are checked.
        ServiceController<FrontService> front = Robolectric.buildService(FrontService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(front.get()).getLastForegroundNotification();
        assertEquals("短信连接器", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(FrontService.serviceStatus);
        // The next started service after FrontService itself is ConnectionCheckService.
        assertEquals(ConnectionCheckService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen-off starts the one-pixel activity, which is built from that intent to check its
        // window.
        Intent onePixel = nextStartedActivity();
        assertEquals(OnePixelActivity.class.getName(), onePixel.getComponent().getClassName());
        OnePixelActivity activity = Robolectric.buildActivity(OnePixelActivity.class, onePixel).setup().get();
        assertEquals(1, activity.getWindow().getAttributes().width);
        assertFalse(activity.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Whatever screen-on starts is taken off the queue, and the one-pixel activity finishes
        // itself.
        nextStartedActivity();
        assertTrue(activity.isFinishing());

        front.destroy();
        assertFalse(FrontService.serviceStatus);
    }
}
