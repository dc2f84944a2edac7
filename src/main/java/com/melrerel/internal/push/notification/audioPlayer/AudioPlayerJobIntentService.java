/*
 * Plays one audio URI for a push notification's player controls, acting on PLAY, PAUSE,
 * FAST_REWIND, FAST_FORWARD and DISMISS_NOTIFICATION work items. enqueueWork queues an intent, and
 * onHandleWork copies that intent's action, URI and push data into static fields before it
 * dispatches to one control method. The MediaPlayer is also static, so one player is shared by
 * every work item in the process until DISMISS_NOTIFICATION releases it. Every control except
 * DISMISS_NOTIFICATION reports the press through PushBroadcastSender.
 */
package com.melrerel.internal.push.notification.audioPlayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.core.app.JobIntentService;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.PushBroadcastSender;
import com.melrerel.push.PushData;

import java.io.IOException;

public class AudioPlayerJobIntentService extends JobIntentService implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    final String TAG = "AudioPlayerService";

    /**
     * All work uses this one job id, so every control goes through the same JobIntentService
     * queue.
     */
    static final int JOB_ID = 1000;
    static String action;
    static Context ctx;
    /**
     * Null until the first PLAY with a loadable URI, and null again after a release or a failed
     * load; getDuration, getCurrentPosition, seekTo, isPlaying and canPause all need it to be
     * non-null.
     */
    static MediaPlayer mediaPlayer;
    static Uri uri;
    static PushData pushData;

    Logger devLog = LoggerFactory.getDevLogger();

    /**
     * Each work item sets the action, URI and push data again from its own intent when it runs, so
     * an enqueue does not change what still-pending work will do.
     */
    public static void enqueueWork(Context context, Intent work) {

        action = work.getAction();
        ctx = context;
        uri = work.getData();
        pushData = work.getParcelableExtra("push_message_data");

        enqueueWork(ctx, AudioPlayerJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        action = intent.getAction();
        uri = intent.getData();
        pushData = intent.getParcelableExtra("push_message_data");
        // An intent with no action, or with an action not matched below, does nothing.
        if (action != null) {

            switch (action) {
                case "com.melrerel.internal.push.notification.AudioPlayer.FAST_REWIND":
                    seekBackward();
                    break;
                case "com.melrerel.internal.push.notification.AudioPlayer.FAST_FORWARD":
                    seekForward();
                    break;
                case "com.melrerel.internal.push.notification.AudioPlayer.PAUSE":
                    pause();
                    break;
                case "com.melrerel.internal.push.notification.AudioPlayer.PLAY":
                    play();
                    break;
                case "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION":
                    releaseMediaPlayer();
                    break;
            }
        }
    }


    /**
     * Stops before releasing and then clears the field, so the next PLAY builds and prepares a
     * fresh player.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            devLog.d("Released media player");
        }
    }

    private void play() {
        devLog.d("AudioService: ", "PLAY");
        if (uri.toString().equals("")) {
            return;
        }

        // A new player is not started in this branch; after prepare, starting is left to
        // onPrepared, while an existing player is resumed by the else branch.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(AudioPlayerJobIntentService.this, uri);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(this);

            } catch (IOException e) {
                e.printStackTrace();
                // A source that cannot be loaded keeps no player, so the next PLAY tries again.
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }

        } else {
            mediaPlayer.start();
            devLog.d("Started media player");
        }

        // The PLAY click is reported only when the player was prepared or already there.
        new PushBroadcastSender(this).sendButtonClicked(pushData, "PLAY", 2, null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void pause() {
        devLog.d("AudioService: ", "PAUSE");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();

            }
            devLog.d("Paused media player");

        }

        // Sent even when there is no player to pause.
        new PushBroadcastSender(this).sendButtonClicked(pushData, "PAUSE", 2, null);

    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int i) {

        mediaPlayer.seekTo(i);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean canPause() {
        return mediaPlayer.isPlaying();
    }

    public void seekBackward() {
        if (mediaPlayer == null) {
            return;
        }
        // Moves back 5000 ms only when more than 5000 ms have played: at 12000 it seeks to 7000,
        // and at 3000 it stays put; the REWIND report is sent either way.
        if (getCurrentPosition() > 5000)
            seekTo(getCurrentPosition() - 5000);

        new PushBroadcastSender(this).sendButtonClicked(pushData, "REWIND", 1, null);
    }

    public void seekForward() {
        if (mediaPlayer == null) {
            return;
        }
        // Moves ahead only when more than 5000 ms remain: with a 60000 ms track, 50000 goes to
        // 55000, while 57000 stays put.
        if (getCurrentPosition() < getDuration() - 5000) {
            seekTo((getCurrentPosition() + 5000));
        }

        new PushBroadcastSender(this).sendButtonClicked(pushData, "FORWARD", 3, null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        devLog.d("AudioService: ", action);

        // Starts only if the latest action is PLAY, so preparation finishing after a PAUSE leaves
        // playback stopped.
        if (action.equals("com.melrerel.internal.push.notification.AudioPlayer.PLAY"))
            mp.start();


    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Re-prepares asynchronously after the track ends; when the latest action is still PLAY,
        // onPrepared starts playback again.
        mediaPlayer.stop();
        mediaPlayer.prepareAsync();

        devLog.d("AudioService:", "Media player completed");
    }
}
