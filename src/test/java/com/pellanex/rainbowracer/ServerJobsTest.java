/*
 * Tests the requests that go to a GameServer running inside the test: score upload, leaderboard,
 * challenge and the menu item. Each test that needs a server builds it with a menu url, mime type
 * and image path, or with nulls, and stopServer shuts it down afterwards. The remaining tests run
 * with no server or no location fix and check that failures reach the engine and which of them
 * show the toast.
 */
package com.pellanex.rainbowracer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the server stand-in: upload, leaderboard, challenge, menu item, and their failures. */
public class ServerJobsTest extends GameTestCase {

    /**
     * The toast text expected when a request cannot reach the server.
     */
    private static final String NO_INTERNET = "Please enable your internet and GPS.";
    private GameServer server;
    private ADCSView.Renderer renderer;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** Launches the game and gives it a fix at the given place. */
    private void start(double latitude, double longitude) throws Exception {
        renderer = Start.renderer(Start.launch().get());
        // A 5 m GPS fix gives the engine coordinates and stops location updates.
        locate(LocationManager.GPS_PROVIDER, latitude, longitude, 5f);
    }

    private void upload(String name, float score, float... ghost) throws Exception {
        // country is cleared first, so the await sees this upload's reply and not an earlier one;
        // the await ends on a reply or on any failure.
        ADCSLib.country = null;
        ADCSLib.runLevel = "ui_level_a";
        ADCSLib.runScore = score;
        ADCSLib.runGhost = ghost;
        ADCSLib.userName = name;
        ADCSLib.uploadRun = true;
        renderer.onDrawFrame(null);
        await(() -> ADCSLib.country != null || !ADCSLib.failed.isEmpty());
    }

    @Test
    public void uploadSendsTheRunAndTheRanksComeBack() throws Exception {
        server = new GameServer(null, null, null);
        start(52.3, 13.4);
        upload("Jo Ann", 30.5f, 1f, 2f);
        upload("Max", 40f);
        // A 40 sent after a 30.5 ranks second at every level. At 52.3, 13.4 the server answers
        // region "52/13" and country "50/10".
        assertEquals(2, ADCSLib.worldRank);
        assertEquals(2, ADCSLib.countryRank);
        assertEquals(2, ADCSLib.regionRank);
        assertEquals("50/10", ADCSLib.country);
        assertEquals("52/13", ADCSLib.region);
        assertTrue(ADCSLib.failed.isEmpty());
    }

    @Test
    public void leaderboardForTheEngineLocationReachesTheEngine() throws Exception {
        server = new GameServer(null, null, null);
        start(52.3, 13.4);
        upload("Jo Ann", 30.5f, 1f);
        upload("Max Mustermann", 25f, 2f);
        ADCSLib.country = null;
        // Board 1 returns rows keyed rank_level: the 25 entry, id 2, is rank 1 and the 30.5 entry,
        // id 1, is rank 2.
        ADCSLib.retrieveBoard = 1;
        ADCSLib.retrieve = true;
        renderer.onDrawFrame(null);
        await(() -> ADCSLib.country != null);
        assertEquals("2 25.0 Max Mustermann", ADCSLib.board.get("1_ui_level_a"));
        assertEquals("1 30.5 Jo Ann", ADCSLib.board.get("2_ui_level_a"));
        assertEquals("52/13", ADCSLib.region);

        // Asking for board 3 ends in a "retrieve" failure instead of a reply.
        ADCSLib.retrieveBoard = 3;
        ADCSLib.retrieve = true;
        renderer.onDrawFrame(null);
        await(() -> ADCSLib.failed.contains("retrieve"));
    }

    @Test
    public void challengeBringsTheEntrysLevelScoreAndGhost() throws Exception {
        server = new GameServer(null, null, null);
        start(52.3, 13.4);
        upload("Jo Ann", 30.5f, 1.5f, -2.25f, 7f);
        // Id 1 is the entry just uploaded; its ghost, with negative and fractional values, must
        // come back exactly.
        ADCSLib.challengeId = 1;
        renderer.onDrawFrame(null);
        await(() -> ADCSLib.challengeLevel != null);
        assertEquals("ui_level_a", ADCSLib.challengeLevel);
        assertEquals(30.5f, ADCSLib.challengeScore, 0);
        assertArrayEquals(new float[] { 1.5f, -2.25f, 7f }, ADCSLib.challengeGhost, 0);
    }

    @Test
    public void withoutNetworkEachRequestFailsWithTheToastAndNoMenuItem() throws Exception {
        // No server is built here, so all three queued requests fail, each shows the toast once,
        // and no menu sprite is loaded.
        start(52.3, 13.4);
        ADCSLib.challengeId = 1;
        ADCSLib.retrieve = true;
        upload("Jo Ann", 30.5f, 1f);
        await(() -> ADCSLib.failed.size() == 3);
        await(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(NO_INTERNET, ShadowToast.getTextOfLatestToast());
        renderer.onDrawFrame(null);
        assertFalse(ADCSLib.sprites.containsKey("ui_menu_ad"));
    }

    @Test
    public void aReplyWithoutTheExpectedKeysFailsWithTheToast() throws Exception {
        server = new GameServer(null, null, null);
        start(52.3, 13.4);
        // No entry has id 9, so the reply lacks the expected keys and the challenge fails with the
        // toast.
        ADCSLib.challengeId = 9;
        renderer.onDrawFrame(null);
        await(() -> ADCSLib.failed.contains("challenge"));
        await(() -> NO_INTERNET.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadWithoutLocationFailsWithoutTheToast() throws Exception {
        server = new GameServer(null, null, null);
        // No fix is given, so the upload fails as "upload" only; the sleep and idle give a late
        // toast time to appear, and none must.
        renderer = Start.renderer(Start.launch().get());
        upload("Jo Ann", 30.5f, 1f);
        assertEquals(new HashSet<String>(Arrays.asList("upload")), ADCSLib.failed);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void menuItemShowsInTheGameAndItsLinkOpens() throws Exception {
        server = new GameServer("http://www.game-server.example/more.html", "text/html", "stubs/menu_item.png");
        ADCSActivity activity = Start.launch().get();
        renderer = Start.renderer(activity);
        // Frames are drawn inside the poll until the fetched menu image is loaded as sprite
        // ui_menu_ad, here 128 by 64.
        await(() -> {
            renderer.onDrawFrame(null);
            return ADCSLib.sprites.containsKey("ui_menu_ad");
        });
        assertArrayEquals(new int[] { 128, 64 }, Arrays.copyOfRange(ADCSLib.sprites.get("ui_menu_ad"), 1, 3));

        // A link request opens the menu url with the mime type the server sent.
        ADCSLib.link = true;
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.game-server.example/more.html", intent.getDataString());
        assertEquals("text/html", intent.getType());
    }
}
