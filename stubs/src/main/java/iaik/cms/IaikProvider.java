// Stand-in for the vendor's CMS security provider (the engine that signs for CMS), written from
// the call sites: the default SecurityProvider, with only the member subclasses override. It signs
// the encoded signed attributes with java.security.Signature from BouncyCastle 1.45's provider.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

public class IaikProvider extends SecurityProvider
{
  /** the signature over the encoded signed attributes, "<digest>with<signature>" */
  public byte[] calculateSignatureFromSignedAttributes(AlgorithmID a_objSignatureAlgorithm,
    AlgorithmID a_objDigestAlgorithm, PrivateKey a_objPrivateKey, byte[] a_byteSignedAttributes)
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
  {
    Signature obj_signature = Signature.getInstance(a_objDigestAlgorithm.getImplementationName() + "with"
        + a_objSignatureAlgorithm.getImplementationName(), SignedData.PROVIDER);
    obj_signature.initSign(a_objPrivateKey);
    obj_signature.update(a_byteSignedAttributes);
    return obj_signature.sign();
  }
}
