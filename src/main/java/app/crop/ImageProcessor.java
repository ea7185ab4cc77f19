/*
 * Image processing contract that reads the original image stream and returns processed bytes,
 * using uCrop's image state and crop parameters plus an image path.
 */
package app.crop;

import com.yalantis.ucrop.model.CropParameters;
import com.yalantis.ucrop.model.ImageState;

import java.io.InputStream;

public interface ImageProcessor {
    byte[] process(InputStream original, ImageState imageState, String imagePath, CropParameters cropParameters);
}
