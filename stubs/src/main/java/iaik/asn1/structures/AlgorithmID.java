// Stand-in for the vendor's AlgorithmIdentifier type, written from the call sites. It names an
// algorithm by OID; getImplementationName gives the JCA name the JDK / BouncyCastle 1.45
// providers know (digest names like "SHA256" and key names like "RSA" compose into
// "SHA256withRSA").
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps an algorithm's ObjectID and maps its dotted string to a JCA name through one static table,
 * filled by create for each public constant and by the static block; the table is declared first
 * so it exists before create runs. getImplementationName falls back to the dotted string when the
 * table has no entry, and equality follows the ObjectID.
 */
public class AlgorithmID
{
  private static final Map<String, String> IMPLEMENTATION_NAMES = new HashMap<String, String>();

  public static final AlgorithmID rsaEncryption = create("1.2.840.113549.1.1.1", "rsaEncryption", "RSA");
  public static final AlgorithmID sha1WithRSAEncryption = create("1.2.840.113549.1.1.5", "sha1WithRSAEncryption", "SHA1withRSA");
  public static final AlgorithmID sha224WithRSAEncryption = create("1.2.840.113549.1.1.14", "sha224WithRSAEncryption", "SHA224withRSA");
  public static final AlgorithmID sha256WithRSAEncryption = create("1.2.840.113549.1.1.11", "sha256WithRSAEncryption", "SHA256withRSA");
  public static final AlgorithmID sha384WithRSAEncryption = create("1.2.840.113549.1.1.12", "sha384WithRSAEncryption", "SHA384withRSA");
  public static final AlgorithmID sha512WithRSAEncryption = create("1.2.840.113549.1.1.13", "sha512WithRSAEncryption", "SHA512withRSA");
  public static final AlgorithmID rsaSignatureWithRipemd160 = create("1.3.36.3.3.1.2", "rsaSignatureWithRipemd160", "RIPEMD160withRSA");
  public static final AlgorithmID rsaSignatureWithRipemd128 = create("1.3.36.3.3.1.3", "rsaSignatureWithRipemd128", "RIPEMD128withRSA");
  public static final AlgorithmID ecdsa_With_SHA1 = create("1.2.840.10045.4.1", "ecdsa-with-SHA1", "SHA1withECDSA");
  public static final AlgorithmID des_EDE3_CBC = create("1.2.840.113549.3.7", "DES-EDE3-CBC", "DESede/CBC/PKCS5Padding");

  static
  {
    IMPLEMENTATION_NAMES.put("1.2.840.10045.4.3.1", "SHA224withECDSA");
    IMPLEMENTATION_NAMES.put("1.2.840.10045.4.3.2", "SHA256withECDSA");
    IMPLEMENTATION_NAMES.put("1.2.840.10045.4.3.3", "SHA384withECDSA");
    IMPLEMENTATION_NAMES.put("1.2.840.10045.4.3.4", "SHA512withECDSA");
    IMPLEMENTATION_NAMES.put("1.2.840.10045.2.1", "ECDSA");
    IMPLEMENTATION_NAMES.put("1.2.840.10040.4.1", "DSA");
    IMPLEMENTATION_NAMES.put("1.2.840.10040.4.3", "SHA1withDSA");
    IMPLEMENTATION_NAMES.put("1.2.840.113549.2.5", "MD5");
    IMPLEMENTATION_NAMES.put("1.3.14.3.2.26", "SHA1");
    IMPLEMENTATION_NAMES.put("2.16.840.1.101.3.4.2.4", "SHA224");
    IMPLEMENTATION_NAMES.put("2.16.840.1.101.3.4.2.1", "SHA256");
    IMPLEMENTATION_NAMES.put("2.16.840.1.101.3.4.2.2", "SHA384");
    IMPLEMENTATION_NAMES.put("2.16.840.1.101.3.4.2.3", "SHA512");
    IMPLEMENTATION_NAMES.put("1.3.36.3.2.1", "RIPEMD160");
    IMPLEMENTATION_NAMES.put("1.3.36.3.2.2", "RIPEMD128");
  }

  private ObjectID m_objAlgorithm;

  private static AlgorithmID create(String a_strOID, String a_strName, String a_strImplementationName)
  {
    IMPLEMENTATION_NAMES.put(a_strOID, a_strImplementationName);
    return new AlgorithmID(new ObjectID(a_strOID, a_strName));
  }

  public AlgorithmID(ObjectID a_objAlgorithm)
  {
    m_objAlgorithm = a_objAlgorithm;
  }

  public ObjectID getAlgorithm()
  {
    return m_objAlgorithm;
  }

  public String getName()
  {
    return m_objAlgorithm.getName();
  }

  /** the JCA name of the algorithm, or its OID when no name is known */
  public String getImplementationName()
  {
    String str_name = IMPLEMENTATION_NAMES.get(m_objAlgorithm.getID());
    return (str_name != null) ? str_name : m_objAlgorithm.getID();
  }

  public boolean equals(Object a_obj)
  {
    return (a_obj instanceof AlgorithmID) && ((AlgorithmID)a_obj).m_objAlgorithm.equals(m_objAlgorithm);
  }

  public int hashCode()
  {
    return m_objAlgorithm.hashCode();
  }

  public String toString()
  {
    return getName();
  }
}
