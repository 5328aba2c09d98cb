/*
 * Picks which connection spec to apply to an SSL socket and judges whether a failed attempt may
 * retry with a later one. selectConnectionSpec takes the first compatible spec at or after a
 * cursor and moves the cursor past it. isRecoverableFailure is called after a failure; it marks
 * later selections as fallbacks and allows a retry only if a compatible spec remained and the
 * error is a retryable SSL failure.
 */
package app.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import app.internal.InternalAccess;
import okhttp3.ConnectionSpec;

public final class ConnectionSpecSelector {
  private final List<ConnectionSpec> connectionSpecs;
  /**
   * Cursor for the next selection; it only moves forward, so each spec is applied at most once per
   * selector.
   */
  private int nextSpecIndex = 0;
  private boolean isFallbackPossible;
  private boolean isFallback;

  public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
    this.connectionSpecs = connectionSpecs;
  }

  private boolean hasCompatibleSpecFrom(SSLSocket socket) {
    for (int i = nextSpecIndex; i < connectionSpecs.size(); i++) {
      if (connectionSpecs.get(i).isCompatible(socket)) {
        return true;
      }
    }

    return false;
  }

  public ConnectionSpec selectConnectionSpec(SSLSocket socket) throws IOException {
    ConnectionSpec spec = null;
    int index;
    for (index = nextSpecIndex; index < connectionSpecs.size(); index++) {
      if (connectionSpecs.get(index).isCompatible(socket)) {
        spec = connectionSpecs.get(index);
        // Example: with specs A, B, C and only A and C compatible, the first call returns A and
        // leaves the cursor at 1 with fallback possible. The next call returns C and leaves the
        // cursor at 3 with no fallback.
        index++;
        nextSpecIndex = index;
        break;
      }
    }

    if (spec == null) {
      throw new UnknownServiceException(
              "Unable to find acceptable protocols. isFallback=" + isFallback
                      + ", modes=" + connectionSpecs
                      + ", supported protocols=" + Arrays.toString(socket.getEnabledProtocols()));
    }
    // A later spec may still be tried if this one fails.
    isFallbackPossible = hasCompatibleSpecFrom(socket);
    InternalAccess.instance.applyConnectionSpec(spec, socket, isFallback);
    return spec;
  }

  public boolean isRecoverableFailure(IOException e) {
    // Set before any check, so the next selection passes isFallback true even when this failure is
    // not recoverable.
    isFallback = true;

    if (!isFallbackPossible) return false;
    if (e instanceof ProtocolException) return false;
    if (e instanceof InterruptedIOException) return false;
    // These checks must stay above the next line: both exception types tested here extend
    // SSLException and would otherwise count as recoverable.
    if (e instanceof SSLHandshakeException && e.getCause() instanceof CertificateException) return false;
    if (e instanceof SSLPeerUnverifiedException) return false;
    if (e instanceof SSLHandshakeException || e instanceof SSLProtocolException || e instanceof SSLException) return true;

    return false;
  }
}
