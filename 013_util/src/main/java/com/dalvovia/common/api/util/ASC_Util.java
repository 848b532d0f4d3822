/*
 * Static helpers for a certificate-handling application, with no shared state between calls. They
 * cover date strings, random numeric identifiers, plain-HTTP downloads, Base64 text with
 * 64-character lines, distinguished-name parsing and comparison, PKCS#12 and PKCS#7 loading,
 * key-size measurement, mapping names to algorithm and CRL reason objects, reflection, and file
 * I/O. The certificate, chain and CRL encoders all pass DER bytes through encode, which wraps
 * formatAsBase64String. The matching decoders go through decode. The PKCS#12 and PKCS#7 readers
 * put certificates in order with the IAIK Util.arrangeCertificateChain helper before returning
 * them.
 */
package com.dalvovia.common.api.util;

import com.dalvovia.common.api.log.ASC_LogManager;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCS7CertList;
import iaik.pkcs.PKCSException;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.security.ecc.ecdsa.ECPublicKey;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.ReasonCode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Random;

public class ASC_Util
{
	/**
	 * Returns the current local date as year, month and day joined by hyphens. Only the month is
	 * zero-padded, so month index 2 with day 7 gives "...-03-7".
	 */
	public static String composeDateForFileName( ) 
	{
		GregorianCalendar dt_CurrentTime = new GregorianCalendar();
		
		dt_CurrentTime.setTime(Calendar.getInstance().getTime());

		String str_date = String.valueOf(dt_CurrentTime.get(Calendar.YEAR));

		String str_month = "";
		// Calendar.MONTH counts from zero, so one is added before padding.
		int i_month = dt_CurrentTime.get(Calendar.MONTH) +1;
		if(i_month < 10)
			str_month = "0" + i_month;
		else
			str_month = "" + i_month;
			
		str_date = str_date + "-" + str_month + "-" + String.valueOf(dt_CurrentTime.get(Calendar.DAY_OF_MONTH));
		
		return str_date;
	}
	
	/**
	 * Builds the same hyphenated date as composeDateForFileName, then appends a space and
	 * hour:minute:second on the 24-hour clock. None of the time fields is padded, so 9h 5m 3s
	 * prints as "9:5:3".
	 */
	public static String composeDateWithoutMilliNew() 
	{
		GregorianCalendar dt_CurrentTime = new GregorianCalendar();
		
		dt_CurrentTime.setTime(Calendar.getInstance().getTime());

		String str_date = String.valueOf(dt_CurrentTime.get(Calendar.YEAR));
		
		String str_month = "";
		int i_month = dt_CurrentTime.get(Calendar.MONTH) +1;
		if(i_month < 10)
			str_month = "0" + i_month;
		else
			str_month = "" + i_month;
			
		str_date = str_date + "-" + str_month + "-" + String.valueOf(dt_CurrentTime.get(Calendar.DAY_OF_MONTH));
		
		str_date = str_date + " " + dt_CurrentTime.get(Calendar.HOUR_OF_DAY) + ":" + dt_CurrentTime.get(Calendar.MINUTE) + ":"+dt_CurrentTime.get(Calendar.SECOND);
		
		return str_date;
	}
    
    /**
     * Returns the current local time as year/month/day hour:minute:second. No field is padded, so
     * the seventh day of the third month at 9:05:03 gives ".../3/7 9:5:3".
     */
    public static String composeDateWithoutMilliSecond( ) 
    {
        GregorianCalendar dt_CurrentTime = new GregorianCalendar();
        
        dt_CurrentTime.setTime(Calendar.getInstance().getTime());
        
        String str_date = String.valueOf(dt_CurrentTime.get(Calendar.YEAR) + "/" + String.valueOf(dt_CurrentTime.get(Calendar.MONTH) + 1) + "/" +String.valueOf(dt_CurrentTime.get(Calendar.DAY_OF_MONTH)));
        
        str_date = str_date +" "+dt_CurrentTime.get(Calendar.HOUR_OF_DAY)+":"+dt_CurrentTime.get(Calendar.MINUTE)+ ":"+dt_CurrentTime.get(Calendar.SECOND);
        
        return str_date;
    }
    
    /**
     * Same slash format as the no-argument overload, but for the given date. A null date makes
     * GregorianCalendar.setTime throw a NullPointerException.
     */
    public static String composeDateWithoutMilliSecond(Date dt_Date) 
    {
        GregorianCalendar dt_CurrentTime = new GregorianCalendar();
        
        dt_CurrentTime.setTime(dt_Date);
        
        String str_date = String.valueOf(dt_CurrentTime.get(Calendar.YEAR) + "/" + String.valueOf(dt_CurrentTime.get(Calendar.MONTH) + 1) + "/" +String.valueOf(dt_CurrentTime.get(Calendar.DAY_OF_MONTH)));
        
        str_date = str_date +" "+dt_CurrentTime.get(Calendar.HOUR_OF_DAY)+":"+dt_CurrentTime.get(Calendar.MINUTE)+ ":"+dt_CurrentTime.get(Calendar.SECOND);
        
        return str_date;
    }

    /**
     * Builds a decimal string of exactly a_iLength digits. It is made of the two-digit prefix
     * followed by two blocks of random digits, each cut from a SecureRandom long.
     */
    public static String createRandomNumber(int a_iLength, int a_iPrefix) throws Exception
    {
        // Rules: the length must be even and within 10..40, and the prefix must be a two-digit
        // number (10..99). Any other input throws before any random value is drawn.
        if (a_iLength < 10 || a_iLength > 40 || (a_iLength % 2) != 0 || a_iPrefix < 10 || a_iPrefix > 99)
        {
            throw new Exception("Invalid Parameters");
        }

        Random obj_random = new SecureRandom();

        // First long number
        long l_randomValue1 = obj_random.nextLong();

        if (l_randomValue1 < 0)
            l_randomValue1 = -1 * l_randomValue1;

        // Zero-pads to 19 characters, the digit count of Long.MAX_VALUE, so the tail cut below has
        // enough digits at every allowed length.
        String str_randomValue1 = String.format("%019d", l_randomValue1);
        int i_randomLength1 = str_randomValue1.length();
        // Keeps the last (length/2 - 1) digits. For length 10 each block keeps 4 digits. For
        // length 40 each block keeps all 19.
        str_randomValue1 = str_randomValue1.substring(i_randomLength1 - (a_iLength / 2 - 1), i_randomLength1);

        // Second long number
        long l_randomValue2 = obj_random.nextLong();

        if (l_randomValue2 < 0)
            l_randomValue2 = -1 * l_randomValue2;

        String str_randomValue2 = String.format("%019d", l_randomValue2);
        int i_randomLength2 = str_randomValue2.length();
        str_randomValue2 = str_randomValue2.substring(i_randomLength2 - (a_iLength / 2 - 1), i_randomLength2);

        // The total is 2 prefix digits plus 2 × (length/2 - 1) random digits, which equals the
        // requested length. For example, 2 + 4 + 4 = 10.
        return (a_iPrefix + str_randomValue1 + str_randomValue2);
    }
    
