/*
 * Lets a platform report whether it is supported and matches a socket, set TLS extensions, and
 * read the selected protocol.
 */
package app.net.tls;

import java.util.List;

import javax.net.ssl.SSLSocket;

public interface SocketPlatform {
    void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols);

    String getSelectedProtocol(SSLSocket sslSocket);

    boolean isSupported();

    boolean matchesSocket(SSLSocket sslSocket);
}
