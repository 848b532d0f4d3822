// Stand-in for the vendor's CMS security provider registration point, written from the call
// sites: a caller registers its provider (a subclass of IaikProvider, the default) and the
// stand-ins' CMS signing (iaik.smime.SignedContent) has each signer's signature over its encoded
// signed attributes calculated by the registered provider.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;

public abstract class SecurityProvider
{
  private static SecurityProvider s_objSecurityProvider = new IaikProvider();

  /** registers the provider that every CMS signature made afterwards goes through */
  public static void setSecurityProvider(SecurityProvider a_objSecurityProvider)
  {
    s_objSecurityProvider = a_objSecurityProvider;
  }

  /** the registered provider (an IaikProvider when none was registered) */
  public static SecurityProvider getSecurityProvider()
  {
    return s_objSecurityProvider;
  }

  /** the signature over the encoded signed attributes of a signer */
  public abstract byte[] calculateSignatureFromSignedAttributes(AlgorithmID a_objSignatureAlgorithm,
    AlgorithmID a_objDigestAlgorithm, PrivateKey a_objPrivateKey, byte[] a_byteSignedAttributes)
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException;
}