    /**
     * Fetches a URL fully into memory and returns its bytes. When a_strFilePath is not null, it
     * also writes those bytes to that path.
     */
    public static byte[] downloadFile(String a_strFileURL, String a_strFilePath) throws Exception
    {    
        URL obj_url = new URL(a_strFileURL);
        String str_protocol = obj_url.getProtocol();
                
        InputStream obj_inputStream = null;
        HttpURLConnection obj_urlConnection = null;
        
        // Only the "http" scheme is accepted, in any letter case. "https", "file" and other
        // schemes fall to the exception at the end.
        if (str_protocol.equalsIgnoreCase("http"))
        {
            obj_urlConnection = (HttpURLConnection)obj_url.openConnection();
            obj_urlConnection.setDoInput(true);
            obj_inputStream = obj_urlConnection.getInputStream();
            
            byte[] byte_CompleteFileBytes = null;
            
            byte[] byte_data = new byte[1024];
            ByteArrayOutputStream obj_byteArrayStream = new ByteArrayOutputStream();
            
            int bread = -1;
            // Copies the response in 1024-byte chunks until the stream reports end of data with
            // -1.
            while ((bread = obj_inputStream.read(byte_data, 0, byte_data.length)) != -1) 
            {
                obj_byteArrayStream.write(byte_data, 0, bread);
            }
            
            // With a target path, an empty body throws before any file is opened, so no empty file
            // is created. Without a path, an empty body returns a zero-length array.
            if (a_strFilePath != null)
            {
                if (obj_byteArrayStream.size() > 0)
                {
                    FileOutputStream obj_outputStream = new FileOutputStream(a_strFilePath);
                    obj_outputStream.write(obj_byteArrayStream.toByteArray());
                    obj_outputStream.close();
                }
                else
                {
                    throw new Exception("File size is '0' bytes");
                }
            }
            
            byte_CompleteFileBytes = obj_byteArrayStream.toByteArray();
            
            obj_byteArrayStream.close();        
            obj_inputStream.close();
            obj_urlConnection.disconnect();
            
            return byte_CompleteFileBytes;
        }
        else
        {
            throw new Exception("Unsupported protocol '" + str_protocol + "'");
        }
    }

  /**
   * Base64-encodes the bytes with the IAIK Util encoder, then reflows the text into 64-character
   * lines through formatAsBase64String. Any failure is rethrown wrapped in a plain Exception.
   */
  public static String encode(byte[] a_byteData) throws Exception
  {
    try
    {
      byte[] byte_base64Encoded = Util.Base64Encode(a_byteData);
      
      // Base64 output is pure ASCII, so converting it with the platform default charset keeps
      // every character.
      return formatAsBase64String(new String(byte_base64Encoded));

    }
    catch (Exception ex)
    {
      throw new Exception(ex);
    }
  }

  /**
   * With the flag set, this behaves like encode(byte[]). With the flag cleared, input that
   * decodeByteArray accepts without throwing is taken as already Base64: it is only reflowed, not
   * encoded a second time.
   */
  public static String encode(byte[] a_byteData, boolean a_bEncodeEvenIfAlreadyEncoded)
    throws Exception
  {
    try
    {
      if (a_bEncodeEvenIfAlreadyEncoded) {
        return encode(a_byteData);
      }
      try
      {
        // The decoded result is discarded. This call only tests whether the input decodes.
        decodeByteArray(a_byteData);
        return formatAsBase64String(new String(a_byteData));

      }
      catch (Exception ex) {}

      // Reached when the decode probe threw, so the raw bytes are encoded.
      return encode(a_byteData);

    }
    catch (Exception ex)
    {
      throw new Exception(ex);
    }
  }

  /**
   * Normalises Base64 text to lines of at most 64 characters separated by CRLF, trimmed at both
   * ends.
   */
  public static String formatAsBase64String(String a_strBase64)
  {
    String str_encodedCertificate = "";

    String[] strA_base64Parts = a_strBase64.split("\n");
    StringBuffer strB_tbcString = null;


    // Text that already holds line feeds is kept as is. Only its last line is checked, and it is
    // split once if it runs past 64 characters.
    if (strA_base64Parts.length > 1)
    {
      str_encodedCertificate = a_strBase64;
      String str_lastLine = strA_base64Parts[(strA_base64Parts.length - 1)];
      if (str_lastLine.length() > 64)
      {
        // Example: a 70-character last line gives 6 extra characters. CRLF goes in 6 characters
        // before the end, leaving a 64-character line and a 6-character line.
        int i_extraChars = str_lastLine.length() - 64;
        strB_tbcString = new StringBuffer(str_encodedCertificate);
        strB_tbcString.insert(str_encodedCertificate.length() - i_extraChars, "\r\n");


        str_encodedCertificate = strB_tbcString.toString();
      }
    }
    else
    {
      // Single-line input is cut into 64-character slices, each followed by CRLF. A 150-character
      // string gives lines of 64, 64 and 22.
      String str_64LengthString = null;
      for (int i = 0; i < a_strBase64.length(); i += 64)
      {
        if (i + 64 > a_strBase64.length()) {
          str_64LengthString = a_strBase64.substring(i, a_strBase64.length());
        }
        else {
          str_64LengthString = a_strBase64.substring(i, i + 64);
        }

        str_encodedCertificate = str_encodedCertificate + str_64LengthString + "\r\n";
      }
    }

    // trim drops the CRLF left after the final slice. Empty input splits to one empty part, skips
    // the loop and returns "".
    return str_encodedCertificate.trim();
  }

  /**
   * Returns the raw IAIK Base64 encoding with no line reflowing. This differs from encode, which
   * returns reflowed text.
   */
  public static byte[] encodeAsByteArray(byte[] a_byteData) throws Exception
  {
    return Util.Base64Encode(a_byteData);
  }

  /**
   * Converts the text to bytes with the platform default charset before decoding. A null argument
   * fails inside the try and is rethrown wrapped.
   */
  public static byte[] decode(String a_strData) throws Exception
  {
    try
    {
      byte[] byte_base64Decoded = Util.Base64Decode(a_strData.getBytes());
      return byte_base64Decoded;
    }
    catch (Exception ex)
    {
      throw new Exception(ex);
    }
  }

