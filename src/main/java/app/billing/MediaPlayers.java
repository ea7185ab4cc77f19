/*
 * Static factory that returns a new android MediaPlayer built from the given Context.
 */
package app.billing;

import android.content.Context;
import android.media.MediaPlayer;

public abstract class MediaPlayers {
    public static MediaPlayer createPlayer(Context context) {
        return new MediaPlayer(context);
    }
}
