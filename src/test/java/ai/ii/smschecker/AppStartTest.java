package ai.ii.smschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.ii.smschecker.service.FrontService;
import ai.ii.smschecker.service.MusicService;
import ai.ii.smschecker.utils.SettingUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;

import com.hjq.toast.ToastUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class AppStartTest extends AppTest {

    @Test
    public void startSetsUpToastsAndStartsTheKeepAliveService() {
        assertEquals(FrontService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        ToastUtils.show("");
        assertNull(ShadowToast.getLatestToast());
        ToastUtils.show("连接成功！");
        assertEquals(1, shadowOf(app).getShownToasts().size());
    }

    @Test
    public void settingsHideTheTaskAndStartTheSilentMusic() {
        app.getSharedPreferences("forwarder_config", Context.MODE_PRIVATE).edit()
                .putBoolean(SettingUtils.KEY_PLAY_SILENCE_MUSIC, true)
                .putBoolean(SettingUtils.KEY_EXCLUDE_FROM_RECENTS, true).commit();
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(Arrays.asList(task));
        shadowOf(app).clearStartedServices();
        app.onCreate();
        assertTrue(((ShadowAppTask) Shadow.extract(task)).isExcludedFromRecents());
        shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Robolectric plays any sound whose length it is told.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MusicService music = Robolectric.buildService(MusicService.class).create().startCommand(0, 1).get();
        assertTrue(MusicService.isPlayingMusic);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, MusicService.audioFocusStatus);
        music.onDestroy();
        assertEquals(false, MusicService.isPlayingMusic);
    }
}
