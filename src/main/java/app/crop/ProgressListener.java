/*
 * Listener contract that receives crop progress as a float value through onProgress.
 */
package app.crop;

public interface ProgressListener {

    void onProgress(float progress);
}
