/*
 * Hosts the tabbed pager and holds state that the fragments read through their activity: the
 * preferences, server URLs, device and install ids, the current day number and per-section update
 * stamps. onCreate sets up the tabs, then loads or creates the install id before any fragment uses
 * it. onClickPlay handles clicks on the play button and the title. It starts or stops PlayService
 * and swaps the button icon, or opens the station site.
 */
package com.valnetra.radio_studio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.valnetra.radio_studio.ui.main.SectionsPagerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    /**
     * Name of the private preferences file opened in onCreate; fragments read their cached pages
     * and stamps from it through settings.
     */
    public String PREFS_FILE = "radioset";
    MediaPlayer mediaPlayer;

    public String APP_URL_RES = "http://app.station.example/api/";
    public String SITE_URL = "http://station.example/";
    /**
     * Default install id, replaced in onCreate by the value stored under app_id.
     */
    public String app_id = "000000";
    public String andr_id = "";

    private ImageButton btnPlay;
    private TextView TitleUrl;

    public int LAST_LOGO1_UPDATE = 18000;
    public int LAST_SLIDES_UPDATE = 18000;
    public int LAST_CONTACTS_UPDATE = 18000;

    public int max_slides = 20;
    /**
     * Whole days since the Unix epoch, fixed when the activity is created: 86,400,000 ms is 86,400
     * s, 1,440 min and 24 h, which gives day 1.
     */
    public int now_dat = (int) (new Date().getTime() / 1000 / 60 / 60 / 24);
    public int slide_id = 1;

    /**
     * Records only what this activity last asked the service to do, not whether audio is actually
     * playing; a new activity instance starts at false.
     */
    public boolean isPlaing = false;

    /**
     * Assigned in onCreate, so fragments that read it must run after that.
     */
    public SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        FloatingActionButton fab = findViewById(R.id.fab);
        settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        // Sent as andr_id with every feedback post.
        andr_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("MyLogs", "ANDROID_ID: "+andr_id);
        app_id = settings.getString("app_id", "000000");
        if(app_id=="000000") {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            final Date date = new Date();
            SharedPreferences.Editor editor = settings.edit();
            // Stores the current time formatted to 17 digits, from year to millisecond, then reads
            // it back so that app_id matches the saved value.
            editor.putString("app_id",dateFormat.format(date));
            editor.apply();
            app_id = settings.getString("app_id", "000000");
        }
        Log.d("MyLogs", "app_id: "+app_id);
        mediaPlayer = new MediaPlayer();
        btnPlay = this.findViewById(R.id.btnPlay);
        TitleUrl = this.findViewById(R.id.title);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Вы кто такие? я вас не звал...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }
    /**
     * Dispatches on the clicked view's id: btnPlay toggles playback and title opens SITE_URL with
     * an ACTION_VIEW intent.
     */
    public void onClickPlay(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btnPlay:
                if (!isPlaing) {
                    intent = new Intent(this, PlayService.class);
                    intent.putExtra("stream", "http://stream.station.example:8000/live.mp3");
                    // Started as a foreground service so it can keep playing in the background;
                    // the stream URL travels in the stream extra.
                    ContextCompat.startForegroundService(this, intent);

                    isPlaing = true;
                    btnPlay.setImageResource(R.drawable.pause);
                } else {
                    intent = new Intent(this, PlayService.class);
                    // Stopping uses an intent for the same service class; the service's onDestroy
                    // stops and releases its player.
                    stopService(intent);
                    isPlaing = false;
                    btnPlay.setImageResource(R.drawable.play);
                }
                break;
            case R.id.title:
                Uri address = Uri.parse(SITE_URL);
                Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
                startActivity(openlinkIntent);
                break;
            default:
                break;
        }
    }
}
