/*
 * Wraps a Bitmap as an ImageInput with a checked rotation and records each creation in the debug
 * log. fromBitmap is the only way in: it notes the time, builds the wrapper and logs size, byte
 * count and rotation. Only the bitmap form is filled; buffer, image, planes and transform stay
 * null and the format reads -1.
 */
package app.vision;

import tasks.ImageInput;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;
import android.os.SystemClock;

import com.google.android.gms.common.internal.Preconditions;

import java.nio.ByteBuffer;

public class BitmapImage implements ImageInput {
	private final int width;
	private final int height;
	private volatile Bitmap bitmap;
	private volatile ByteBuffer buffer;
	private final int rotation;
	private final Matrix transform;
	private final int imageFormat;

	private static void logImageCreation(int type, int event, long timeStamp, int height, int width, int bytes,
							  int rotation) {
		// ML Kit's own (obfuscated) vision-common telemetry is not served here: the event goes to the log.
		android.util.Log.d("vision-common", "image " + type + " event " + event + " at " + timeStamp + " " + width + "x"
				+ height + " bytes " + bytes + " rotation " + rotation);
	}

	private BitmapImage(Bitmap bitmap, int rotation) {
		// checkNotNull throws on a null bitmap before any field is read, so fromBitmap fails here
		// before reaching its log call.
		this.bitmap = Preconditions.checkNotNull(bitmap);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
		this.rotation = validateRotation(rotation);
		this.imageFormat = -1;
        this.transform = null;
	}


	public Bitmap getBitmap() {
        return this.bitmap;
	}

	@Override
	public ByteBuffer getByteBuffer() {
		return this.buffer;
	}

	@Override
	public int getFormat() {
		return this.imageFormat;
	}

	public int getHeight() {
		return this.height;
	}

	public Image getImage() {
		return null;
	}

	@Override
	public Image.Plane[] getPlanes() {
		return null;
	}

	public int getRotation() {
		return this.rotation;
	}

	public int getWidth() {
		return this.width;
	}

	public static BitmapImage fromBitmap(Bitmap bitmap, int rotation) {
		// Taken before construction so the logged time marks the start of the call.
		long timeStamp = SystemClock.elapsedRealtime();
		BitmapImage image = new BitmapImage(bitmap, rotation);
		logImageCreation(-1, 1, timeStamp, bitmap.getHeight(), bitmap.getWidth(),  bitmap.getAllocationByteCount(), rotation);
		return image;
	}

	private static int validateRotation(int rotation) {
		// Any other value, such as 45 or -90, makes checkArgument throw IllegalArgumentException
		// with the message below.
		boolean valid = rotation == 0 || rotation == 90 || rotation == 180;
        valid = valid || rotation == 270;
		Preconditions.checkArgument(valid, "Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        return rotation;
	}

}
