/*
 * Checks the screens MainActivity opens. fromMain builds a new MainActivity, clicks a button and
 * returns the intent it started. open first checks that the intent targets the named screen, then
 * builds that screen from it. Tests cover the extras for the two connection screens, the agreement
 * link from the secret screen into a WebView page, and the version text built from
 * VersionConfigUtil's static flags. back clicks each screen's left image and expects the screen to
 * finish.
 */
package ai.ii.smschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.ii.smschecker.utils.VersionConfigUtil;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTest {

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails early if the click started some other screen, before a wrong activity is built
        // from the intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens a screen the way MainActivity does when its button is clicked. */
    private Intent fromMain(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return nextStartedActivity();
    }

    private static void back(Activity screen) {
        screen.findViewById(R.id.iv_left_image).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mainOpensEachConnectionScreenWithItsObjectAndType() {
        Intent usb = fromMain(R.id.bt_usb);
        assertEquals(ConnectingusbActivity.class.getName(), usb.getComponent().getClassName());
        // For USB, connectType and connectObject are equal; for the portal screen they differ
        // ("PORTALUSER" and "Portal").
        assertEquals("USB", usb.getStringExtra("connectType"));
        assertEquals("USB", usb.getStringExtra("connectObject"));
        Intent portal = fromMain(R.id.bt_portal);
        assertEquals(ConnectingportaluserActivity.class.getName(), portal.getComponent().getClassName());
        assertEquals("PORTALUSER", portal.getStringExtra("connectType"));
        assertEquals("Portal", portal.getStringExtra("connectObject"));
    }

    @Test
    public void agreementNoticeTitleOpensTheServiceAgreementPage() {
        SecretActivity secret = open(SecretActivity.class, fromMain(R.id.bt_secret));
        TextView info = secret.findViewById(R.id.tv_secret_info);
        Spanned text = (Spanned) info.getText();
        // Takes the first clickable span in the notice, which must cover exactly the agreement
        // title.
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("《短信连接器用户协议》",
                text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        // Clicking the span starts UserAgreementActivity, whose intent is built next.
        span.onClick(info);

        UserAgreementActivity page = open(UserAgreementActivity.class, nextStartedActivity());
        WebView web = page.findViewById(R.id.wvwMain);
        assertEquals("https://cdn-static-resources.example/portal-prod/sms-connector-service-agreement-v1.0.0.html",
                shadowOf(web).getLastLoadedUrl());
        // For a followed link, the page's client returns true and loads the link itself in the
        // same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://agreement.example/2"));
        assertEquals("https://agreement.example/2", shadowOf(web).getLastLoadedUrl());
        // The page closes first, then the notice, in back-stack order.
        back(page);
        back(secret);
    }

    @Test
    public void versionScreenShowsTheVersionWithTheFlagSuffixes() {
        VersionActivity version = open(VersionActivity.class, fromMain(R.id.bt_version));
        assertEquals("版本号：V" + VersionConfigUtil.Version,
                ((TextView) version.findViewById(R.id.tv_appversion)).getText().toString());
        back(version);

        // The flags are static and shared by every test in the process, so the finally block puts
        // back the release values even when the assertion fails.
        VersionConfigUtil.TAG_SPANNABLE = VersionConfigUtil.NOT_USE_SpannableString;
        VersionConfigUtil.TAG_DELIVER = VersionConfigUtil.TEST;
        try {
            // Built without an intent, since only the static flags change the text.
            version = Robolectric.buildActivity(VersionActivity.class).setup().get();
            // Each non-default flag appends its own word after the version: "noSpan", then "test".
            assertEquals("版本号：V" + VersionConfigUtil.Version + " noSpan test",
                    ((TextView) version.findViewById(R.id.tv_appversion)).getText().toString());
        } finally {
            VersionConfigUtil.TAG_SPANNABLE = VersionConfigUtil.USE_SpannableString;
            VersionConfigUtil.TAG_DELIVER = VersionConfigUtil.RELEASE;
        }
    }
}
