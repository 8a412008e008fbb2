/*
 * Runs the game screen. onCreate registers the effects and the three music loops with
 * SoundManager, stacks the GL view under a strip anchored to the bottom edge, and fetches the menu
 * item on a background thread. onResume and onPause must stay paired: one attaches the view as
 * orientation and location listener and resumes sounds, the other detaches and pauses them. loop
 * and setSound share bSound, loopIndex and loopStream and are synchronized on the activity, so
 * music changes from different threads apply one at a time.
 */
package com.pellanex.rainbowracer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pellanex.rainbowracer.resources.ImageManager;
import com.pellanex.rainbowracer.resources.SpriteResource;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's start: the GL view with the "Remove Ad..." strip over its bottom edge, the sounds,
 * the music loops and the sensor and location listeners.
 */
public class ADCSActivity extends Activity {

    // SoundManager keys of loop_ending, loop_groove and loop_playing; loadSounds uses 1 to 6.
    private static final int LOOP_SOUND = 10;

    private ADCSView mView;
    private SensorManager mSensorManager;
    private LocationManager mLocationManager;
    /**
     * Starts true, so the first loop request plays unless setSound(false) comes before it.
     */
    private boolean bSound = true;
    /**
     * The last loop asked for, or -1 for none; it is kept while sound is off so that
     * setSound(true) can restart it.
     */
    private int loopIndex = -1;
    /**
     * Stream id from SoundManager.playSound for the loop now playing; 0 means no loop is playing.
     */
    private int loopStream = 0;
    /**
     * Volatile because the fetch thread writes both strings while other threads read them; both
     * stay empty until a menu item arrives.
     */
    private volatile String menuUrl = "";
    private volatile String menuMime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // SoundManager is initialised before either block of sounds is added.
        SoundManager.initSounds(this);
        SpriteResource.loadSounds();
        // Keys 10 to 12, so loop(1) plays key 11, loop_groove.
        SoundManager.addSound(LOOP_SOUND, R.raw.loop_ending);
        SoundManager.addSound(LOOP_SOUND + 1, R.raw.loop_groove);
        SoundManager.addSound(LOOP_SOUND + 2, R.raw.loop_playing);

        mView = new ADCSView(this);
        mView.setActivity(this);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(mView);
        // The strip is added after the view, so it draws over the view's bottom edge; on a display
        // 480 px high it is 480 / 8 = 60 px tall.
        layout.addView(new RemoveAdView(this, this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels / 8, Gravity.BOTTOM));
        setContentView(layout);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The menu item comes from the server off the UI thread. Without it the game goes on.
        new Thread() {
            public void run() {
                try {
                    // A null reply leaves the menu unset. A JSON or IO failure is dropped, so the
                    // game runs on with empty url and mime. The image is saved before url and mime
                    // are set and updateMenu is called, so the file exists when the view reloads
                    // the menu.
                    JSONObject menu = mView.getRemote().getMenuInfo();
                    if (menu == null)
                        return;
                    new ImageManager().saveFile(ADCSActivity.this, Base64.decode(menu.getString("image"), Base64.DEFAULT));
                    menuUrl = menu.getString("url");
                    menuMime = menu.getString("mime");
                    mView.updateMenu();
                } catch (JSONException e) {
                } catch (IOException e) {
                }
            }
        }.start();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mView.onResume();
        SoundManager.resume();
        // Both providers report every fix (0 ms, 0 m): a network fix can arrive first, and
        // updateLocation stops all updates once a GPS fix comes in.
        mSensorManager.registerListener(mView, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mView);
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mView);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mView.onPause();
        SoundManager.pause();
        // Detaches the view from sensors and from both location providers while paused; onResume
        // attaches it again.
        mSensorManager.unregisterListener(mView);
        mLocationManager.removeUpdates(mView);
    }

    /**
     * Off stops the playing loop; on starts again the last one asked for.
     */
    public synchronized void setSound(boolean bPlay)
    {
        bSound = bPlay;
        // With a loop playing, off stops it and clears the stream but keeps loopIndex. Example:
        // loopIndex 1, off, then on calls loop(1) and key 11 plays again. On with loopIndex -1
        // plays nothing.
        if (!bPlay && loopStream != 0)
        {
            SoundManager.stopSound(loopStream);
            loopStream = 0;
        }
        else if (bPlay && loopStream == 0 && loopIndex >= 0)
            loop(loopIndex);
    }

    /**
     * -1 stops the music; 0, 1 and 2 loop loop_ending, loop_groove and loop_playing.
     */
    public synchronized void loop(int index)
    {
        // Any playing loop is stopped first, so at most one loop plays. loopIndex is stored even
        // while sound is off.
        if (loopStream != 0)
            SoundManager.stopSound(loopStream);
        loopStream = 0;
        loopIndex = index;
        if (index >= 0 && bSound)
        {
            // Only keys 10 to 12 are registered, so index must be -1, 0, 1 or 2.
            loopStream = SoundManager.playSound(LOOP_SOUND + index, 1.0f);
            SoundManager.loopSound(loopStream);
        }
    }

    /**
     * Opens host + "/" + file in the device's video player. The flag's only caller passes true.
     */
    public void videoPlayer(String host, String file, boolean external)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Example: host "h" and file "v.mp4" give the URI "h/v.mp4", always typed video/mp4.
        i.setDataAndType(Uri.parse(host + "/" + file), "video/mp4");
        startActivity(i);
    }

    public String getMenuUrl()
    {
        return menuUrl;
    }

    public String getMenuMime()
    {
        return menuMime;
    }

    public void updateLocation(Location f)
    {
        // Only a GPS fix stops the updates, removing the view from both providers; network fixes
        // leave them running.
        if (LocationManager.GPS_PROVIDER.equals(f.getProvider()))
            mLocationManager.removeUpdates(mView);
    }

    public void removeAds()
    {
        try {
            // If no app handles the store URI, startActivity throws; the exception is swallowed
            // and the touch does nothing.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        catch (Exception e)
        {
        }
    }
}
