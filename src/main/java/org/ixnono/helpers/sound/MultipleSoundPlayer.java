package org.ixnono.helpers.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import org.ixnono.helpers.Logger;

/**
 * Plays a list of sounds one after another on the main thread, one MediaPlayer per sound.
 * Sources can be String (file path), Integer (raw resource id), File, AssetFileDescriptor or Uri,
 * as in SoundUtility. The player does not close the sources; the listener gets each one back.
 */
public class MultipleSoundPlayer<T>
{
    public interface MultipleSoundPlayerListener<T>
    {
        void soundWillBePlayed(T sound);
        void soundPlayFinished(T sound);
        /** The source could not be opened or prepared; the next one is played. */
        void soundPlayFailed(T sound);
        /** true after the last scheduled sound, false when stop() or a new list cut the plays short. */
        void allSoundPlaysFinished(boolean completedAllScheduledPlays);
    }

    private final Context context;
    private final MultipleSoundPlayerListener<T> listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<T> queue = new ArrayList<T>();
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer player;
    private T current;
    private long intervalMillis;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    /** A list is being played (playing, paused, or waiting before a sound). */
    private boolean active;
    /** The next sound is posted, not yet started. */
    private boolean waiting;
    private boolean paused;
    /** Counts stops, so a callback that stopped or restarted the player ends the old run. */
    private int generation;

    public MultipleSoundPlayer(Context context, MultipleSoundPlayerListener<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Plays sources in order: the first after delayBeforeStartMillis, each next one
     * intervalMillis after the previous one completed or failed. With stopCurrent the plays in
     * progress are stopped first (as stop()); without it the sources join the end of them.
     */
    public void playSounds(ArrayList<T> sources, long delayBeforeStartMillis, long intervalMillis, boolean stopCurrent) {
        if (stopCurrent)
            stop();
        this.intervalMillis = intervalMillis;
        queue.addAll(sources);
        if (!active) {
            active = true;
            waiting = true;
            handler.postDelayed(playNext, delayBeforeStartMillis);
        }
    }

    /** Also called for every sound that completes, after soundPlayFinished. */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /** Kept for every later sound too. */
    public void setVolumes(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (player != null)
            player.setVolume(left, right);
    }

    /** Pauses the sound playing, or holds the next one back while waiting for it. */
    public void pause() {
        if (!active || paused)
            return;
        paused = true;
        if (player != null && player.isPlaying())
            player.pause();
        handler.removeCallbacks(playNext);
    }

    public void resume() {
        if (!paused)
            return;
        paused = false;
        if (player != null)
            player.start();
        else if (waiting)
            handler.post(playNext);
    }

    /** Releases the player and drops the sounds not played yet. */
    public void stop() {
        handler.removeCallbacks(playNext);
        queue.clear();
        waiting = false;
        paused = false;
        generation++;
        if (player != null) {
            player.release();
            player = null;
        }
        if (active) {
            active = false;
            listener.allSoundPlaysFinished(false);
        }
    }

    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            waiting = false;
            if (queue.isEmpty()) {
                scheduleNext();
                return;
            }
            T source = queue.remove(0);
            int run = generation;
            listener.soundWillBePlayed(source);
            if (run != generation)
                return;
            MediaPlayer mp = new MediaPlayer();
            try {
                setDataSource(mp, source);
                mp.setVolume(leftVolume, rightVolume);
                mp.setOnCompletionListener(onCompletion);
                mp.prepare();
            } catch (Exception e) {
                mp.release();
                Logger.e(e.toString());
                listener.soundPlayFailed(source);
                if (run == generation)
                    scheduleNext();
                return;
            }
            current = source;
            player = mp;
            mp.start();
        }
    };

    private final MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != player)
                return;
            player = null;
            int run = generation;
            listener.soundPlayFinished(current);
            if (completionListener != null)
                completionListener.onCompletion(mp);
            mp.release();
            if (run == generation)
                scheduleNext();
        }
    };

    /** Ends the run once the list is used up; otherwise waits the interval for the next sound. */
    private void scheduleNext() {
        if (queue.isEmpty()) {
            active = false;
            listener.allSoundPlaysFinished(true);
            return;
        }
        waiting = true;
        if (!paused)
            handler.postDelayed(playNext, intervalMillis);
    }

    private void setDataSource(MediaPlayer mp, T source) throws Exception {
        if (source instanceof Integer) {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd((Integer) source);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } else if (source instanceof String) {
            mp.setDataSource((String) source);
        } else if (source instanceof File) {
            mp.setDataSource(((File) source).getAbsolutePath());
        } else if (source instanceof AssetFileDescriptor) {
            AssetFileDescriptor afd = (AssetFileDescriptor) source;
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } else if (source instanceof Uri) {
            mp.setDataSource(context, (Uri) source);
        } else {
            throw new IllegalArgumentException("unsupported sound source: " + source);
        }
    }
}