  public static byte[] decodeByteArray(byte[] a_byteData) throws Exception
  {
    return Util.Base64Decode(a_byteData);
  }

  /**
   * Picks a display alias from a distinguished-name string. It tries CN, then OU, O, S and C, and
   * returns the first value found, or null if none is present.
   */
  public static String createSubjectAlias(String a_strSubject)
    throws Exception
  {
    try
    {
      String str_alias = null;

      String[] str_attributes = { 
        "CN", 
        "OU", 
        "O", 
        "S", 
        "C" };

      // The null check in the loop condition stops the search at the first attribute that yields a
      // value.
      for (int i = 0; (str_alias == null) && (i < str_attributes.length); i++) {
        str_alias = getSubjectAttributeValue(a_strSubject, str_attributes[i]);
      }
      return str_alias;


    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Compares two comma-separated DN strings attribute by attribute, ignoring letter case and
   * order. Only CN, OU, O, L, S, E/EMAIL, C and SERIALNUMBER are compared.
   */
  public static boolean checkSubjectDnAreEqual(String a_strSubjectDNOne, String a_strSubjectDNTwo)
    throws Exception
  {
    // DNs with different component counts are unequal at once. This also keeps an extra component
    // in the second DN from passing unnoticed.
    if (a_strSubjectDNOne.split(",").length != a_strSubjectDNTwo.split(",").length)
    {
      return false;
    }




    String[] str_arrSubjectDn = a_strSubjectDNOne.split(",");


    String str_CN = "";
    String str_OU = "";
    String str_O = "";
    String str_L = "";
    String str_S = "";
    String str_E = "";
    String str_C = "";
    String str_SERIALNUMBER = "";


    // First pass: records the first DN's value for each recognised key. If a key repeats, its last
    // occurrence wins.
    for (int i = 0; i < str_arrSubjectDn.length; i++)
    {
      // The value is the text between the first and second '='. A component with no '=' throws
      // ArrayIndexOutOfBoundsException here.
      String[] str_arrTempParameter = str_arrSubjectDn[i].trim().split("=");

      if (str_arrTempParameter[0].equalsIgnoreCase("CN")) {
        str_CN = str_arrTempParameter[1];
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("OU")) {
        str_OU = str_arrTempParameter[1];
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("O")) {
        str_O = str_arrTempParameter[1];
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("L")) {
        str_L = str_arrTempParameter[1];
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("S")) {
        str_S = str_arrTempParameter[1];
      }
      else if ((str_arrTempParameter[0].equalsIgnoreCase("E")) || 
        (str_arrTempParameter[0].equalsIgnoreCase("EMAIL"))) {
        str_E = str_arrTempParameter[1];
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("C")) {
        str_C = str_arrTempParameter[1];
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("SERIALNUMBER")) {
        str_SERIALNUMBER = str_arrTempParameter[1];
      }

    }


    str_arrSubjectDn = a_strSubjectDNTwo.split(",");
    // Second pass: every recognised key in the second DN must match the recorded value, ignoring
    // case. A key missing from the first DN is compared against "".
    for (int i = 0; i < str_arrSubjectDn.length; i++)
    {
      String[] str_arrTempParameter = str_arrSubjectDn[i].trim().split("=");

      if (str_arrTempParameter[0].equalsIgnoreCase("CN")) {
        if (!str_arrTempParameter[1].equalsIgnoreCase(str_CN)) {
          return false;
        }
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("OU")) {
        if (!str_arrTempParameter[1].equalsIgnoreCase(str_OU)) {
          return false;
        }
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("O")) {
        if (!str_arrTempParameter[1].equalsIgnoreCase(str_O)) {
          return false;
        }
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("L")) {
        if (!str_arrTempParameter[1].equalsIgnoreCase(str_L)) {
          return false;
        }
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("S")) {
        if (!str_arrTempParameter[1].equalsIgnoreCase(str_S)) {
          return false;
        }
      }
      else if ((str_arrTempParameter[0].equalsIgnoreCase("E")) || 
        (str_arrTempParameter[0].equalsIgnoreCase("EMAIL"))) {
        if (!str_arrTempParameter[1].equalsIgnoreCase(str_E)) {
          return false;
        }
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("C")) {
        if (!str_arrTempParameter[1].equalsIgnoreCase(str_C)) {
          return false;
        }
      }
      else if (str_arrTempParameter[0].equalsIgnoreCase("SERIALNUMBER")) {
        if (!str_arrTempParameter[1].equalsIgnoreCase(str_SERIALNUMBER)) {
          return false;
        }
      }
    }
    // Components with other keys are never compared. So "CN=a, O=b" equals "O=B,CN=A", and
    // "CN=a,X=1" equals "CN=a,Y=2".
    return true;
  }

  /**
   * Returns the value of one attribute from a comma-separated DN string. A multi-valued component
   * is cut at its first '+'. Returns null when the attribute is absent.
   */
  public static String getSubjectAttributeValue(String a_strSubject, String a_strAttribute)
    throws Exception
  {
    try
    {
      String str_alias = null;
      // A quick substring test on the whole subject, which returns null early when "attr=" appears
      // nowhere.
      int i_attrStartIndex = a_strSubject.indexOf(a_strAttribute + "=");

      if (i_attrStartIndex == -1)
      {
        return null;
      }

      String[] str_dnParts = a_strSubject.split(",");
      for (int i = 0; i < str_dnParts.length; i++)
      {
        // Trimming allows a space after each comma. The prefix test matches only whole attribute
        // names at the start of a component.
        if (str_dnParts[i].trim().startsWith(a_strAttribute + "="))
        {
          // Splits the component on "attr=", which String.split reads as a regular expression. The
          // plain attribute names used here match literally.
          str_alias = str_dnParts[i].split(a_strAttribute + "=")[1];

          int i_plusIndex = str_alias.indexOf("+");
          // For "CN=host+UID=7" the value before '+' is kept, giving "host".
          if (i_plusIndex >= 0)
          {
            str_alias = str_alias.substring(0, i_plusIndex);
          }

          return str_alias;
        }
      }

      // Reached when the quick test matched inside another attribute name but no component starts
      // with it. For example, asking for "O" in "CO=x" returns null.
      return str_alias;
    }
    catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Pauses the current thread for the given milliseconds. InterruptedException is rethrown to the
   * caller.
   */
  public static void sleep(long a_lTime)
    throws Exception
  {
    try
    {
      Thread.sleep(a_lTime);

    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Returns the public key of the first certificate after the PKCS#12 certificates are put in
   * order. The object must already be decrypted, as constructAndDecryptPKCS12 returns it.
   */
  public static PublicKey getPublicKey(PKCS12 a_objPKCS12) throws Exception
  {
    CertificateBag[] obj_certBags = a_objPKCS12.getCertificateBags();
    X509Certificate[] obj_certificates = new X509Certificate[obj_certBags.length];

    for (int i = 0; i < obj_certBags.length; i++) {
      obj_certificates[i] = obj_certBags[i].getCertificate();
    }
    // arrangeCertificateChain decides the order. Element 0 is whatever it places first, the same
    // certificate that getCertificateChain(PKCS12) returns first.
    obj_certificates = Util.arrangeCertificateChain(obj_certificates, false);
    X509Certificate obj_cert = obj_certificates[0];

    return obj_cert.getPublicKey();
  }

  /**
   * Collects every certificate bag of a decrypted PKCS#12 and returns them in the order
   * arrangeCertificateChain produces.
   */
  public static X509Certificate[] getCertificateChain(PKCS12 a_objPKCS12) throws Exception
  {
    CertificateBag[] obj_certBags = a_objPKCS12.getCertificateBags();
    X509Certificate[] obj_certificates = new X509Certificate[obj_certBags.length];

    for (int i = 0; i < obj_certBags.length; i++) {
      obj_certificates[i] = obj_certBags[i].getCertificate();
    }
    return Util.arrangeCertificateChain(obj_certificates, false);
  }

  /**
   * Parses a PKCS#12 structure from the stream, then decrypts it with the password. The order is
   * required because decrypt acts on the parsed object.
   */
  public static PKCS12 constructAndDecryptPKCS12(InputStream a_objInputStream, String a_password)
    throws Exception
  {
    PKCS12 obj_PKCS12 = null;
    try
    {
      obj_PKCS12 = new PKCS12(a_objInputStream);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // The stack trace is printed, but the new exception does not keep the original as its cause.
      throw new Exception("Unable to construct PKCS12 from inputstream");
    }
    try
    {
      // Only PKCSException is translated. Other failures, including a NullPointerException from a
      // null password, reach the caller unchanged.
      obj_PKCS12.decrypt(a_password.toCharArray());
    }
    catch (PKCSException ex)
    {
      ex.printStackTrace();
      throw new PKCSException("Unable to decrypt PKCS12");
    }

    return obj_PKCS12;
  }

  /**
   * Returns a key size in bits. For RSA this is the modulus length, for EC the field size, and for
   * any other algorithm the byte length of the DSA parameter G.
   */
  public static int getKeyLength(PublicKey a_objKey) throws Exception
  {
    try
    {
      // The KeyFactory is obtained for every algorithm before branching, so an algorithm name no
      // installed provider knows fails here, even on the EC path.
      KeyFactory obj_keyFactory = KeyFactory.getInstance(a_objKey.getAlgorithm());

      byte[] ba_pkModulus = null;

      if (a_objKey.getAlgorithm().equals("RSA"))
      {
        RSAPublicKeySpec obj_RSAPublicKeySpec = 
          (RSAPublicKeySpec)obj_keyFactory.getKeySpec(a_objKey, 
          RSAPublicKeySpec.class);

        // BigInteger.toByteArray is two's-complement. A 2048-bit modulus whose top bit is set
        // comes out as 257 bytes with a leading zero.
        ba_pkModulus = obj_RSAPublicKeySpec.getModulus().toByteArray();
      }
			else if (a_objKey.getAlgorithm().equalsIgnoreCase("ECDSA") || a_objKey.getAlgorithm().equalsIgnoreCase("EC"))
			{
				ECPublicKey obj_ecPublicKey = new ECPublicKey(a_objKey.getEncoded());
				// Uses the bit length of the curve field size. A 256-bit prime field returns 256
				// directly, skipping the byte arithmetic below.
				return obj_ecPublicKey.getW().getCurve().getField().getSize().bitLength();
			}
      else
      {
        DSAPublicKeySpec obj_DSAPublicKeySpec = 
          (DSAPublicKeySpec)obj_keyFactory.getKeySpec(a_objKey, 
          DSAPublicKeySpec.class);

        ba_pkModulus = obj_DSAPublicKeySpec.getG().toByteArray();
      }

      // Drops the sign byte: 257 bytes with a leading zero give (257 - 1) × 8 = 2048. The result
      // is always a whole number of bytes times 8.
      if (ba_pkModulus[0] == 0)
        return (ba_pkModulus.length - 1) * 8;

      return ba_pkModulus.length * 8;
    }
    catch (Exception ex)
    {
      throw new Exception(ex);
    }
  }

  /**
   * Replaces each %key% placeholder with that key's value from the properties, for every key the
   * properties hold directly. Placeholders without a matching key are left as they are.
   */
  public static String formatNotification(String a_strNotification, Properties a_objProperties)
  {
    String str_notification = a_strNotification;
    Enumeration obj_keys = a_objProperties.keys();
    String str_key = null;
    String str_value = null;
    while (obj_keys.hasMoreElements())
    {
      str_key = (String)obj_keys.nextElement();
      str_value = a_objProperties.getProperty(str_key);
      // String.replace is literal and replaces every occurrence, so special regex characters in
      // keys or values need no escaping.
      str_notification = str_notification.replace("%" + str_key + "%", str_value);
    }
    return str_notification;
  }

  /**
   * Loads "<module>.properties", or "<module>_<language>.properties" with the language lowercased,
   * from the classpath root. A null language or "DEFAULT" selects the base file.
   */
  public static Properties getResourceBundle(String a_strModule, String a_strLanguage)
    throws Exception
  {
    Properties obj_props = new Properties();
    try
    {
      if ((a_strLanguage == null) || (a_strLanguage.equals("DEFAULT"))) {
        // When the resource is missing, getResourceAsStream returns null, Properties.load then
        // throws, and the error is rethrown wrapped.
        obj_props.load(new ASC_Util().getClass().getResourceAsStream("/" + a_strModule + ".properties"));
      }
      else {
        obj_props.load(new ASC_Util().getClass().getResourceAsStream("/" + a_strModule + "_" + 
          a_strLanguage.toLowerCase() + ".properties"));
      }
      return obj_props;


    }
    catch (Exception ex)
    {
      throw new Exception(ex);
    }
  }
  
  /**
   * DER-encodes the certificate and returns it as reflowed Base64 text through encode.
   */
  public static String encodeCertificate(X509Certificate a_objCert) throws Exception
  {
    return encode(a_objCert.getEncoded());
  }
  
  /**
   * Inverse of encodeCertificate: decodes the Base64 text and parses the DER bytes as an X.509
   * certificate.
   */
  public static X509Certificate decodeCertificate(String a_strCert) throws Exception
  {
    return new X509Certificate(decode(a_strCert));
  }
  
  /**
   * Decodes Base64 text and parses it as a PKCS#7 certificate list. The certificates are not
   * reordered.
   */
  public static PKCS7CertList decodeCertificateChain(String a_strCertChain) throws Exception
  {
    return new PKCS7CertList(new ByteArrayInputStream(decode(a_strCertChain)));
  }
  
  /**
   * Serialises the PKCS#7 list and returns it as reflowed Base64 text.
   */
  public static String encodeCertificateChain(PKCS7CertList a_objCertList) throws Exception
  {
    return encode(a_objCertList.toByteArray());
  }
  
  /**
   * Wraps the certificates in a new PKCS#7 list, in the order given, before encoding.
   */
  public static String encodeCertificateChain(X509Certificate[] a_objCertChain) throws Exception
  {
    PKCS7CertList obj_certList = new PKCS7CertList();
    obj_certList.setCertificateList(a_objCertChain);
    return encode(obj_certList.toByteArray());
  }
  
  /**
   * DER-encodes the CRL as reflowed Base64 text. decodeCRL reverses this.
   */
  public static String encodeCRL(X509CRL a_objCRL) throws Exception
  {
    return encode(a_objCRL.getEncoded());
  }
  
  public static X509CRL decodeCRL(String a_strCRL) throws Exception
  {
    return new X509CRL(decode(a_strCRL));
  }
  
  /**
   * Returns the current time shifted by whole days of 24 hours. A negative count moves into the
   * past.
   */
  public static Date calculateDate(int a_iDays) 
  {
  	// The long cast comes first, so the product is computed in 64 bits. 25 days would already be
  	// 2,160,000,000 ms, above the int maximum of 2,147,483,647.
  	return new Date(System.currentTimeMillis()+( (long)a_iDays*24*60*60*1000 ));
  }
  
  /**
   * Adds days to the given date. A null start date falls back to the current time.
   */
  public static Date calculateDate(Date a_objStartDate, int a_iDays) 
  {
  	if(a_objStartDate != null)
  		return new Date(a_objStartDate.getTime()+ ((long)a_iDays*24*60*60*1000 ));
  	else
  		return calculateDate(a_iDays);
  }
  
  
  /**
   * Maps five exact, case-sensitive RSA signature names to IAIK AlgorithmID constants. Any other
   * string returns null.
   */
  public static AlgorithmID convertToAlgorithmID(String a_strAlgo)
  {
  	AlgorithmID m_objAlgorithmID = null;
    
  	if(a_strAlgo.equals("SHA1WithRSAEncryption"))
  	{
  		m_objAlgorithmID = AlgorithmID.sha1WithRSAEncryption;
  	}
  	else if(a_strAlgo.equals("SHA224WithRSAEncryption"))
  	{
  		m_objAlgorithmID = AlgorithmID.sha224WithRSAEncryption;
  	}
  	else if(a_strAlgo.equals("SHA256WithRSAEncryption"))
  	{
  		m_objAlgorithmID = AlgorithmID.sha256WithRSAEncryption;
  	}
  	else if(a_strAlgo.equals("SHA384WithRSAEncryption"))
  	{
  		m_objAlgorithmID = AlgorithmID.sha384WithRSAEncryption;
  	}
  	else if(a_strAlgo.equals("SHA512WithRSAEncryption"))
  	{
  		m_objAlgorithmID = AlgorithmID.sha512WithRSAEncryption;
  	}
  	return m_objAlgorithmID;
  }
  
  
  /**
   * Maps a hash name or its dotted OID, plus a signature type, to a signature AlgorithmID. Unknown
   * hashes return null.
   */
  public static AlgorithmID convertToAlgorithmID(String a_strHashAlgo, String a_strSigType)
  {
  	AlgorithmID m_objAlgorithmID = null;
  	ObjectID obj_sigAlgo = null;
  	// "EC" is treated as "ECDSA". Every other non-ECDSA type, DSA included, takes the RSA branch.
  	if (a_strSigType.equalsIgnoreCase("EC")) a_strSigType = "ECDSA";
  	
  	// Hash names match ignoring case. The OID alternative must match exactly.
  	if (a_strHashAlgo.equalsIgnoreCase("SHA1") || a_strHashAlgo.equals("1.3.14.3.2.26"))
  	{
      if (a_strSigType.equalsIgnoreCase("ECDSA"))
      {
      	m_objAlgorithmID = AlgorithmID.ecdsa_With_SHA1;
      }
  		else
      {
      m_objAlgorithmID = AlgorithmID.sha1WithRSAEncryption;
      }
    }
		else if (a_strHashAlgo.equalsIgnoreCase("SHA224") || a_strHashAlgo.equals("2.16.840.1.101.3.4.2.4"))
    {
			if (a_strSigType.equalsIgnoreCase("ECDSA"))
			{
				// ECDSA with SHA-224 and longer hashes is built from its OID string rather than a
				// predefined constant.
				obj_sigAlgo = new ObjectID("1.2.840.10045.4.3.1","ecdsaWithSHA224");
				m_objAlgorithmID = new AlgorithmID(obj_sigAlgo);
			}
			else
			{
				m_objAlgorithmID = AlgorithmID.sha224WithRSAEncryption;
			}
    }
		else if (a_strHashAlgo.equalsIgnoreCase("SHA256") || a_strHashAlgo.equals("2.16.840.1.101.3.4.2.1"))
    {
			if (a_strSigType.equalsIgnoreCase("ECDSA"))
			{
				obj_sigAlgo = new ObjectID("1.2.840.10045.4.3.2","ecdsaWithSHA256");
				m_objAlgorithmID = new AlgorithmID(obj_sigAlgo);
			}
			else
			{
				m_objAlgorithmID = AlgorithmID.sha256WithRSAEncryption;
			}
    }
		else if (a_strHashAlgo.equalsIgnoreCase("SHA384") || a_strHashAlgo.equals("2.16.840.1.101.3.4.2.2"))
    {
			if (a_strSigType.equalsIgnoreCase("ECDSA"))
			{
				obj_sigAlgo = new ObjectID("1.2.840.10045.4.3.3","ecdsaWithSHA384");
				m_objAlgorithmID = new AlgorithmID(obj_sigAlgo);
      }
			else
      {
      m_objAlgorithmID = AlgorithmID.sha384WithRSAEncryption;
      }
    }
		else if (a_strHashAlgo.equalsIgnoreCase("SHA512") || a_strHashAlgo.equals("2.16.840.1.101.3.4.2.3"))
    {
			if (a_strSigType.equalsIgnoreCase("ECDSA"))
			{
				obj_sigAlgo = new ObjectID("1.2.840.10045.4.3.4","ecdsaWithSHA512");
				m_objAlgorithmID = new AlgorithmID(obj_sigAlgo);
      }
			else
      {
      m_objAlgorithmID = AlgorithmID.sha512WithRSAEncryption;
      }
    }
		else if (a_strHashAlgo.equalsIgnoreCase("RipeMD160") || a_strHashAlgo.equals("1.3.36.3.2.1"))
    {
			// RIPEMD hashes have no ECDSA mapping here, so an ECDSA request leaves the result
			// null.
			if (!a_strSigType.equalsIgnoreCase("ECDSA"))
      {
      m_objAlgorithmID = AlgorithmID.rsaSignatureWithRipemd160;
    }
    }
		else if (a_strHashAlgo.equalsIgnoreCase("RipeMD128") || a_strHashAlgo.equals("1.3.36.3.2.2"))
    {
			if (!a_strSigType.equalsIgnoreCase("ECDSA"))
      {
      m_objAlgorithmID = AlgorithmID.rsaSignatureWithRipemd128;
    }
    }
  
    return m_objAlgorithmID;
  }

	/**
	 * Turns one of seven case-sensitive reason names into a CRL ReasonCode extension. Any other
	 * name returns null.
	 */
	public static ReasonCode convertToReasonCode(String a_strReasonCode)
	{
		ReasonCode m_objReasonCode = null;
		
		if(a_strReasonCode.equals("keyCompromise"))
		{
			m_objReasonCode = new ReasonCode(ReasonCode.keyCompromise);
		}
		else if(a_strReasonCode.equals("affiliationChanged"))
		{
			m_objReasonCode = new ReasonCode(ReasonCode.affiliationChanged);
		}
		else if(a_strReasonCode.equals("cACompromise"))
		{
			m_objReasonCode = new ReasonCode(ReasonCode.cACompromise);
		}
		else if(a_strReasonCode.equals("certificateHold"))
		{
			m_objReasonCode = new ReasonCode(ReasonCode.certificateHold);
		}
		else if(a_strReasonCode.equals("removeFromCRL"))
		{
			m_objReasonCode = new ReasonCode(ReasonCode.removeFromCRL);
		}
		else if(a_strReasonCode.equals("superseded"))
		{
			m_objReasonCode = new ReasonCode(ReasonCode.superseded);
		}
		else if(a_strReasonCode.equals("unspecified"))
		{
			m_objReasonCode = new ReasonCode(ReasonCode.unspecified);
		}
		return m_objReasonCode;
	}

	/**
	 * Inverse of convertToReasonCode for the same seven codes. Any other code value returns null.
	 */
	public static String convertReasonCodeToString(ReasonCode a_objReasonCode)
	{
		String str_reasonCode = null;
		
		if(a_objReasonCode.getReasonCode() == ReasonCode.keyCompromise)
		{
			str_reasonCode = "keyCompromise";
		}
		else if(a_objReasonCode.getReasonCode() == ReasonCode.affiliationChanged)
		{
			str_reasonCode = "affiliationChanged";
		}
		else if(a_objReasonCode.getReasonCode() == ReasonCode.cACompromise)
		{
			str_reasonCode = "cACompromise";
		}
		else if(a_objReasonCode.getReasonCode() == ReasonCode.certificateHold)
		{
			str_reasonCode = "certificateHold";
		}
		else if(a_objReasonCode.getReasonCode() == ReasonCode.removeFromCRL)
		{
			str_reasonCode = "removeFromCRL";
		}
		else if(a_objReasonCode.getReasonCode() == ReasonCode.superseded)
		{
			str_reasonCode = "superseded";
		}
		else if(a_objReasonCode.getReasonCode() == ReasonCode.unspecified)
		{
			str_reasonCode = "unspecified";
		}
		
		return str_reasonCode;
	}
  
  /**
   * Parses a PKCS#7 certificate list, first as binary DER and then, if that fails, as Base64 text.
   * The certificates are put in order with arrangeCertificateChain either way.
   */
  public static PKCS7CertList getPkcs7CertList(byte[] a_objP7bStream) throws Exception
  {
    try
    {
      ByteArrayInputStream in = new ByteArrayInputStream(a_objP7bStream);
      PKCS7CertList obj_cerList = new PKCS7CertList(in);
      
      X509Certificate[] obj_chain = obj_cerList.getCertificateList();
      obj_chain = Util.arrangeCertificateChain(obj_chain, false);
      obj_cerList.setCertificateList(obj_chain);
      return obj_cerList;
    }
    catch(Exception ex)
    {
      // Fallback: the first exception is discarded, and the same bytes are read again as text.
      try
      {
        ByteArrayInputStream in = new ByteArrayInputStream(a_objP7bStream);
        InputStreamReader obj_insr = new InputStreamReader(in);
        
        BufferedReader obj_br = new BufferedReader(obj_insr);
        
        String str_chain = null;
        StringBuffer obj_buffer = new StringBuffer();
        
        // Lines are joined without separators, so line breaks in the Base64 body vanish before
        // decode.
        while((str_chain=obj_br.readLine()) != null)
        {
          obj_buffer.append(str_chain);
        }
        
        PKCS7CertList obj_cerList = new PKCS7CertList(new ByteArrayInputStream(decode(obj_buffer.toString())));
        
        X509Certificate[] obj_chain = obj_cerList.getCertificateList();
        obj_chain = Util.arrangeCertificateChain(obj_chain, false);
        obj_cerList.setCertificateList(obj_chain);
        return obj_cerList;	
      }
      catch(Exception excep)
      {
        // Only the second attempt's failure reaches the caller.
        throw excep;
      }
    }
  }
  
  /**
   * Serialises the object with standard Java serialization into an in-memory byte array.
   */
  public static byte[] objectToByteArray(Serializable a_object) throws Exception
  {
    ByteArrayOutputStream obj_baos = new ByteArrayOutputStream();
    ObjectOutputStream obj_os = new ObjectOutputStream(obj_baos);
    obj_os.writeObject(a_object);
    
    return obj_baos.toByteArray();
  }
  
  /**
   * Deserialises bytes produced by objectToByteArray, limited by a class filter.
   */
  public static Serializable byteArrayToObject(byte[] a_byteObject) throws Exception
  {
    ByteArrayInputStream obj_bais = new ByteArrayInputStream(a_byteObject);
    ObjectInputStream obj_ois = new ObjectInputStream(obj_bais);
    // The filter accepts classes from the java.base module and from com.dalvovia and its
    // subpackages, and rejects all others. It is set before readObject, because ObjectInputStream
    // allows no change once reading has begun.
    obj_ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;com.dalvovia.**;!*"));
    
    return (Serializable)obj_ois.readObject();
  }
  
  /**
   * Reads the stream to its end through the IAIK Util helper. The stream is not closed here.
   */
  public static byte[] readStream(InputStream a_objjIS) throws Exception
  {
    return Util.readStream(a_objjIS);
  }

  /**
   * Reads the whole file into memory, then closes the stream.
   */
  public static byte[] readFile(String a_strFile) throws Exception
  {
    FileInputStream obj_fis = new FileInputStream(a_strFile);
    byte[] byte_fileData = Util.readStream(obj_fis);
    obj_fis.close();
    return byte_fileData;
  }

  /**
   * Bytes are turned into text with the platform default charset.
   */
  public static String readFileAsString(String a_strFile) throws Exception
  {
    return new String(readFile(a_strFile));
  }

  /**
   * Creates the file or truncates an existing one, then writes the bytes.
   */
  public static void writeToFile(String a_strFile, byte[] a_byteData)
    throws Exception
  {
    FileOutputStream obj_fos = new FileOutputStream(a_strFile);
    obj_fos.write(a_byteData);
    obj_fos.close();
  }

  /**
   * Writes the text using PrintStream's default charset, replacing any existing content.
   */
  public static void writeToFile(String a_strFile, String a_strData)
    throws Exception
  {
    PrintStream obj_ps = new PrintStream(new FileOutputStream(a_strFile));
    obj_ps.print(a_strData);
    obj_ps.close();
  }
  
  /**
   * Calls a method by name on the given object via reflection.
   */
  public static Object invokeMethod(Object a_object, String a_strMethod, Class[] a_objParamTypes, Object[] a_objParams)
          throws Exception
        {
          // getMethod finds only public methods, inherited ones included. The parameter types must
          // match the declared types exactly.
          Method obj_method = a_object.getClass().getMethod(a_strMethod, a_objParamTypes);
      
          // An exception thrown by the target arrives wrapped in InvocationTargetException.
          return obj_method.invoke(a_object, a_objParams);
        }
  
  /**
   * Creates an instance through the class's public no-argument constructor, then invokes the
   * method on it.
   */
  public static Object invokeMethod(Class a_objClass, String a_strMethod, Class[] a_objParamTypes, Object[] a_objParams)
      throws Exception
  {
    Object obj_object = null;
    try
    {
      obj_object = a_objClass.newInstance();

      return invokeMethod(obj_object, a_strMethod, a_objParamTypes, a_objParams);
    }
    catch (Exception ex)
    {
      throw ex;
    }
    finally
    {
      obj_object = null;
    }
  }
  
  /**
   * Loads the class by its binary name with Class.forName, then delegates to the Class overload.
   */
  public static Object invokeMethod(String a_strClass, String a_strMethod, Class[] a_objParamTypes, Object[] a_objParams)
    throws Exception
  {
    return invokeMethod(Class.forName(a_strClass), a_strMethod, a_objParamTypes, a_objParams);
  }

  /**
   * Invokes a public static method. The receiver argument to invoke is null.
   */
  public static Object invokeStaticMethod(Class a_objClass, String a_strMethod, Class[] a_objParamTypes, Object[] a_objParams)
    throws Exception
  {
    Method obj_method = a_objClass.getMethod(a_strMethod, a_objParamTypes);

    return obj_method.invoke(null, a_objParams);
  }
  
  /**
   * Decides whether a certificate may act as a CA. Version 1 and 2 certificates are accepted
   * outright. Version 3 ones need BasicConstraints with cA true and KeyUsage with keyCertSign.
   */
  public static boolean isValidCACertificate(X509Certificate a_objCert)
    throws Exception
  {
    boolean b_validCA = false;
    try
    {
      // Versions below 3 cannot carry extensions, so there is nothing further to check.
      if (a_objCert.getVersion() < 3)
        return true;
      b_validCA = a_objCert.getExtension(BasicConstraints.oid) != null && ((BasicConstraints)a_objCert.getExtension(BasicConstraints.oid)).ca();
      if (b_validCA)
      {
        // Evaluated only after BasicConstraints passed. A missing KeyUsage extension yields false.
        b_validCA = a_objCert.getExtension(KeyUsage.oid) != null && ((KeyUsage)a_objCert.getExtension(KeyUsage.oid)).isSet(KeyUsage.keyCertSign);
      }
      else
      {
        b_validCA = false;
      }

      return b_validCA;
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Same as downloadFile(String, String), with a connect timeout in milliseconds.
   */
  public static byte[] downloadFile(String a_strFileURL, String a_strFilePath, int a_iTimeOut) throws Exception
  {    
      URL obj_url = new URL(a_strFileURL);
      String str_protocol = obj_url.getProtocol();
              
      InputStream obj_inputStream = null;
      HttpURLConnection obj_urlConnection = null;
      
      if (str_protocol.equalsIgnoreCase("http"))
      {
          obj_urlConnection = (HttpURLConnection)obj_url.openConnection();
          // Bounds only the connect phase. Reading uses the connection's default read timeout, and
          // by HttpURLConnection rules a value of zero means no limit.
          obj_urlConnection.setConnectTimeout(a_iTimeOut);
          obj_urlConnection.setDoInput(true);
          obj_inputStream = obj_urlConnection.getInputStream();
          
          byte[] byte_CompleteFileBytes = null;
          
          byte[] byte_data = new byte[1024];
          ByteArrayOutputStream obj_byteArrayStream = new ByteArrayOutputStream();
          
          int bread = -1;
          while ((bread = obj_inputStream.read(byte_data, 0, byte_data.length)) != -1) 
          {
              obj_byteArrayStream.write(byte_data, 0, bread);
          }
          
          if (a_strFilePath != null)
          {
              if (obj_byteArrayStream.size() > 0)
              {
                  FileOutputStream obj_outputStream = new FileOutputStream(a_strFilePath);
                  obj_outputStream.write(obj_byteArrayStream.toByteArray());
                  obj_outputStream.close();
              }
              else
              {
                  throw new Exception("File size is '0' bytes");
              }
          }
          
          byte_CompleteFileBytes = obj_byteArrayStream.toByteArray();
          
          obj_byteArrayStream.close();        
          obj_inputStream.close();
          obj_urlConnection.disconnect();
          
          return byte_CompleteFileBytes;
      }
      else
      {
          throw new Exception("Unsupported protocol '" + str_protocol + "'");
      }
  }
  
  /**
   * Returns the full printed stack trace of a throwable, causes included, as one string.
   */
  public static String getExceptionStackTrace(Throwable ex)
	{

		String str_stackTrace = "";

		StringWriter m_objStrWriter = null;
		PrintWriter m_objPrintWriter = null;
		
		try
		{
			m_objStrWriter = new StringWriter();
			m_objPrintWriter = new PrintWriter(m_objStrWriter);

			// A null throwable throws here. The catch prints that failure, and the method returns
			// "".
			ex.printStackTrace(m_objPrintWriter);

			str_stackTrace = m_objStrWriter.toString();
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				m_objStrWriter.close();
				m_objPrintWriter.close();
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
		
		return str_stackTrace;
	}
  
  /**
   * Base64-decodes the bytes. When decodeByteArray throws, the input is returned as given, so
   * bytes that fail to decode pass through unchanged.
   */
  public static byte[] convertToDER(byte[] a_byteData) throws Exception
  {
    try
    {
      a_byteData = decodeByteArray(a_byteData);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
    return a_byteData;
  }
  
  

    /**
     * True only when subject and issuer DNs are equal and the signature verifies with the
     * certificate's own key. Any verify failure gives false.
     */
    public static boolean isCertificateSelfSigned(X509Certificate a_objCert)
    {
        if(a_objCert.getSubjectDN().equals(a_objCert.getIssuerDN()))
        {
            try
            {
                a_objCert.verify(a_objCert.getPublicKey());
                return true;
            }
            catch (Exception ex)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Logs each installed security provider's name at debug level, with its index in the JCA
     * preference order.
     */
    public static void listSecurityProviders(ASC_LogManager a_objLogger)
    {
        Provider[] obj_providers = Security.getProviders();
    
        for(int i=0; i< obj_providers.length; i++)
        {
            a_objLogger.logDebug("\tProvider at ["+i+"] : " + obj_providers[i].getName());
        }
    }
    
    /**
     * Writes the names of the installed security providers to standard output.
     */
    public static void listSecurityProviders()
    {
        Provider[] obj_providers = Security.getProviders();
    
        for(int i=0; i< obj_providers.length; i++)
        {
            System.out.println("Added security providers are:");
            System.out.println("\tProvider at ["+i+"] : " + obj_providers[i].getName());
        }
    }
    
    /**
     * Formats the date as month/day/year with 24-hour time. A new SimpleDateFormat is made per
     * call, since that class is not thread-safe.
     */
    public static String composeDateForDatabase(Date a_objDate) 
    {
        SimpleDateFormat obj_sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      
        return obj_sdf.format(a_objDate);
    }
    
    public static String composeDateForDatabase(Date a_objDate, Connection a_objConnection) throws Exception 
	{
    	SimpleDateFormat obj_sdf = null;
    	String str_date = "";
    	
    	// The product name is matched by substring. PostgreSQL and MySQL get year-first dates, and
    	// every other database gets the month-first format.
    	if(a_objConnection.getMetaData().getDatabaseProductName().contains("PostgreSQL") || 
    			a_objConnection.getMetaData().getDatabaseProductName().contains("MySQL"))
    	{
    	    obj_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	    str_date = obj_sdf.format(a_objDate);
    	}
    	else
    	{
    		obj_sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    		str_date = obj_sdf.format(a_objDate);
    	}
    	
    	return str_date;
	}
    
    /**
     * Builds a chain from the target certificate up toward a root, choosing issuers from
     * obj_certAll. The result starts with the target and then lists each issuer found.
     */
    public static X509Certificate[] getCertificateChain(X509Certificate obj_certTarget, X509Certificate[] obj_certAll)throws Exception
   {
        ArrayList<X509Certificate> obj_lstCert = new ArrayList<X509Certificate>();
        
        boolean b_breakOuter = false;
        boolean b_anyFound = false;
        
        X509Certificate[] obj_certChain = null;
    
        X509Certificate obj_newTargetCert = obj_certTarget;
        String str_newTargetCertIssuerName = obj_newTargetCert.getIssuerDN().toString().trim();
    
        // A self-signed target is its own complete chain.
        if(isCertificateSelfSigned(obj_newTargetCert))
        {
            return new X509Certificate[] {obj_newTargetCert};
        }
    
        obj_lstCert.add(obj_newTargetCert);
    
        // Walk up the chain: each pass looks for the issuer of the current certificate
        outerloop:
        for(int Index=0;Index<obj_certAll.length;Index++)
        {
            innerLoop:
            for(int loopIndex=0;loopIndex<obj_certAll.length;loopIndex++)
            {
                // The issuer is matched by comparing trimmed DN strings.
                if(str_newTargetCertIssuerName.equals(obj_certAll[loopIndex].getSubjectDN().toString().trim()))
                {
                    try
                    {
                        // A candidate whose key does not verify the current certificate is
                        // skipped. This lets several certificates share one subject DN, and the
                        // search moves to the next candidate.
                        obj_newTargetCert.verify(obj_certAll[loopIndex].getPublicKey());
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    continue;
                    }
            
                    obj_newTargetCert = obj_certAll[loopIndex];
                    obj_lstCert.add(obj_newTargetCert);
                    str_newTargetCertIssuerName = obj_newTargetCert.getIssuerDN().toString().trim();
            
                    // Reaching a self-signed issuer ends the walk after this pass.
                    if(isCertificateSelfSigned(obj_newTargetCert))
                    {
                        b_breakOuter = true;
                    }
            
                b_anyFound = true;
                break;
                }
            }
            
            if(b_breakOuter)
            {
            break outerloop;
            }
        // b_anyFound is set once and never cleared, so this exit fires only when the first pass
        // finds no issuer. Otherwise the outer loop runs until a root is found or
        // obj_certAll.length passes are used.
        if(!b_anyFound)
        {
        break outerloop;
        }
        }   
        
        // The list holds the target from the start, so the returned array always has at least one
        // element.
        if(!(obj_lstCert == null || obj_lstCert.isEmpty()))
        {
          obj_certChain = new X509Certificate[obj_lstCert.size()];
    
            for ( int i=0;i < obj_lstCert.size();i++)
            {
            obj_certChain[i] = obj_lstCert.get(i);
            }
        }
    
        return obj_certChain;
        }
  
  /**
   * Joins the strings with commas and no spaces. For example, {"a","b","c"} gives "a,b,c", and an
   * empty array gives "".
   */
  public static String getCommaSeparatedString(String[] a_strArrColNames)
  {
    String str_output = "";
    
    for(int i=0; i<a_strArrColNames.length; i++)
    {
      if(i != a_strArrColNames.length-1)
      {
        str_output += a_strArrColNames[i] + ",";
      }
      else
      {
        str_output += a_strArrColNames[i];
      }
    }
    
    return str_output;
  }
  
  /**
   * Prints the dotted OID string of IAIK's ObjectID.uniqueIdentifier constant.
   */
  public static void main(String[] args) throws Exception
  {
    System.out.println("UI "+ObjectID.uniqueIdentifier.getID());
  }
}
