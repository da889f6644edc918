/*
 * Reports whether an SSL handshake failure involves a CertificateException, by scanning the
 * elements that Q6.j_2 builds from the exception.
 */
package app.network.dto;

import app.session2.MultiActionFunction;

import java.security.cert.CertificateException;
import java.util.Iterator;

import javax.net.ssl.SSLHandshakeException;

public final class CertificateErrorDetector {
   public static final boolean isCertificateFailure(SSLHandshakeException e) {
      Iterator iterator = Q6.j_2.p(Q6.j_2.l(new MultiActionFunction(17), e), 8).iterator();

      // Returns true at the first CertificateException found and false once the sequence is
      // exhausted.
      do {
         if (!iterator.hasNext()) {
            return false;
         }
      } while(!((Throwable)iterator.next() instanceof CertificateException));

      return true;
   }
}
