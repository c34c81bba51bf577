/*
 * Uses Conscrypt for TLS when the library is present and reports itself available. create returns
 * null otherwise, so callers can fall back to another Platform. Sockets and factories that
 * Conscrypt does not own are passed to the base Platform behavior.
 */
package app.ssl;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ConscryptPlatform extends Platform {
  private ConscryptPlatform() {
  }

  public static ConscryptPlatform create() {
    try {
      // Checks for the class first, so a missing library gives null instead of a linkage error.
      Class.forName("org.conscrypt.Conscrypt");
      if (!org.conscrypt.Conscrypt.isAvailable()) {
        return null;
      }

      return new ConscryptPlatform();
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  /**
   * Builds a new provider on each call, each with its own trust manager.
   */
  private Provider buildProvider() {
    return org.conscrypt.Conscrypt.newProviderBuilder()
        .provideTrustManager()
        .build();
  }

  @Override
  public void configureFactory(SSLSocketFactory factory) {
    if (org.conscrypt.Conscrypt.isConscrypt(factory)) {
      org.conscrypt.Conscrypt.setUseEngineSocket(factory, true);
    }
  }

  @Override
  public void configureTls(SSLSocket socket, String hostname, List protocols) {
    if (org.conscrypt.Conscrypt.isConscrypt(socket)) {
      if (hostname != null) {
        org.conscrypt.Conscrypt.setUseSessionTickets(socket, true);
        org.conscrypt.Conscrypt.setHostname(socket, hostname);
      }
      org.conscrypt.Conscrypt.setApplicationProtocols(socket,
          (String[]) Platform.protocolNames(protocols).toArray(new String[0]));
    } else {
      super.configureTls(socket, hostname, protocols);
    }
  }

  @Override
  public SSLContext newSslContext() {
    // Tries TLSv1.3 first and falls back to generic TLS.
    try {
      return SSLContext.getInstance("TLSv1.3", buildProvider());
    } catch (NoSuchAlgorithmException e) {
      try {
        return SSLContext.getInstance("TLS", buildProvider());
      } catch (NoSuchAlgorithmException e1) {
        throw new IllegalStateException("No TLS provider", e);
      }
    }
  }

  @Override public String selectProtocol(SSLSocket socket) {
    if (org.conscrypt.Conscrypt.isConscrypt(socket)) {
      return org.conscrypt.Conscrypt.getApplicationProtocol(socket);
    }
    return super.selectProtocol(socket);
  }
}
