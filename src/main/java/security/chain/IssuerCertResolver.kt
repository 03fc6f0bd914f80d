/*
 * Finds the certificate that issued a given one among a fixed set of CA certificates indexed by
 * subject name; equality and hash follow that index.
 */
package security.chain

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class IssuerCertResolver : IssuerFinder {
  val certsByIssuer = LinkedHashMap<X500Principal, LinkedHashSet<X509Certificate>>()

  constructor(vararg caCerts: X509Certificate) {
    for (cert in caCerts) {
      val subject = cert.subjectX500Principal
      val set = certsByIssuer.getOrPut(subject) { LinkedHashSet() }
      set.add(cert)
    }
  }

  override fun findIssuer(child: X509Certificate): X509Certificate? {
    val issuer = child.issuerX500Principal
    val candidates = certsByIssuer[issuer] ?: return null
    // Candidates are tried in insertion order; any verify failure is swallowed and the next one is
    // tried, so the first key that verifies wins.
    for (candidate in candidates) {
      try {
        child.verify(candidate.publicKey)
        return candidate
      } catch (ignored: Exception) {}
    }
    return null
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    }
    return other is IssuerCertResolver && other.certsByIssuer == this.certsByIssuer
  }

  override fun hashCode(): Int {
    return this.certsByIssuer.hashCode()
  }
}
