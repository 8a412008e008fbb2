/*
 * Tests the activity's jobs by queuing requests in ADCSLib's fields and running renderer frames by
 * hand. It checks what reaches SoundPool, whose calls RecordingSoundPool records, which intents
 * get started, and which listeners the sensor and location managers hold. Each test launches
 * through Start.launch, and GameTestCase resets the ADCSLib fields and the recorded calls before
 * each test.
 */
package com.pellanex.rainbowracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSoundPool;

/** The jobs that run through the activity: music, sound on/off, video, remove ad, location, pause and resume. */
public class ActivityJobsTest extends GameTestCase {

    /**
     * Under Robolectric the application context returns the same system services the activity
     * registered with.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void musicFollowsTheLoopRequestsAndTheSoundSetting() throws Exception {
        // Sound is off before launch, so the first frame hands an off setting to the activity.
        ADCSLib.soundOff = true;
        ADCSView.Renderer renderer = Start.renderer(Start.launch().get());
        ShadowSoundPool pool = soundPool();
        List<String> calls = RecordingSoundPool.calls;
        calls.clear();
        renderer.onDrawFrame(null); // the first frame hands on the sound setting
        ADCSLib.loop = 2;
        renderer.onDrawFrame(null);
        // The sleep gives a late playback time to happen, so the check that nothing played while
        // sound is off means something.
        Thread.sleep(200);
        assertFalse(pool.wasResourcePlayed(R.raw.loop_groove));

        ADCSLib.soundOff = false;
        renderer.onDrawFrame(null);
        // Turning sound on restarts the stored loop request: engine value 2 plays loop_groove, and
        // value 3 below plays loop_playing.
        assertTrue(pool.wasResourcePlayed(R.raw.loop_groove));
        ADCSLib.loop = 3;
        renderer.onDrawFrame(null);
        // "loop -1" is setLoop asking SoundPool to repeat forever. Switching loops stops the
        // groove stream before the next one loops.
        await(() -> calls.equals(Arrays.asList("loop -1", "stop", "loop -1")));
        assertTrue(pool.wasResourcePlayed(R.raw.loop_playing));

        ADCSLib.soundOff = true;
        renderer.onDrawFrame(null);
        // Turning sound off adds exactly one stop and no new loop.
        assertEquals(Arrays.asList("loop -1", "stop", "loop -1", "stop"), calls);
        ADCSLib.soundOff = false;
        renderer.onDrawFrame(null);
        // Turning sound on again replays the kept request, so loop_playing has started twice.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.loop_playing).size());
        ADCSLib.loop = -1;
        renderer.onDrawFrame(null);
        // A loop value of -1 only stops the music; no loop starts after the last stop.
        await(() -> calls.equals(Arrays.asList("loop -1", "stop", "loop -1", "stop", "loop -1", "stop")));
    }

    @Test
    public void videoRequestOpensTheVideo() throws Exception {
        ADCSActivity activity = Start.launch().get();
        ADCSLib.video = true;
        Start.renderer(activity).onDrawFrame(null);
        // Idling the main looper runs any work the frame posted to the main thread before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.media-host.example/video.mp4", intent.getDataString());
        assertEquals("video/mp4", intent.getType());
    }

    @Test
    public void touchingTheStripOpensTheStorePage() throws Exception {
        ADCSActivity activity = Start.launch().get();
        ViewGroup layout = (ViewGroup) Start.view(activity).getParent();
        // Child 1 of the frame layout is the strip, because it was added after the GL view; a
        // touch down inside it opens the store page.
        layout.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.pellanex.rainbowracer", intent.getDataString());
    }

    @Test
    public void theBestFixIsKeptAndAGpsFixStopsTheUpdates() throws Exception {
        ADCSView view = Start.view(Start.launch().get());
        // The 50 m network fix is kept. Worse fixes at 80 m, and one with no accuracy set, leave
        // it in place, and GPS listening goes on.
        locate(LocationManager.NETWORK_PROVIDER, 52.3, 13.4, 50f);
        assertEquals(52.3, view.getLocation().getLatitude(), 0);
        assertEquals(52.3, ADCSLib.latitude, 0);
        assertEquals(13.4, ADCSLib.longitude, 0);

        locate(LocationManager.NETWORK_PROVIDER, 1, 1, 80f);
        locate(LocationManager.NETWORK_PROVIDER, 2, 2, null);
        assertEquals(52.3, view.getLocation().getLatitude(), 0);
        assertEquals(52.3, ADCSLib.latitude, 0);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(view));

        // A 5 m GPS fix replaces the kept one, and updateLocation then removes the view from every
        // provider.
        locate(LocationManager.GPS_PROVIDER, 52.31, 13.41, 5f);
        assertEquals(52.31, view.getLocation().getLatitude(), 0);
        assertEquals(52.31, ADCSLib.latitude, 0);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void listenersAndSoundsPauseAndResumeWithTheActivity() throws Exception {
        ActivityController<ADCSActivity> game = Start.launch();
        ADCSView view = Start.view(game.get());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertTrue(shadowOf(sensors).hasListener(view));
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(view));
        assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(view));

        game.pause();
        assertFalse(shadowOf(sensors).hasListener(view));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        game.resume();
        assertTrue(shadowOf(sensors).hasListener(view));
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(view));
        assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(view));
        // The first "resume" comes from onResume during launch; pause and resume then each add one
        // call.
        assertEquals(Arrays.asList("resume", "pause", "resume"), RecordingSoundPool.calls);
    }
}
