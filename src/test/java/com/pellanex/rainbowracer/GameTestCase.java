/*
 * Base class for the game tests: runs them under Robolectric, with RecordingSoundPool shadowing
 * SoundPool, and resets ADCSLib's public static fields and the recorded calls before each test. It
 * also offers helpers: await polls a condition, locate delivers a location fix, and soundPool
 * reads SoundManager's pool.
 */
package com.pellanex.rainbowracer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** The engine stand-in starts afresh for each test; SoundPool's stops, pauses and resumes are recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTestCase.RecordingSoundPool.class)
public abstract class GameTestCase {

    @Before
    public void resetEngine() throws Exception {
        // Maps are cleared. Any other final field is taken to be a collection and cleared.
        // Everything else goes to its type's default, read from a one-element array, or to null.
        // So touchMode becomes 0, not its declared -1, and runGhost becomes null.
        for (Field field : ADCSLib.class.getFields()) {
            if (field.get(null) instanceof Map)
                ((Map<?, ?>) field.get(null)).clear();
            else if (Modifier.isFinal(field.getModifiers()))
                ((Collection<?>) field.get(null)).clear();
            else
                field.set(null, field.getType().isPrimitive() ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
        }
        // The list is static and outlives each test, so it is emptied here.
        RecordingSoundPool.calls.clear();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to ten seconds, idling the main looper each pass so posted work
        // can run; the final assert fails the test if the condition never holds.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A fix from the provider, handed to the listeners as the location manager would. */
    static void locate(String provider, double latitude, double longitude, Float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A null accuracy leaves the fix with no accuracy at all, not with accuracy zero.
        if (accuracy != null)
            location.setAccuracy(accuracy);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(provider, location);
        // Idling delivers the fix to the listeners before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowSoundPool soundPool() throws Exception {
        // Reads SoundManager's private static pool by reflection, so the field name must stay
        // mSoundPool.
        Field field = SoundManager.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(null));
    }

    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Synchronized because sound calls can come from threads other than the test's.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected void stop(int stream) { calls.add("stop"); }

        @Implementation
        protected void setLoop(int stream, int loop) { calls.add("loop " + loop); }

        @Implementation
        protected void autoPause() { calls.add("pause"); }

        @Implementation
        protected void autoResume() { calls.add("resume"); }
    }
}
