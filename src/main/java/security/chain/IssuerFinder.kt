package security.chain

import java.security.cert.X509Certificate

/** Finds the certificate that issued a child certificate, or null when none is known. */
interface IssuerFinder {
  fun findIssuer(child: X509Certificate): X509Certificate?
}
