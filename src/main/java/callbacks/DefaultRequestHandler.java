/*
 * Implements RequestHandler by ignoring the source and, when a listener is given, replying with a
 * fixed string.
 */
package callbacks;

public class DefaultRequestHandler implements RequestHandler {

    String handlerName = "DefaultHandler";

    @Override
    public void handle(String source, ResponseListener func) {

        // Return default response
        if (func != null) {
            func.onResponse("DefaultHandler response data");
        }
    }
}
