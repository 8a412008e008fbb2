/*
 * Wraps one static SoundPool for the whole app. initSounds must run before any other call because
 * it creates the pool, the index map and the audio manager. addSound loads a resource under an
 * index the caller chooses, and playSound plays it at the current music volume and returns a
 * stream id. loopSound and stopSound take that id, while pause and resume act on every stream
 * through the pool's auto calls.
 */
package com.pellanex.rainbowracer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    private static Map<Integer, Integer> mSoundPoolMap;
    private static AudioManager  mAudioManager;
    private static Context mContext;
    private static SoundPool mSoundPool;
    private static boolean loading = false;

    public static void initSounds(Context theContext) { 
         mContext = theContext;         
         // At most two sounds play at once, on the music stream.
         mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
         mSoundPoolMap = new HashMap<Integer, Integer>();         
         mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    } 

    public static void addSound(int index, int soundId) {
         // The map keeps the pool's sample id, not the resource id, and reusing an index
         // overwrites the earlier entry.
         mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
    } 

    public static int playSound(int index, float rate) {
         float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
         // Scales the system music volume into 0..1, so level 7 of 15 plays at about 0.47.
         streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
         return mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, rate);
    }
    
    public static void loopSound(int stream) {
    	// A loop count of -1 repeats the stream until it is stopped.
    	mSoundPool.setLoop(stream, -1);
    }
    
    public static void pause() {
    	mSoundPool.autoPause();
    }
    
    public static void resume() {
    	mSoundPool.autoResume();
    }

    public static void stopSound(int stream) {
         mSoundPool.stop(stream);
    }
}
