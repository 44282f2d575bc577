package org.ixnono.helpers.sound;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays short effect sounds from raw resources; each play has its own player, released when it
 * completes, so effects may overlap.
 */
public class SoundPlayer
{
    private static SoundPlayer sharedInstance;

    public static SoundPlayer getSharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new SoundPlayer();
        return sharedInstance;
    }

    /**
     * resId 0 (a name getIdentifier did not find) or a sound that cannot be opened plays nothing.
     */
    public void play(Context context, int rawResId) {
        if (rawResId == 0)
            return;
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        if (player == null)
            return;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
