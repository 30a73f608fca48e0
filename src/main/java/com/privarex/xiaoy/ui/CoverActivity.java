/*
 * A splash screen runs as a timed sequence on the main thread. onCreate loads four sounds into a
 * static SoundPool and then posts three delayed steps. At 1.5 s the seal image appears with a
 * scale-in animation; at 2 s the crack background shows and sound 4 plays; at 3 s MainActivity
 * opens and the splash finishes. playLoadedSound is static and reads the pool and audio manager
 * that initSound sets up, so initSound must run before any call to it.
 */
package com.privarex.xiaoy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class CoverActivity extends Activity {

    private ImageView coverCrak;
    private ImageView coverSeal;

    private static SoundPool mSoundPool;
    private static AudioManager am;
    /**
     * Maps the keys 1 to 4 passed to playLoadedSound onto the sample ids returned by
     * SoundPool.load.
     */
    private static Map<Integer, Integer> soundsMap = new HashMap<Integer, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        coverCrak = (ImageView) findViewById(R.id.cover_crak);
        coverSeal = (ImageView) findViewById(R.id.cover_seal);
        initSound();

        final Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
                R.anim.scale_in);
        // All three steps are posted at once, so each delay counts from onCreate rather than from
        // the previous step.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                coverSeal.setImageResource(R.drawable.seal);
                coverSeal.startAnimation(hyperspaceJumpAnimation);
            }
        }, 1500);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                coverCrak.setBackgroundResource(R.drawable.crak);
                // Key 4 is the sample loaded from sound_peng in initSound.
                playLoadedSound(4);
                LOG.zz("CoverAcitivty", "playSound");
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Back has already finished the splash: the user left, so nothing opens.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(CoverActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    private void initSound() {
        // Allows up to 5 simultaneous streams on the music stream; the last argument, the
        // sample-rate quality, is 0.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        am = (AudioManager) XYApp.get().getSystemService(Context.AUDIO_SERVICE);
        soundsMap.put(1, mSoundPool.load(this, R.raw.sound_click, 1));
        soundsMap.put(2, mSoundPool.load(this, R.raw.sound_dialog_enter, 1));
        soundsMap.put(3, mSoundPool.load(this, R.raw.sound_move, 1));
        soundsMap.put(4, mSoundPool.load(this, R.raw.sound_peng, 1));
    }

    public static void playLoadedSound(int soundId) {
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Plays at the current music volume as a fraction of the maximum; for example, volume 6 of
        // 15 gives 0.4 for both channels.
        float volumnRatio = volumnCurrent / audioMaxVolumn;
        // Arguments after the volumes are priority 1, no loop (0) and normal playback rate 1.
        mSoundPool.play(soundsMap.get(soundId), volumnRatio, volumnRatio, 1, 0, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
