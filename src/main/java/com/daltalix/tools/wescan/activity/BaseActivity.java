/*
 * Every screen extends this to get a context field, a banner reload on resume, sound playback and
 * a shared HTTP listener. Subclasses assign bannerAdView, override onClick and onResponse, and
 * pass httpListener to their requests. The SoundPool is created lazily on the first sound, and its
 * state is kept in three collections. The activity's lock guards those collections for loadSound,
 * playSound, the load-complete callback and onDestroy.
 */
package com.daltalix.tools.wescan.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;

import com.smart.adlibrary.net.HttpListener;
import com.smart.adlibrary.net.HttpResponse;
import com.smart.adlibrary.view.SmartBannerAdView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of every screen: context, banner reload, sounds and HTTP replies.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate so inner listeners and subclasses can use the activity as a Context.
     */
    Context context;
    /**
     * Set when leaving the screen; the banner reloads on the next resume.
     */
    boolean pendingReload;
    SmartBannerAdView bannerAdView;

    SoundPool soundPool;
    /** Raw resource to sound id. */
    final Map<Integer, Integer> soundIds = new HashMap<>();
    /** Sound ids that finished loading. */
    final Set<Integer> loadedSounds = new HashSet<>();
    /** Sound id to loop count, played once loaded. */
    final Map<Integer, Integer> waitingSounds = new HashMap<>();

    /**
     * Hands each reply to onResponse.
     */
    HttpListener httpListener = new HttpListener() {
        @Override
        public void onResponse(HttpResponse response) {
            // Forwards to the overridable method, so a subclass handles replies without making its
            // own listener.
            BaseActivity.this.onResponse(response);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before subclasses call setContentView, so it is ready for anything they build.
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads only when the flag is set and a subclass has assigned bannerAdView. The flag
        // clears either way, so one departure causes at most one reload.
        if (pendingReload && bannerAdView != null) {
            bannerAdView.loadAd();
        }
        pendingReload = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Takes the same monitor as the load-complete callback. A load that finishes during
        // teardown then sees soundPool null, fails the pool check and does nothing.
        synchronized (this) {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
            // Clearing the maps lets a later loadSound start over with a new pool, since the old
            // ids mean nothing to it.
            soundIds.clear();
            loadedSounds.clear();
            waitingSounds.clear();
        }
    }

    /**
     * Starts loading a raw sound once; returns its sound id.
     */
    final synchronized int loadSound(int rawRes) {
        // A resource that was already requested returns its first id, even while it is still
        // loading, so repeated plays never load it twice.
        Integer id = soundIds.get(rawRes);
        if (id != null) {
            return id;
        }
        if (soundPool == null) {
            // Up to four sounds play at once, on the music stream.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    synchronized (BaseActivity.this) {
                        // The waiting entry is removed whatever the status, so a failed load drops
                        // its pending play instead of retrying it.
                        Integer loop = waitingSounds.remove(sampleId);
                        // Status 0 is success. The pool comparison ignores callbacks from a pool
                        // released in onDestroy.
                        if (status == 0 && pool == soundPool) {
                            loadedSounds.add(sampleId);
                            if (loop != null) {
                                // Plays at full volume and normal rate with the loop count saved
                                // by playSound. For example, loop 0 plays once and -1 repeats
                                // until stopped.
                                pool.play(sampleId, 1, 1, 1, loop, 1);
                            }
                        }
                    }
                }
            });
        }
        // The id is stored before loading ends, which is why playSound must check loadedSounds.
        id = soundPool.load(this, rawRes, 1);
        soundIds.put(rawRes, id);
        return id;
    }

    /**
     * Plays a raw sound, now if loaded, else as soon as it is.
     */
    final synchronized void playSound(int rawRes, int loop) {
        // Runs under the same lock as the callback, so a load cannot finish between the
        // loadedSounds check and the put into waitingSounds.
        int id = loadSound(rawRes);
        if (loadedSounds.contains(id)) {
            soundPool.play(id, 1, 1, 1, loop, 1);
        } else {
            // A second call before loading ends overwrites the loop count, so only one deferred
            // play happens.
            waitingSounds.put(id, loop);
        }
    }

    /**
     * Left empty so subclasses can call super.onClick safely.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Receives the replies of httpListener.
     */
    public void onResponse(HttpResponse response) {
    }
}
