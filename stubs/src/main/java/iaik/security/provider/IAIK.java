// Stand-in for the vendor's software JCA provider, named "IAIK". It serves the software
// algorithms the code asks it for (ciphers, digests, MACs, signatures, key factories, key
// agreement, parameters, key generators) by handing on to BouncyCastle 1.45's provider classes,
// and SHA1PRNG by handing on to the JDK.
package iaik.security.provider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class IAIK extends Provider
{
  private static final String[] SERVICE_TYPES = { "Cipher", "KeyAgreement", "KeyFactory", "Mac", "MessageDigest",
    "AlgorithmParameters", "AlgorithmParameterGenerator", "SecretKeyFactory", "Signature", "KeyGenerator",
    "KeyPairGenerator" };

  public IAIK()
  {
    super("IAIK", 1.0, "Software algorithms (stand-in over BouncyCastle)");
    for (Map.Entry<Object, Object> obj_entry : new BouncyCastleProvider().entrySet())
    {
      String str_key = String.valueOf(obj_entry.getKey());
      for (String str_type : SERVICE_TYPES)
      {
        if (str_key.startsWith(str_type + ".") || str_key.startsWith("Alg.Alias." + str_type + "."))
          put(str_key, obj_entry.getValue());
      }
    }
    put("SecureRandom.SHA1PRNG", SHA1PRNG.class.getName());
  }

  /** installs this provider with the JCA (java.security.Security), after the ones installed */
  public static void addAsJDK14Provider()
  {
    java.security.Security.addProvider(new IAIK());
  }

  /** SHA1PRNG handed on to the JDK's SUN provider */
  public static class SHA1PRNG extends SecureRandomSpi
  {
    private final SecureRandom m_objRandom;

    public SHA1PRNG() throws NoSuchAlgorithmException, NoSuchProviderException
    {
      m_objRandom = SecureRandom.getInstance("SHA1PRNG", "SUN");
    }

    protected void engineSetSeed(byte[] a_byteSeed)
    {
      m_objRandom.setSeed(a_byteSeed);
    }

    protected void engineNextBytes(byte[] a_byteBytes)
    {
      m_objRandom.nextBytes(a_byteBytes);
    }

    protected byte[] engineGenerateSeed(int a_iLength)
    {
      return m_objRandom.generateSeed(a_iLength);
    }
  }
}
