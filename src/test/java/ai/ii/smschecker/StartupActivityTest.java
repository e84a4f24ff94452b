/*
 * Exercises the launch screen's agreement popup and the permission flow that follows it. start()
 * launches the activity the manifest names for the launcher and gives it focus before the popup is
 * checked; click presses buttons inside that popup. answer() plays Android's permission dialog: it
 * takes the request intent, grants or denies each name, sets the rationale flag, and hands the
 * result to the XXPermissions fragment. Agreement and permission state persist in the app, so a
 * refusal or an earlier agreement carries over to the next start() in the same test.
 */
package ai.ii.smschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.ii.smschecker.utils.SharedPreferencesUtils;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.XXPermissions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StartupActivityTest extends AppTest {

    /** Starts the activity the manifest names for the launcher, as Android does, and focuses it. */
    private StartupActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest really points the launcher at StartupActivity.
        assertEquals(StartupActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(StartupActivity.class, launch).setup().windowFocusChanged(true).get();
    }

    private static void click(StartupActivity activity, int id) {
        activity.popWindow.getContentView().findViewById(id).performClick();
    }

    /** Answers Android's permission dialog: grants those in granted, denies the rest. */
    private List<String> answer(StartupActivity activity, List<String> granted, boolean askAgain) {
        // The permission request arrives as a started activity whose extra lists the names asked
        // for.
        Intent request = nextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The array starts filled with 0, which equals PERMISSION_GRANTED, so only denials need to
        // be written.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (granted.contains(names[i])) {
                // Granting in the shadow application makes later permission checks agree with the
                // result handed over below.
                shadowOf(app).grantPermissions(names[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
                // With askAgain false, a denial looks permanent; permissionRefusalsGiveTheirToasts
                // relies on this to reach the denied-never toast and the settings page.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], askAgain);
            }
        }
        // XXPermissions asks through a fragment added under its tag, so the result goes to that
        // fragment with the library's request code.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG);
        fragment.onRequestPermissionsResult(XXPermissions.REQUEST_CODE, names, results);
        return Arrays.asList(names);
    }

    private List<String> toastTexts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // Each toast shown here is expected to have a TextView as its view.
            texts.add(((TextView) toast.getView()).getText().toString());
        }
        return texts;
    }

    private void assertMainOpensOnClearedTask() {
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must match exactly, so MainActivity opens as a fresh task with nothing left
        // behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void firstStartShowsAgreementWhoseTitleOpensServiceAgreement() {
        StartupActivity activity = start();
        assertTrue(activity.popWindow.isShowing());
        TextView agreement = activity.popWindow.getContentView().findViewById(R.id.tv_agreement);
        System.out.println(agreement.getText());
        Spanned text = (Spanned) agreement.getText();
        // Takes the first clickable span, which must cover exactly the agreement title.
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("《短信连接器用户协议》",
                text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        span.onClick(agreement);
        assertEquals(UserAgreementActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refuseClosesAndThePopupReturnsNextStart() {
        StartupActivity activity = start();
        click(activity, R.id.bt_refuse);
        assertTrue(activity.isFinishing());
        // Refusing stores nothing: the agreement stays null, and the next start shows the popup
        // again.
        assertNull(SharedPreferencesUtils.getAgreement());
        assertTrue(start().popWindow.isShowing());
    }

    @Test
    public void agreeAsksForPermissionsAndOnceAllAreGrantedOpensMain() {
        StartupActivity activity = start();
        click(activity, R.id.bt_agree);
        // Agreeing saves "yes" and hides the popup before the permission request appears.
        assertEquals("yes", SharedPreferencesUtils.getAgreement());
        assertFalse(activity.popWindow.isShowing());
        List<String> asked = answer(activity, Arrays.asList(
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY), true);
        // All eight permissions are asked for in one request, and granting them all gives a single
        // all-granted toast.
        assertEquals(8, asked.size());
        assertEquals(Arrays.asList(app.getString(R.string.toast_granted_all)), toastTexts());
        // The dialog closes and the screen gets its focus back.
        activity.onWindowFocusChanged(true);
        assertMainOpensOnClearedTask();
    }

    @Test
    public void permissionRefusalsGiveTheirToasts() {
        StartupActivity activity = start();
        click(activity, R.id.bt_agree);
        // Granting only RECEIVE_SMS gives two toasts in order: partly granted, then denied.
        answer(activity, Arrays.asList(Manifest.permission.RECEIVE_SMS), true);
        assertEquals(Arrays.asList(app.getString(R.string.toast_granted_part), app.getString(R.string.toast_denied)),
                toastTexts());

        // Revoking RECEIVE_SMS sends the next start back to the request, even though the agreement
        // is saved.
        shadowOf(app).denyPermissions(Manifest.permission.RECEIVE_SMS);
        StartupActivity again = start();
        // Nothing granted and no rationale: the denial counts as permanent, and the app's details
        // page in settings opens for this package.
        answer(again, new ArrayList<String>(), false);
        assertTrue(toastTexts().contains(app.getString(R.string.toast_denied_never)));
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:ai.ii.smschecker", settings.getDataString());
    }

    @Test
    public void nextStartWithSmsGrantedSkipsThePopup() {
        // With the agreement saved and RECEIVE_SMS granted, the popup is never created, so
        // popWindow stays null and MainActivity opens at once.
        SharedPreferencesUtils.setAgreement("yes");
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        StartupActivity activity = start();
        assertNull(activity.popWindow);
        assertMainOpensOnClearedTask();
    }

    @Test
    public void requestCodeOneDeniedClosesAfterItsToast() {
        SharedPreferencesUtils.setAgreement("yes");
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        StartupActivity activity = start();
        // Drains the MainActivity intent this start has already produced.
        nextStartedActivity();
        // Calls the activity's own result handler directly with request code 1, bypassing the
        // library fragment.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECEIVE_SMS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial here opens nothing, and the activity finishes only after a delay, so it is
        // still alive until the main looper is advanced 1.5 s.
        assertNull(nextStartedActivity());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());

        // Request code 2 with empty arrays opens MainActivity on a cleared task.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertMainOpensOnClearedTask();
    }
}
