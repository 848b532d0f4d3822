// Stand-in for the vendor's CMS SignerInfo, written from the call sites: it reads a signer of a
// SignedData with BouncyCastle 1.45 CMS (org.bouncycastle.cms.SignerInformation) and verifies it
// through its SignedData.
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Collections;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.SignerInformation;

public class SignerInfo
{
  private static final AlgorithmID[] KNOWN_ALGORITHMS = { AlgorithmID.rsaEncryption,
    AlgorithmID.sha1WithRSAEncryption, AlgorithmID.sha224WithRSAEncryption, AlgorithmID.sha256WithRSAEncryption,
    AlgorithmID.sha384WithRSAEncryption, AlgorithmID.sha512WithRSAEncryption, AlgorithmID.ecdsa_With_SHA1 };

  private SignedData m_objSignedData;
  private int m_iIndex;
  private SignerInformation m_objSigner;
  private Attribute[] m_objSignedAttributes;

  SignerInfo(SignedData a_objSignedData, int a_iIndex, SignerInformation a_objSigner) throws IOException
  {
    m_objSignedData = a_objSignedData;
    m_iIndex = a_iIndex;
    m_objSigner = a_objSigner;
    ASN1Set obj_attributes = a_objSigner.toSignerInfo().getAuthenticatedAttributes();
    if (obj_attributes != null)
    {
      m_objSignedAttributes = new Attribute[obj_attributes.size()];
      for (int i = 0; i < m_objSignedAttributes.length; i++)
      {
        org.bouncycastle.asn1.cms.Attribute obj_attribute =
            org.bouncycastle.asn1.cms.Attribute.getInstance(obj_attributes.getObjectAt(i));
        ASN1Object[] obj_values = new ASN1Object[obj_attribute.getAttrValues().size()];
        for (int j = 0; j < obj_values.length; j++)
          obj_values[j] = DerCoder.decode(obj_attribute.getAttrValues().getObjectAt(j).getDERObject().getDEREncoded());
        m_objSignedAttributes[i] = new Attribute(new ObjectID(obj_attribute.getAttrType().getId()), obj_values);
      }
    }
  }

  /** the algorithm for an identifier, named where the name is known */
  static AlgorithmID toAlgorithmID(AlgorithmIdentifier a_objAlgorithm)
  {
    ObjectID obj_oid = new ObjectID(a_objAlgorithm.getObjectId().getId());
    for (AlgorithmID obj_known : KNOWN_ALGORITHMS)
    {
      if (obj_known.getAlgorithm().equals(obj_oid))
        return obj_known;
    }
    return new AlgorithmID(obj_oid);
  }

  public CertificateIdentifier getSignerIdentifier()
  {
    return new CertificateIdentifier(m_objSigner.getSID());
  }

  /** the signed attributes; null when there are none */
  public Attribute[] getSignedAttributes()
  {
    return m_objSignedAttributes;
  }

  /** the first signed attribute of the type; null when there is none */
  public Attribute getSignedAttribute(ObjectID a_objType)
  {
    for (int i = 0; m_objSignedAttributes != null && i < m_objSignedAttributes.length; i++)
    {
      if (m_objSignedAttributes[i].getType().equals(a_objType))
        return m_objSignedAttributes[i];
    }
    return null;
  }

  public byte[] getSignatureValue()
  {
    return m_objSigner.getSignature();
  }

  public AlgorithmID getSignatureAlgorithm()
  {
    return toAlgorithmID(m_objSigner.toSignerInfo().getDigestEncryptionAlgorithm());
  }

  /**
   * verifies the signature against the digest of the (outside) content: the digest must match the
   * message-digest attribute and the signature must be valid for the key
   */
  public void verifySignature(byte[] a_byteDigest, PublicKey a_objKey) throws SignatureException, NoSuchAlgorithmException
  {
    m_objSignedData.verify(m_iIndex, a_objKey, null, Collections.singletonMap(m_objSigner.getDigestAlgOID(), a_byteDigest));
  }

  /**
   * the digest the signature value signs: of the encoded signed attributes, or without them of the
   * content; null when there are no signed attributes and no content
   */
  public byte[] getDigest() throws NoSuchAlgorithmException, IOException
  {
    MessageDigest obj_digest = MessageDigest.getInstance(
        toAlgorithmID(m_objSigner.getDigestAlgorithmID()).getImplementationName(), SignedData.PROVIDER);
    if (m_objSignedAttributes != null)
      return obj_digest.digest(m_objSigner.getEncodedSignedAttributes());
    if (m_objSignedData.getContent() != null)
      return obj_digest.digest(m_objSignedData.getContent());
    return null;
  }
}
