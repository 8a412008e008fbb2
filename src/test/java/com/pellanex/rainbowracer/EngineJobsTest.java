/*
 * Tests the jobs that go only between the Java side and the engine's entry points in ADCSLib.
 * Stored scores are restored at launch, sprites load one per frame, sensor values are turned to
 * the display rotation, touches are passed on, runs are saved, and sound effects, vibration and
 * finish requests are checked. Each test launches with Start.launch, queues a request in an
 * ADCSLib field, and draws a frame so the renderer polls it.
 */
package com.pellanex.rainbowracer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.pellanex.rainbowracer.resources.DataHelper;
import com.pellanex.rainbowracer.resources.SpriteResource;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;

/** The jobs that need only the engine: launch, tilt, touch, save a score, sound effects, vibrate, finish. */
public class EngineJobsTest extends GameTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void launchRestoresScoresAndLoadsEverySpriteOneAFrame() throws Exception {
        // The ghost is stored as bytes: two big-endian floats packed into 8 bytes, which launch
        // must unpack to {1, 2}.
        new DataHelper(app).setScore("ui_level_a", 12.5f, ByteBuffer.allocate(8).putFloat(1f).putFloat(2f).array());
        ActivityController<ADCSActivity> game = Robolectric.buildActivity(ADCSActivity.class).setup();
        assertEquals(12.5f, ADCSLib.scores.get("ui_level_a"), 0);
        assertArrayEquals(new float[] { 1f, 2f }, ADCSLib.ghosts.get("ui_level_a"), 0);

        // Start.load returns the number of frames until loading ended, so equal counts mean one
        // sprite per frame. 800 by 480 is the size load passes to onSurfaceChanged.
        assertEquals(SpriteResource.values().length, Start.load(Start.renderer(game.get())));
        assertEquals(800, ADCSLib.width);
        assertEquals(480, ADCSLib.height);
        assertEquals(SpriteResource.values().length, ADCSLib.sprites.size());
        for (SpriteResource sprite : SpriteResource.values()) {
            Bitmap image = BitmapFactory.decodeStream(app.getResources().openRawResource(sprite.getId()));
            int[] loaded = ADCSLib.sprites.get(sprite.getName());
            // Each loaded sprite keeps {texture, width, height}, so indexes 1 and 2 must match the
            // decoded raw image.
            assertEquals(sprite.getName(), image.getWidth(), loaded[1]);
            assertEquals(sprite.getName(), image.getHeight(), loaded[2]);
        }
    }

    @Test
    public void tiltFollowsTheDisplayRotation() throws Exception {
        Start.launch();
        // Values {10, 20, 30} give (20, 30) at rotation 0. Each quarter turn maps (x, y) to (-y,
        // x), so 90 gives (-30, 20), 180 gives (-20, -30) and 270 gives (30, -20).
        float[][] expected = { { 20, 30 }, { -30, 20 }, { -20, -30 }, { 30, -20 } };
        int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 };
        for (int i = 0; i < rotations.length; i++) {
            shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(rotations[i]);
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                            .setValues(new float[] { 10, 20, 30 }).build());
            assertEquals(expected[i][0], ADCSLib.tiltX, 0);
            assertEquals(expected[i][1], ADCSLib.tiltY, 0);
        }
    }

    @Test
    public void touchesReachTheEngineAsDownMoveUp() throws Exception {
        ADCSView view = Start.view(Start.launch().get());
        // Down, move and up reach the engine as modes 0, 1 and 2. The coordinates are passed
        // unscaled, e.g. x 11 and y 20 for the move.
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int mode = 0; mode < actions.length; mode++) {
            ADCSLib.touchMode = -1;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[mode], 10 + mode, 20, 0));
            assertEquals(mode, ADCSLib.touchMode);
            assertEquals(10 + mode, ADCSLib.touchX, 0);
            assertEquals(20, ADCSLib.touchY, 0);
        }
    }

    @Test
    public void finishedRunIsStoredThenUpdatedAndComesBackAtTheNextStart() throws Exception {
        ActivityController<ADCSActivity> game = Start.launch();
        ADCSView.Renderer renderer = Start.renderer(game.get());
        DataHelper scores = new DataHelper(app);
        // The second run for the same level replaces the first row, so the table holds one row,
        // with score 25.
        finishRun(renderer, 30f, 1f, 2f);
        assertEquals(30.0, scores.getScore("ui_level_b"), 0);
        finishRun(renderer, 25f, 3f);
        assertEquals(25.0, scores.getScore("ui_level_b"), 0);
        assertEquals(1, scores.selectAll().size());
        game.pause().stop().destroy();

        // The ADCSLib fields are reset by hand, so the next launch can restore only from the
        // stored table: 25 with ghost {3}.
        resetEngine();
        Start.launch();
        assertEquals(25f, ADCSLib.scores.get("ui_level_b"), 0);
        assertArrayEquals(new float[] { 3f }, ADCSLib.ghosts.get("ui_level_b"), 0);
    }

    private static void finishRun(ADCSView.Renderer renderer, float score, float... ghost) {
        // Queues one save: doSetScore answers 1 once during the frame and then 0, so the run is
        // stored only once.
        ADCSLib.runLevel = "ui_level_b";
        ADCSLib.runScore = score;
        ADCSLib.runGhost = ghost;
        ADCSLib.saveRun = true;
        renderer.onDrawFrame(null);
    }

    @Test
    public void soundEffectsPlayOnlyWhileSoundIsOn() throws Exception {
        ADCSView.Renderer renderer = Start.renderer(Start.launch().get());
        renderer.onDrawFrame(null); // the first frame hands on the sound setting
        ADCSLib.sound = 4;
        renderer.onDrawFrame(null);
        // The stream id returned for effect 4, sound_hit, is handed back through setStream; it is
        // expected to be 1.
        await(() -> ADCSLib.stream == 1);
        assertTrue(soundPool().wasResourcePlayed(R.raw.sound_hit));

        ADCSLib.soundOff = true;
        renderer.onDrawFrame(null);
        ADCSLib.sound = 5;
        renderer.onDrawFrame(null);
        // With sound off, effect 5 must never play; the sleep gives a late playback time to show.
        Thread.sleep(200);
        assertFalse(soundPool().wasResourcePlayed(R.raw.sound_star));
    }

    @Test
    public void aHardKnockVibratesWhileVibrationIsOn() throws Exception {
        ADCSView.Renderer renderer = Start.renderer(Start.launch().get());
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // A knock of 4.1 does not vibrate, but -4.2 vibrates for 45 ms, so only the knock's size
        // counts, not its sign.
        ADCSLib.knock = 4.1f;
        renderer.onDrawFrame(null);
        assertFalse(vibrator.isVibrating());
        ADCSLib.knock = -4.2f;
        renderer.onDrawFrame(null);
        await(() -> vibrator.getMilliseconds() == 45);

        ShadowVibrator.reset();
        // With vibration off, even a knock of 9 does not vibrate.
        ADCSLib.vibrateOff = true;
        ADCSLib.knock = 9f;
        renderer.onDrawFrame(null);
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void finishRequestClosesTheActivity() throws Exception {
        ADCSActivity activity = Start.launch().get();
        ADCSLib.finish = true;
        Start.renderer(activity).onDrawFrame(null);
        // The finish request is posted through the main looper, which is idled before isFinishing
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
