// Stand-in for the vendor's X.509 v3 extension base type, written from the call sites. Each
// extension class encodes and decodes its value with BouncyCastle 1.45 (org.bouncycastle.asn1);
// create() finds the class serving an OID.
package iaik.x509;

import iaik.asn1.ObjectID;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class V3Extension
{
  private static final Map<String, String> EXTENSION_CLASSES = new HashMap<String, String>();

  static
  {
    EXTENSION_CLASSES.put("2.5.29.14", "iaik.x509.extensions.SubjectKeyIdentifier");
    EXTENSION_CLASSES.put("2.5.29.15", "iaik.x509.extensions.KeyUsage");
    EXTENSION_CLASSES.put("2.5.29.17", "iaik.x509.extensions.SubjectAltName");
    EXTENSION_CLASSES.put("2.5.29.19", "iaik.x509.extensions.BasicConstraints");
    EXTENSION_CLASSES.put("2.5.29.21", "iaik.x509.extensions.ReasonCode");
    EXTENSION_CLASSES.put("2.5.29.31", "iaik.x509.extensions.CRLDistributionPoints");
    EXTENSION_CLASSES.put("2.5.29.32", "iaik.x509.extensions.CertificatePolicies");
    EXTENSION_CLASSES.put("2.5.29.35", "iaik.x509.extensions.AuthorityKeyIdentifier");
    EXTENSION_CLASSES.put("2.5.29.37", "iaik.x509.extensions.ExtendedKeyUsage");
    EXTENSION_CLASSES.put("1.3.6.1.5.5.7.1.1", "iaik.x509.extensions.AuthorityInfoAccess");
    EXTENSION_CLASSES.put("1.3.6.1.5.5.7.1.3", "iaik.x509.extensions.qualified.QCStatements");
    EXTENSION_CLASSES.put("1.3.6.1.5.5.7.48.1.5", "iaik.x509.extensions.ocsp.NoCheck");
    EXTENSION_CLASSES.put("2.16.840.1.113730.1.1", "iaik.x509.extensions.netscape.NetscapeCertType");
  }

  protected boolean critical;

  public abstract ObjectID getObjectID();

  public boolean isCritical()
  {
    return critical;
  }

  public void setCritical(boolean critical)
  {
    this.critical = critical;
  }

  /** DER of the extension's value: what goes inside extnValue's OCTET STRING. */
  public abstract byte[] encodeValue() throws IOException;

  /** fills this extension from that DER */
  public abstract void decodeValue(byte[] der) throws IOException;

  /** a typed extension for oid made from its DER value, or null when no class serves oid */
  public static V3Extension create(ObjectID oid, byte[] value, boolean critical) throws IOException
  {
    String str_class = EXTENSION_CLASSES.get(oid.getID());
    if (str_class == null)
      return null;
    V3Extension obj_extension;
    try
    {
      obj_extension = (V3Extension)Class.forName(str_class).getConstructor().newInstance();
    }
    catch (ClassNotFoundException ex)
    {
      return null;
    }
    catch (Exception ex)
    {
      throw new IOException("Cannot create extension " + str_class, ex);
    }
    obj_extension.setCritical(critical);
    obj_extension.decodeValue(value);
    return obj_extension;
  }
}
