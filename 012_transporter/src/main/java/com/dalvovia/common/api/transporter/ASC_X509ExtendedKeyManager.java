/*
 * Serves one preselected client identity to a JSSE TLS handshake. Keys and certificate chains are
 * stored under aliases and the client alias is set once. The handshake asks chooseClientAlias for
 * that alias, then calls getPrivateKey and getCertificateChain with it. Server-side alias
 * selection throws, so the manager serves only the client side.
 */
package com.dalvovia.common.api.transporter;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.X509KeyManager;

public class ASC_X509ExtendedKeyManager implements X509KeyManager 
{
    private final HashMap<String,PrivateKey> m_mapKeyHolder = new HashMap<>();
    private final HashMap<String,X509Certificate[]> m_mapCertificateHolder = new HashMap<>();
    /**
     * Returned regardless of key type, issuers or socket; if it was never set, null is returned,
     * which JSSE treats as having no client certificate to send.
     */
    private String strClientAlias;
    
    public ASC_X509ExtendedKeyManager()
    {
        
    }
    
    /**
     * The alias must match the one given to setClientAlias for the handshake to find this key;
     * putting the same alias again replaces the earlier entry.
     */
    public void setPrivateKey(String a_keyAlias, PrivateKey a_objPrivateKey)
    {
        this.m_mapKeyHolder.put(a_keyAlias, a_objPrivateKey);
        System.out.println("Getting TLS auth key from Key Manager: " + a_keyAlias);
    }
    
    public void setCertificateChain(String a_certAlias, X509Certificate[] a_objX509CertificateChain)
    {
        this.m_mapCertificateHolder.put(a_certAlias, a_objX509CertificateChain);
        System.out.println("Getting TLS auth certs chain from Key Manager: " + a_certAlias);
    }
    
    public void setClientAlias(String strClientAlias)
    {
        this.strClientAlias = strClientAlias;
    }
    
    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) 
    {
        return new String[]{strClientAlias};
    }

    @Override
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) 
    {
        return strClientAlias;
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public X509Certificate[] getCertificateChain(String a_certAlias) 
    {
        return this.m_mapCertificateHolder.get(a_certAlias);  
    }

    @Override
    public PrivateKey getPrivateKey(String a_keyAlias) 
    {
        return this.m_mapKeyHolder.get(a_keyAlias);
    }
}
