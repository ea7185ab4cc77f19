/*
 * Marker interface for ad callbacks; it adds nothing to AdBaseCallback.
 */
package ads2;

public interface AdCallback extends AdBaseCallback {
}
