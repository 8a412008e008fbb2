package com.pellanex.rainbowracer;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's native engine (physics, menus, drawing), which is not in this source
 * and is not rebuilt. It draws and simulates nothing: it keeps what the Java side hands it, in
 * fields that the start and the tests read. The player's side, what the engine's menus would ask
 * for, is queued by whoever drives it in the public fields below "Queued"; each poll hands its
 * request on once, then answers 0 again. Calls come from the GL thread and the network threads.
 */
public class ADCSLib {

	// Handed over by the Java side
	public static volatile int width, height;
	/** Sprite name to {texture, width, height}. */
	public static final Map<String, int[]> sprites = Collections.synchronizedMap(new LinkedHashMap<String, int[]>());
	public static volatile boolean loaded;
	public static volatile int touchMode = -1;
	public static volatile float touchX, touchY, tiltX, tiltY;
	public static volatile double latitude, longitude;
	public static final Map<String, Float> scores = Collections.synchronizedMap(new LinkedHashMap<String, Float>());
	public static final Map<String, float[]> ghosts = Collections.synchronizedMap(new LinkedHashMap<String, float[]>());
	public static volatile String challengeLevel;
	public static volatile float challengeScore;
	public static volatile float[] challengeGhost;
	/** Board rows as the server sends them: rank + "_" + level to "id score name". */
	public static final Map<String, String> board = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public static volatile String country, region;
	public static volatile int worldRank, countryRank, regionRank;
	/** The requests that failed: "challenge", "retrieve", "upload". */
	public static final Set<String> failed = Collections.synchronizedSet(new HashSet<String>());
	public static volatile int stream;

	// Queued: the player's side
	public static volatile String runLevel, userName;
	public static volatile float runScore;
	public static volatile float[] runGhost = new float[0];
	public static volatile boolean saveRun, uploadRun, retrieve, video, link, finish;
	public static volatile boolean soundOff, vibrateOff;
	public static volatile int challengeId, retrieveBoard, sound, loop;
	public static volatile float knock;

	public static void init(int w, int h) { width = w; height = h; }

	public static void draw(int mode, int unused) { if (mode == 2) loaded = true; }

	public static void sprite(String name, int texture, int w, int h) { sprites.put(name, new int[] { texture, w, h }); }

	public static void touch(int mode, float x, float y) { touchMode = mode; touchX = x; touchY = y; }

	public static void orientation(int unused, float x, float y) { tiltX = x; tiltY = y; }

	public static void setLocation(double lat, double lon) { latitude = lat; longitude = lon; }

	public static void setScore(String level, float score, float[] ghost) { scores.put(level, score); ghosts.put(level, ghost); }

	public static synchronized int doSetScore() { int r = saveRun ? 1 : 0; saveRun = false; return r; }

	public static String doSetScoreName() { return runLevel; }

	public static float doSetScoreValue() { return runScore; }

	public static float[] doSetScoreGhost() { return runGhost; }

	public static synchronized int doChallenge() { int r = challengeId; challengeId = 0; return r; }

	public static void setChallenge(String level, float score, float[] ghost) {
		challengeGhost = ghost; challengeScore = score; challengeLevel = level;
	}

	public static void challengeFailed() { failed.add("challenge"); }

	public static synchronized int doRetrieve() { int r = retrieve ? 1 : 0; retrieve = false; return r; }

	public static int doRetrieveBoard() { return retrieveBoard; }

	public static double doSetLatitude() { return latitude; }

	public static double doSetLongitude() { return longitude; }

	public static void setBoardData(int id, int rank, String name, String level, double score) {
		board.put(rank + "_" + level, id + " " + score + " " + name);
	}

	public static void retrieveDone(String c, String r) { region = r; country = c; }

	public static void retrieveFailed() { failed.add("retrieve"); }

	public static synchronized int doUploadScore() { int r = uploadRun ? 1 : 0; uploadRun = false; return r; }

	public static String doSetUserName() { return userName; }

	public static void setUploadScore(int world, int inCountry, int inRegion, String c, String r) {
		worldRank = world; countryRank = inCountry; regionRank = inRegion; region = r; country = c;
	}

	public static void uploadFailed() { failed.add("upload"); }

	public static synchronized int doVideo() { int r = video ? 1 : 0; video = false; return r; }

	public static synchronized int doLink() { int r = link ? 1 : 0; link = false; return r; }

	public static synchronized int doFinish() { int r = finish ? 1 : 0; finish = false; return r; }

	public static synchronized int playSound() { int r = sound; sound = 0; return r; }

	public static void setStream(int s) { stream = s; }

	public static synchronized int loopSound() { int r = loop; loop = 0; return r; }

	/** -1 answers the setting, 1 on and 0 off; another value sets it. Sound starts on. */
	public static int enableSound(int value) {
		if (value != -1) soundOff = value == 0;
		return soundOff ? 0 : 1;
	}

	public static int enableVibrate(int value) {
		if (value != -1) vibrateOff = value == 0;
		return vibrateOff ? 0 : 1;
	}

	public static synchronized float doVibrate() { float r = knock; knock = 0; return r; }
}
