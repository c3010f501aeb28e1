package net.obdefen.myojiSamuraiDiagnostic;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

/**
 * Process-wide background music player. It holds one looping track and tracks the play/stop state
 * across screens.
 */
public class BgmManager {

    /**
     * Holds the Context from the first caller for the life of the process.
     */
    static BgmManager bgmManager;
    MediaPlayer soundPlayer;
    Context c;
    BgmManagerState mode;
    Handler handler;
    /**
     * Starts at 0 and is reset to -1 when its player is released, so a resource id equal to the
     * stored value is treated as already playing.
     */
    int idBefore;
    /** Counts stop requests, so that only the latest one's delayed check stops the music. */
    int stopRequests;

    public BgmManager(Context c) {
        super();
        this.soundPlayer = new MediaPlayer();
        this.handler = new Handler();
        this.c = c;
    }

    /**
     * Not synchronized, so it is meant to be called from the main thread only.
     */
    public static BgmManager getInstance(Context c) {
        if (BgmManager.bgmManager == null)
            BgmManager.bgmManager = new BgmManager(c);
        return BgmManager.bgmManager;
    }

    /**
     * An id of -1 stops and releases playback. Any other value is a raw resource id to loop.
     */
    public void playSound(int id) {

        if (id != -1) {
            AudioManager manager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = manager.getRingerMode();

            // サウンドを有効にするかチェック
            SharedPreferences prefs = c.getSharedPreferences(c.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            String musicValue = prefs.getString("music", "1");
            // The preference is "1" when unset. When music is turned off, the call returns without
            // changing mode or stopping what is already playing.
            if (musicValue.equals("1")) {

                if (this.idBefore != id) {
                    if (this.soundPlayer != null) {
                        this.soundPlayer.pause();
                        this.soundPlayer.release();
                        this.soundPlayer = null;
                        this.idBefore = -1;
                    }

                    // create() returns a prepared player, or null on failure. On null the method
                    // returns early, leaving mode as it was and idBefore naming no track.
                    this.soundPlayer = MediaPlayer.create(this.c, id);
                    if (this.soundPlayer == null)
                        return;
                    this.soundPlayer.setLooping(true);
                    this.soundPlayer.seekTo(0);
                    try {
                        // Calling prepare on a player that is already prepared throws
                        // IllegalStateException. The exception is logged and start still runs.
                        this.soundPlayer.prepare();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    this.soundPlayer.start();
                    this.idBefore = id;
                }
                // Set even when the same track is kept, which cancels any pending stop request.
                this.mode = BgmManagerState.PLAYING;
            }
        } else {
            // When no player exists, nothing changes, including mode.
            if (this.soundPlayer != null) {
                this.soundPlayer.pause();
                this.soundPlayer.release();
                this.soundPlayer = null;
                this.mode = BgmManagerState.STOPPED;
                this.idBefore = -1;
            }
        }
    }

    public BgmManagerState getMode() {
        return mode;
    }

    // 5秒後にまだ停止依頼中ならBGMを停止する
    public void setMode(BgmManagerState mode) {
        this.mode = mode;
        final int request = ++stopRequests;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the check runs early.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The state is checked again so that a playSound call made during the
                        // delay keeps the music playing; a later request waits its own delay.
                        if (getMode() == BgmManagerState.STOP_REQUESTED && request == stopRequests) {
                            playSound(-1);
                        }
                    }

                });
            }

        });

        thread.start();
    }


    // 音楽のモード
    public enum BgmManagerState {

        // 再生中
        PLAYING,

        // ストップ依頼中
        STOP_REQUESTED,

        // 停止中
        STOPPED,
    }
}
