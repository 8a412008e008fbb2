package com.pellanex.rainbowracer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.pellanex.rainbowracer.resources.SpriteResource;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the game in Robolectric with the engine and server stand-ins (mvn -q test -Dtest=Start):
 * launches ADCSActivity, plays the GL thread's part on the view's own renderer, prints what the
 * engine received, then pauses the activity. The tests launch the game the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer("http://www.game-server.example/more.html", "text/html", "stubs/menu_item.png");
        try {
            ActivityController<ADCSActivity> game = launch();
            ADCSView.Renderer renderer = renderer(game.get());
            for (long end = System.currentTimeMillis() + 5000; !ADCSLib.sprites.containsKey("ui_menu_ad")
                    && System.currentTimeMillis() < end; Thread.sleep(20))
                renderer.onDrawFrame(null);
            int[] menu = ADCSLib.sprites.get("ui_menu_ad");
            System.out.println("engine size: " + ADCSLib.width + "x" + ADCSLib.height);
            System.out.println("sprites loaded: " + (ADCSLib.sprites.size() - (menu == null ? 0 : 1)) + " of "
                    + SpriteResource.values().length + ", loading ended: " + ADCSLib.loaded);
            System.out.println("scores restored: " + ADCSLib.scores);
            System.out.println("sound: " + (ADCSLib.enableSound(-1) == 1 ? "on" : "off"));
            System.out.println("menu item: " + (menu == null ? "none" : menu[1] + "x" + menu[2] + ", link "
                    + game.get().getMenuUrl() + " (" + game.get().getMenuMime() + ")"));
            game.pause();
        } finally {
            server.stop();
        }
    }

    /** Launches the activity with an orientation sensor and loads the game as the GL thread would. */
    static ActivityController<ADCSActivity> launch() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        ActivityController<ADCSActivity> game = Robolectric.buildActivity(ADCSActivity.class).setup();
        load(renderer(game.get()));
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Surface created, changed to a landscape size, then frames until loading ends: their count. */
    static int load(ADCSView.Renderer renderer) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        int frames = 0;
        for (; !ADCSLib.loaded; frames++)
            renderer.onDrawFrame(null);
        return frames;
    }

    static ADCSView view(ADCSActivity activity) {
        return (ADCSView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    static ADCSView.Renderer renderer(ADCSActivity activity) throws Exception {
        Field field = ADCSView.class.getDeclaredField("myRenderer");
        field.setAccessible(true);
        return (ADCSView.Renderer) field.get(view(activity));
    }
}
