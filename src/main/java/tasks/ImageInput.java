package tasks;

import android.media.Image;

import java.nio.ByteBuffer;

/** A picture handed to image analysis, in whichever form it was made from. */
public interface ImageInput {
    ByteBuffer getByteBuffer();

    int getFormat();

    Image.Plane[] getPlanes();
}
