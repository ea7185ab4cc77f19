package ads2;

/**
 * Common root of the ad callbacks and event listeners; it declares nothing.
 */
public interface AdBaseCallback {
}
