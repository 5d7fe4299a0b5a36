/*
 * Wraps a SoundPool of up to four simultaneous music-stream sounds and scales playback to the
 * device's current music volume. initSounds must run first. addSound then registers each resource
 * under a caller-chosen index, which the play methods look up, and release frees the pool.
 */
package com.pririria.app.speeddetector.api;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager
{    
    private SoundPool mSoundPool;
    private AudioManager  mAudioManager;
    private Context mContext;
    private HashMap<Integer, Integer> mSoundPoolMap;
    
    public void initSounds(Context theContext)
    {
         mContext = theContext;
         mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
         mSoundPoolMap = new HashMap<Integer, Integer>();
         mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addSound(int index,int soundID)
    {
        // Maps index to the sound id the pool returns. SoundPool loads asynchronously, so a play
        // call made straight after this may not be heard.
        mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
    }

    public void playSound(int index)
    {
        float streamVolume = getStreamVolume();
        // The index must have been added first, because the Integer looked up here is unboxed for
        // play.
        mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
    }
    
    //streamVolumeRate: 0.0 ~ 1.0
    //playTimes: 0: infinity. 1~: assigned times.
    public void playSound(int index, double streamVolumeRate, int playTimes)
    {

    	float streamVolume = (float) (getStreamVolume() * streamVolumeRate);
    	// loop is playTimes - 1: a value of 3 gives 2 repeats, three plays in all, while 0 gives
    	// -1, which is SoundPool's endless loop.
    	mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, playTimes - 1, 1f);
    }

    public void playLoopedSound(int index)
    {
        float streamVolume = getStreamVolume();
    	mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
    }

    // the music stream's volume index as the pool's 0.0 ~ 1.0
    private float getStreamVolume()
    {
        // With music at index 6 of a maximum of 15, the result is 0.4.
        return (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void release()
    {
        mSoundPool.release();
    }
}
