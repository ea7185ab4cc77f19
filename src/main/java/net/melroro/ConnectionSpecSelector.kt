/*
 * Steps through an ordered list of connection specs across repeated attempts to set up one TLS
 * socket. configureSecureSocket applies the first spec from nextModeIndex on whose e check passes,
 * then advances the index. shouldRetry decides whether another attempt is worthwhile. The same
 * instance must be used for the sequence configure, failure, shouldRetry, configure.
 */
package net.melroro

import Of.l_2
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ProtocolException
import java.net.UnknownServiceException
import java.security.cert.CertificateException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket

class ConnectionSpecSelector(
  private val connectionSpecs: List<l_2>,
) {
  /**
   * This is where the next search starts; it only grows, so no spec is applied twice.
   */
  private var nextModeIndex: Int = 0
  private var isFallbackPossible: Boolean = false
  private var isFallback: Boolean = false

  @Throws(UnknownServiceException::class)
  fun configureSecureSocket(sslSocket: SSLSocket): l_2 {
    for (idx in nextModeIndex until connectionSpecs.size) {
      val connectionSpec = connectionSpecs[idx]

      if (connectionSpec.e(sslSocket)) {
        this.nextModeIndex = idx + 1
        // This is computed after the index advances, so it only considers specs after the chosen
        // one.
        this.isFallbackPossible = isFallbackPossible(sslSocket)
        connectionSpec.b(sslSocket, isFallback)
        return connectionSpec
      }
    }

    // This is reached when no spec remains from nextModeIndex, including an empty list or an
    // exhausted one.
    throw UnknownServiceException(
      "Unable to find acceptable protocols." +
        " isFallback=$isFallback," +
        " modes=$connectionSpecs," +
        " supported protocols=${sslSocket.enabledProtocols!!.contentToString()}",
    )
  }

  // Marks the next attempt as a fallback; only TLS failures not caused by certificates or protocol errors qualify
  fun shouldRetry(e: IOException): Boolean {
    // This is set even when the method returns false. For example, with specs A, B and C where
    // only A and C pass e, the second configure call applies C with isFallback true.
    isFallback = true
    return isFallbackPossible &&
        e !is ProtocolException &&
        e !is InterruptedIOException &&
        (e !is SSLHandshakeException || e.cause !is CertificateException) &&
        e !is SSLPeerUnverifiedException &&
        e is SSLException
  }

  // True if any spec after the chosen one is still compatible with the socket
  private fun isFallbackPossible(socket: SSLSocket): Boolean {
    for (i in nextModeIndex until connectionSpecs.size) {
      if (connectionSpecs[i].e(socket)) {
        return true
      }
    }
    return false
  }
}
