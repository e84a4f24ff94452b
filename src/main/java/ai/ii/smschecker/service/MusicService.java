package ai.ii.smschecker.service;

import ai.ii.smschecker.R;
import ai.ii.smschecker.utils.LogUtil;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Keep-alive service: loops a silent sound and holds audio focus.
 */
public class MusicService extends Service {
    private static final String TAG = "MusicService";
    public static boolean isPlayingMusic = false;
    /** The last audio focus change, AudioManager.AUDIOFOCUS_*; 0 until focus is asked for. */
    public static int audioFocusStatus = 0;

    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    private final AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    audioFocusStatus = focusChange;
                    LogUtil.baohuolog(TAG, "onAudioFocusChange " + focusChange);
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusStatus = AudioManager.AUDIOFOCUS_GAIN;
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.silent);
        mediaPlayer.setLooping(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        isPlayingMusic = mediaPlayer.isPlaying();
        LogUtil.baohuolog(TAG, "isPlayingMusic=" + isPlayingMusic);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mediaPlayer.stop();
        mediaPlayer.release();
        isPlayingMusic = false;
        audioManager.abandonAudioFocus(focusListener);
        audioFocusStatus = AudioManager.AUDIOFOCUS_LOSS;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
