/*
 * Tests MainActivity's tabs, its persistent app id, the play button driving PlayService, the title
 * link and the fab, each on a fresh launch. Robolectric records started services without running
 * them, so the playback test builds PlayService itself from the recorded intent and calls its
 * lifecycle methods by hand. The stream plays on ShadowMediaPlayer, which has to be told about the
 * URL through addMediaInfo before the service prepares it.
 */
package com.valnetra.radio_studio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class MainActivityTest extends WithStation {

    @Test
    public void startShowsThreeTabsAndKeepsItsAppId() {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_text_1), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab_text_2), tabs.getTabAt(1).getText().toString());
        assertEquals(activity.getString(R.string.tab_text_3), tabs.getTabAt(2).getText().toString());
        assertNotNull(activity.findViewById(R.id.logo1));

        // The id lives in the "radioset" preferences and is 17 digits long. A second launch must
        // read back the same id rather than generate a new one.
        String appId = activity.getSharedPreferences("radioset", 0).getString("app_id", "");
        assertTrue(appId.matches("\\d{17}"));
        assertEquals(appId, activity.app_id);
        assertEquals(appId, launch().app_id);
    }

    @Test
    public void playStartsAndStopsTheStream() {
        MainActivity activity = launch();
        String stream = "http://stream.station.example:8000/live.mp3";
        // MediaInfo(1000, 100) gives the stream a 1000 ms duration and a 100 ms preparation delay,
        // which is why the looper is advanced by 100 ms below before playback is checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(1000, 100));
        ImageButton btnPlay = activity.findViewById(R.id.btnPlay);

        btnPlay.performClick();
        // The activity only asks for the service to start. The intent carries the stream URL as
        // the "stream" extra.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(stream, intent.getStringExtra("stream"));
        // isPlaing and the pause icon are set by the click itself, before the service has prepared
        // anything.
        assertTrue(activity.isPlaing);
        assertEquals(R.drawable.pause, shadowOf(btnPlay.getDrawable()).getCreatedFromResId());

        // Builds the service from that intent and delivers it as start id 1, which puts the
        // service in the foreground with a notification.
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class, intent).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // A tap on the notification while the stream prepares keeps the stream.
        service.get().onStartCommand(shadowOf(notification.contentIntent).getSavedIntent(), 0, 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The player is private to PlayService, so it is read by reflection from the mPlayer
        // field.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mPlayer");
        assertTrue(player.isPlaying());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.connecting)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.playing)));
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(PlayService.CHANNEL_ID));
        assertEquals(activity.getString(R.string.main_banner), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.playing), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher_foreground, notification.getSmallIcon().getResId());

        btnPlay.performClick();
        assertEquals(PlayService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop request, so onDestroy is run by hand. The END state
        // then shows that the player was released.
        service.destroy();
        assertFalse(activity.isPlaing);
        assertEquals(R.drawable.play, shadowOf(btnPlay.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.stopping), ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // The system restarts the sticky service with no intent: it plays the stream again.
        PlayService restarted = Robolectric.buildService(PlayService.class).create().get();
        // A null intent has no "stream" extra, yet the player still starts after the same 100 ms.
        restarted.onStartCommand(null, 0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(restarted, "mPlayer")).isPlaying());
    }

    @Test
    public void titleOpensTheSite() {
        MainActivity activity = launch();
        activity.findViewById(R.id.title).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The title's click fires an ACTION_VIEW intent whose data is exactly SITE_URL.
        assertEquals(activity.SITE_URL, intent.getDataString());
    }

    @Test
    public void fabShowsItsMessage() {
        MainActivity activity = launch();
        activity.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // The expected text is compared character for character with the fixed snackbar message.
        assertEquals("Вы кто такие? я вас не звал...", message.getText().toString());
    }
}
