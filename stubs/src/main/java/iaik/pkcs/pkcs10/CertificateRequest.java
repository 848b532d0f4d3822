// Stand-in for the vendor's PKCS#10 certificate request, written from the call sites: the request is built
// and DER encoded with BouncyCastle 1.45's ASN.1 classes and signed with java.security.Signature
// (BouncyCastle's provider when no installed one serves the algorithm); a DER request is read with
// BouncyCastle 1.45's PKCS#10 parser into a JDK public key, the subject and the extensionRequest attribute.
package iaik.pkcs.pkcs10;

import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.AttributeValue;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs9.ExtensionRequest;
import iaik.x509.V3Extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertificateRequest {

  private final PublicKey publicKey;
  private final Name subject;
  private Attribute[] attributes = new Attribute[0];
  private byte[] encoded;

  public CertificateRequest(PublicKey publicKey, Name subject) {
    this.publicKey = publicKey;
    this.subject = subject;
  }

  /** reads a DER encoded request: its subject, public key and extensionRequest attribute */
  public CertificateRequest(InputStream in) throws IOException {
    CertificationRequestInfo info = CertificationRequest.getInstance(new ASN1InputStream(in).readObject())
        .getCertificationRequestInfo();
    subject = new Name(info.getSubject().getDEREncoded());
    SubjectPublicKeyInfo keyInfo = info.getSubjectPublicKeyInfo();
    String keyOid = keyInfo.getAlgorithmId().getObjectId().getId();
    try {
      // the JDK's key factories answer to their algorithm's OID, all but EC's
      publicKey = KeyFactory.getInstance(keyOid.equals("1.2.840.10045.2.1") ? "EC" : keyOid)
          .generatePublic(new X509EncodedKeySpec(keyInfo.getEncoded()));
    } catch (Exception e) {
      throw new IOException("cannot read the request's public key: " + e.getMessage(), e);
    }
    ASN1Set attrs = info.getAttributes();
    for (int i = 0; attrs != null && i < attrs.size(); i++) {
      ASN1Sequence attr = ASN1Sequence.getInstance(attrs.getObjectAt(i));
      // Only the extensionRequest attribute is kept from a request that is read; every other
      // attribute is dropped here, while the library's parser keeps all of a request's attributes.
      if (!((DERObjectIdentifier) attr.getObjectAt(0)).getId().equals(ObjectID.extensionRequest.getID())) {
        continue;
      }
      // each extension is kept as it came, decoded only when asked for
      ExtensionRequest request = new ExtensionRequest();
      X509Extensions extensions = X509Extensions.getInstance(ASN1Set.getInstance(attr.getObjectAt(1)).getObjectAt(0));
      for (Enumeration e = extensions.oids(); e.hasMoreElements();) {
        final DERObjectIdentifier oid = (DERObjectIdentifier) e.nextElement();
        final X509Extension extension = extensions.getExtension(oid);
        V3Extension raw = new V3Extension() {
          public ObjectID getObjectID() {
            return new ObjectID(oid.getId());
          }
          public byte[] encodeValue() {
            return extension.getValue().getOctets();
          }
          public void decodeValue(byte[] der) {
          }
        };
        raw.setCritical(extension.isCritical());
        request.addExtension(raw);
      }
      attributes = new Attribute[] { new Attribute(request) };
    }
  }

  public void setAttributes(Attribute[] attributes) {
    this.attributes = attributes;
    encoded = null;
  }

  public Name getSubject() {
    return subject;
  }

  public PublicKey getPublicKey() {
    return publicKey;
  }

  /** the first value of the attribute of that type, or null */
  public AttributeValue getAttributeValue(ObjectID type) {
    for (int i = 0; i < attributes.length; i++) {
      if (attributes[i].getType().equals(type)) {
        return attributes[i].getAttributeValue();
      }
    }
    return null;
  }

  public void sign(AlgorithmID algorithm, PrivateKey key) throws SignatureException {
    sign(algorithm, key, null);
  }

  /** signs with the named provider's implementation (any provider when null) */
  public void sign(AlgorithmID algorithm, PrivateKey key, String provider) throws SignatureException {
    try {
      // CertificationRequestInfo ::= SEQUENCE { version, subject, subjectPKInfo, attributes [0] IMPLICIT SET }
      ASN1EncodableVector attrs = new ASN1EncodableVector();
      for (int i = 0; i < attributes.length; i++) {
        ASN1EncodableVector values = new ASN1EncodableVector();
        AttributeValue[] all = attributes[i].getAttributeValues();
        for (int j = 0; j < all.length; j++) {
          values.add(ASN1Object.fromByteArray(DerCoder.encode(all[j].toASN1Object())));
        }
        ASN1EncodableVector attr = new ASN1EncodableVector();
        attr.add(new DERObjectIdentifier(attributes[i].getType().getID()));
        attr.add(new DERSet(values));
        attrs.add(new DERSequence(attr));
      }
      ASN1EncodableVector info = new ASN1EncodableVector();
      info.add(new DERInteger(0));
      info.add(ASN1Object.fromByteArray(subject.getEncoded()));
      info.add(ASN1Object.fromByteArray(publicKey.getEncoded()));
      info.add(new DERTaggedObject(false, 0, new DERSet(attrs)));
      byte[] tbs = new DERSequence(info).getEncoded();

      Signature signature;
      if (provider != null) {
        signature = Signature.getInstance(algorithm.getImplementationName(), provider);
      } else {
        try {
          signature = Signature.getInstance(algorithm.getImplementationName());
        } catch (NoSuchAlgorithmException e) {
          signature = Signature.getInstance(algorithm.getImplementationName(), new BouncyCastleProvider());
        }
      }
      signature.initSign(key);
      signature.update(tbs);

      String oid = algorithm.getAlgorithm().getID();
      // RSA signature identifiers carry NULL parameters, (EC)DSA ones none
      AlgorithmIdentifier algId = (oid.startsWith("1.2.840.10045.") || oid.startsWith("1.2.840.10040."))
          ? new AlgorithmIdentifier(new DERObjectIdentifier(oid))
          : new AlgorithmIdentifier(new DERObjectIdentifier(oid), DERNull.INSTANCE);
      ASN1EncodableVector request = new ASN1EncodableVector();
      request.add(ASN1Object.fromByteArray(tbs));
      request.add(algId);
      request.add(new DERBitString(signature.sign()));
      encoded = new DERSequence(request).getEncoded();
    } catch (SignatureException e) {
      throw e;
    } catch (Exception e) {
      throw new SignatureException("cannot sign request: " + e.getMessage(), e);
    }
  }

  /** writes the DER encoding of the signed request */
  public void writeTo(OutputStream out) throws IOException {
    // A request read from a stream has no encoding in this stub until sign is called, so writing
    // it throws; the library's class writes the encoding it read.
    if (encoded == null) {
      throw new IOException("request is not signed");
    }
    out.write(encoded);
  }
}
