/*
 * Callback that receives a response string from a RequestHandler.
 */
package callbacks;

public interface ResponseListener {

    void onResponse(String data);
}
