/*
 * Plays a network audio stream in a foreground service with a notification. onCreate makes one
 * looping MediaPlayer. Each onStartCommand posts the notification; if the player is not playing,
 * it resets the player, sets the stream URL and prepares it asynchronously, and playback starts
 * from the prepared callback. onDestroy stops and releases the player. START_STICKY lets the
 * system restart the service with a null intent, so that case is handled.
 */
package com.valnetra.radio_studio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.io.IOException;

public class PlayService extends Service {
    /**
     * Shared by the channel created on Android O and later and by the notification builder.
     */
    public static final String CHANNEL_ID = "gardService";
    private MediaPlayer mPlayer;
    /**
     * Last stream URL; an intent without the stream extra reuses it.
     */
    String STREAM_URL = "http://stream.station.example:8000/live.mp3";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Toast.makeText(this, getString(R.string.connecting), Toast.LENGTH_SHORT).show();
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, getString(R.string.playing), Toast.LENGTH_SHORT).show();

        // A sticky restart (null intent) or a notification tap (no extra) keeps the stream.
        if (intent != null && intent.hasExtra("stream")) {
            STREAM_URL = intent.getStringExtra("stream");
        }
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, PlayService.class);
        // A tap on the notification sends an intent with no extra back to this service, and the
        // isPlaying check leaves a running stream alone.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle(getString(R.string.main_banner)).setContentText(getString(R.string.playing))
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground))
                .setSound(null)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .build();
        // Runs before the slower player setup because a service started with
        // startForegroundService must call startForeground promptly.
        startForeground(1, notification);
        if (!mPlayer.isPlaying()) {
            try {
                // reset returns a used player to the idle state, which setDataSource requires.
                mPlayer.reset();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(STREAM_URL);
                // Returns at once; playback starts in onPrepared once the stream is buffered.
                mPlayer.prepareAsync();
                mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);


                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // If the data source cannot be set, the service stops itself, which also removes
                // the notification.
                stopSelf();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, getString(R.string.stopping), Toast.LENGTH_SHORT).show();
        // stop is valid only in some player states, so it is guarded; release always runs to free
        // the player.
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        mPlayer.release();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "PlayerForegrService", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }
}
