/*
 * Receives a DeepLinkResult on both the success and failure paths.
 */
package app.deeplink;

public interface StatusListener {

    void onSuccess(DeepLinkResult result);

    void onFailure(DeepLinkResult result);
}
