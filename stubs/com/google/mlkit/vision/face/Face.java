// Stand-in for ML Kit's Face (not served): one face the stand-in FaceDetector found. Its callers
// only count the faces, so it carries nothing.
package com.google.mlkit.vision.face;

public class Face {
    Face() {
    }
}
