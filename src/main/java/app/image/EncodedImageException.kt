/*
 * Unchecked exception carrying a message together with the EncodedImage it concerns.
 */
package app.image

import imaging.EncodedImage

class EncodedImageException(message: String?, val encodedImage: EncodedImage) :
    RuntimeException(message)
