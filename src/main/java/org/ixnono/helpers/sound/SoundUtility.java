/*
 * Measures a sound's length by loading it into a throwaway MediaPlayer and reading the duration
 * after a synchronous prepare. The source's exact class picks which setDataSource call is used.
 * Any exception is printed, logged and turned into 0, and the player is released in every case.
 */
package org.ixnono.helpers.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

import org.ixnono.helpers.Logger;

public class SoundUtility
{
    /**
     *
     * May return 0 if error occurs
     *
     * @param pSource can be String (file path), Integer (resource id), File, AssetFileDescriptor or Uri
     * @return duration in milliseconds
     */
    public static long getDurationOfSound(Context pContext, Object pSource) {
        MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            Class pClass = pSource.getClass();
            // Classes are compared exactly, so a subclass of File matches no branch. Any unmatched
            // type leaves the player without a source, so prepare throws and 0 is returned. A null
            // source throws here and also yields 0.
            if (pClass == Integer.class) {
                AssetFileDescriptor afd =
                        pContext.getResources().openRawResourceFd((int)pSource);
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor opened here is closed after setDataSource. A descriptor passed in
                // by the caller is not closed by this method.
                afd.close();
            } else if (pClass == String.class) {
                mMediaPlayer.setDataSource((String)pSource);
            }
            else if (pClass == File.class) {
                mMediaPlayer.setDataSource(((File)pSource).getAbsolutePath());
            }
            else if (pClass == AssetFileDescriptor.class) {
                AssetFileDescriptor afd = (AssetFileDescriptor)pSource;
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            else if (pClass == Uri.class) {
                mMediaPlayer.setDataSource(pContext, (Uri)pSource);
            }

            mMediaPlayer.prepare();
            // getDuration's int is widened to long. The value is fixed before finally releases the
            // player.
            return mMediaPlayer.getDuration();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        finally
        {
            mMediaPlayer.release();
        }

        return 0;
    }
}
