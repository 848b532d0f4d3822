/*
 * Hook that reports whether a chain is revoked; ASC_ReadResponseThread passes it the TLS server
 * chain.
 */
package com.dalvovia.common.api.transporter;

import java.security.cert.X509Certificate;

public interface ASC_RevocationProvider
{
    boolean isRevoked(X509Certificate[] a_arrCertChain) throws Exception;
}
