package com.dalvovia.common.api.pdf.util;

import com.dalvovia.common.api.pdf.ASC_PdfParser;
import com.dalvovia.common.api.pdf.vo.ASC_FileAttachment;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfFileSpecification;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import java.util.Base64;

public class ASC_Util{

	/**
	 * Reads the whole file into memory in 512 KiB chunks; an empty file gives an empty array, and
	 * a missing file throws before anything is read.
	 */
	public static byte[] readFile(String a_strFileName) throws Exception 
	{
		FileInputStream fis				= new FileInputStream(a_strFileName);
		// 524288 bytes is 512 KiB, the most taken per read call; it caps only the chunk, not the
		// size of the file.
		byte[] b_data					= new byte[524288];
		int i_byteRead					= -1;	
		ByteArrayOutputStream baos		= new ByteArrayOutputStream();
		
		// Read input data into a byte[].
		while ((i_byteRead = fis.read(b_data, 0, 524288)) > -1)
		{
		    baos.write(b_data, 0, i_byteRead);
		}
		
		// close streams.
		fis.close();
		baos.close();
		
		return baos.toByteArray();
	}
	
	/**
	 * Drains the stream to its end and then closes it, so the caller must not use the stream
	 * afterwards.
	 */
	public static byte[] readStream(InputStream a_is) throws Exception 
	{
		byte[] byteArrData			= new byte[524288];
		int i_byteRead				= -1;	
		ByteArrayOutputStream baos	= new ByteArrayOutputStream();
		
		// Read input data into a byte[].
		while ((i_byteRead = a_is.read(byteArrData, 0, 524288)) > -1)
		{
		    baos.write(byteArrData, 0, i_byteRead);
		}
		
		// close streams.
		a_is.close();
		baos.close();
		
		return baos.toByteArray();
	}
	
	/**
	 * Decodes Base64 text into bytes; line breaks in the text are skipped.
	 */
	public static byte[] decode(String a_strData) throws Exception
	{
		byte[] byte_base64Decoded 	= Base64.getMimeDecoder().decode(a_strData);
		
		return byte_base64Decoded;
	}

	/**
	 * Formats the calendar's time by a case-insensitive style name; a name that matches no style
	 * falls through to the LONG pattern.
	 */
	public static String selectDateType(Calendar a_objDateTime, String a_strDateType)
	{
	    SimpleDateFormat date_format			= null;
	    String str_dateTime						= null;
	    String pattern							= null;
	    // A null calendar or a null style name throws NullPointerException here or at the first
	    // comparison.
	    Date now								= a_objDateTime.getTime(); 

	    if (a_strDateType.equalsIgnoreCase("SHORT"))
	    {
	    	pattern    					= "dd/MM/yyyy";
	    	date_format					= new SimpleDateFormat(pattern);
	    	str_dateTime				= date_format.format(now);
	    }

	    else if (a_strDateType.equalsIgnoreCase("FULL"))
	    {
	    	pattern							= "EEE, dd MMMMMMMMMM yyyy HH:mm:ss z";
	    	date_format						= new SimpleDateFormat(pattern);
	    	str_dateTime					= date_format.format(now);
	    }
	    
	    else if (a_strDateType.equalsIgnoreCase("US"))
	    {
	    	pattern		  					= "MM/dd/yyyy HH:mm:ss z";
	    	date_format					= new SimpleDateFormat(pattern);
	    	str_dateTime				= date_format.format(now);
	    }
	    
	    else if (a_strDateType.equalsIgnoreCase("EU"))
	    {
	    	pattern						= "dd/MM/yyyy HH:mm:ss z";
	    	date_format					= new SimpleDateFormat(pattern);
	    	str_dateTime				= date_format.format(now);
	    }
	    
	    else if (a_strDateType.equalsIgnoreCase("LONG"))
	    {
	    	pattern						= "EEEEEEEEEE, MMMMMMMMMM dd, yyyy HH:mm:ss z";
	    	date_format					= new SimpleDateFormat(pattern);
	    	str_dateTime				= date_format.format(now);
	    }
	    
	    else if (a_strDateType.equalsIgnoreCase("SHORT US"))
	    {
	    	pattern						= "MM/dd/yyyy";
	    	date_format					= new SimpleDateFormat(pattern);
	    	str_dateTime				= date_format.format(now);
	    }
	    
	    else if (a_strDateType.equalsIgnoreCase("ISO 8601"))
	    {
	    	// Unlike the other full styles, this one has no time zone, so the output carries no
	    	// offset.
	    	pattern						= "yyyy-MM-dd HH:mm:ss";
	    	date_format					= new SimpleDateFormat(pattern);
	    	str_dateTime				= date_format.format(now);
	    }
	    
	    else
	    {
	    	pattern						= "EEEEEEEEEE, MMMMMMMMMM dd, yyyy HH:mm:ss z";
	    	date_format					= new SimpleDateFormat(pattern);
	    	str_dateTime				= date_format.format(now);
	    }
	    
	    return str_dateTime;
	}
	
	/**
     * Extracts an alias from the subject string, trying CN, OU, O, S and C in that order.
     * @param a_strSubject subject string.
     * @return value of the first attribute found, or null.
     * @throws Exception.
     */
    public static String createSubjectAlias(String a_strSubject) throws Exception
    {
    	String str_alias			= null;
    	String[] str_attributes		= { "CN", "OU", 
	    		"O", "S", "C" };
    	
    	int i = 0;
    	
    	// Stops at the first attribute that yields a value, so CN wins over OU even when both are
    	// present.
    	while ((str_alias == null) && (i < str_attributes.length))
    	{
    		str_alias = getSubjectAttributeValue(a_strSubject, str_attributes[i]);
    		i++;
    	}
    	
    	return str_alias;
    }
	    
    private static String getSubjectAttributeValue(String a_strSubject, String a_strAttribute) throws Exception
    {
    	String str_alias			= null;
    	int i_attrStartIndex		= -1;
    	String[] str_dnParts		= null;
    	
    	// This check is only a quick reject: "CN=" also matches inside, for example, "XCN=", so
    	// the loop below still checks that each part starts with the attribute.
    	i_attrStartIndex			= a_strSubject.indexOf(a_strAttribute + "=");
    	if (i_attrStartIndex == -1)
    	{
    		return null;
    	}
    	
    	// DN parts are separated by commas; some DNs join further attributes to a part with
    	// a plus sign, so the found value is cut at the first "+".
		str_dnParts 				= a_strSubject.split(",");
		
		for (int i = 0; i < str_dnParts.length; i++)
		{
			if (str_dnParts[i].trim().startsWith(a_strAttribute + "="))
			{
				// Takes the text after the first "ATTR=", so "CN=a,b" split on commas yields only
				// "a"; a part that is just "CN=" throws ArrayIndexOutOfBoundsException.
				str_alias			= str_dnParts[i].split(a_strAttribute + "=")[1];
				
				int i_plusIndex 	= str_alias.indexOf("+");
				if (i_plusIndex >= 0)
				{
					str_alias		= str_alias.substring(0, i_plusIndex);
				}
				
				break;
			}
		}
		
    	return str_alias;
    }
    
    /**
     * Generates a random number string.
     * @param a_iLength length of number.
     * @param a_iPrefix prefix number.
     * @return random number.
     * @throws Exception if the parameters are invalid.
     */
    public static String createRandomNumber(int a_iLength, int a_iPrefix) throws Exception
    {
    	String str_returnVal 				= null;
    	// The length must be even and between 10 and 40, and the prefix must be two digits, so the
    	// result is always exactly a_iLength digits long.
    	if (a_iLength < 10
    			|| a_iLength > 40
    			|| a_iLength % 2 != 0
    			|| a_iPrefix < 10
    			|| a_iPrefix > 99)
    	{
    		throw new Exception("Invalid Parameters");
    	}
    	
        // Each generator gets its own unique seed, so calls made in the same millisecond differ.
        Random obj_random1						= new Random();
        long l_randomValue1						= obj_random1.nextLong();
        
        // Long.MIN_VALUE stays negative after negation, so its string would start with "-".
        l_randomValue1							= (l_randomValue1 < 0) ? (-1 * l_randomValue1) : (l_randomValue1);
        String str_randomValue1					= String.format("%019d", l_randomValue1);
        
        int i_randomLength1						= str_randomValue1.length();
        // Keeps the last a_iLength/2 - 1 digits; for a length of 20 that is 9 digits from each
        // value, plus the 2-digit prefix, giving 20. The value is padded with leading zeros to 19
        // digits, the most a length of 40 takes.
        str_randomValue1						= str_randomValue1.substring(i_randomLength1 - (a_iLength/2 - 1), i_randomLength1);
        
        Random obj_random2						= new Random();
        long l_randomValue2						= obj_random2.nextLong();
        
        l_randomValue2							= (l_randomValue2 < 0) ? (-1 * l_randomValue2) : (l_randomValue2);
        String str_randomValue2					= String.format("%019d", l_randomValue2);
        
        int i_randomLength2						= str_randomValue2.length();
        str_randomValue2						= str_randomValue2.substring(i_randomLength2 - (a_iLength/2 - 1), i_randomLength2);
        
        str_returnVal							= a_iPrefix + str_randomValue1 + str_randomValue2;
        
        return str_returnVal;
    }
    
    /**
     * Converts the rectangle coordinates from PDF coordinates to Java Screen coordinates.
     * The origin of the PDF coordinate system is bottom-left while Java Screen coordinate system is top-left   
     * 
     * @param rect rectangle in PDF coordinates.
     * @param pageSize size of the page.
     * @return rectangle in screen coordinates.
     */
    public static Rectangle pdfRectToScreenRect(com.lowagie.text.Rectangle rect, com.lowagie.text.Rectangle pageSize)
    {
    	// Coordinates are truncated to int, so fractional PDF points are lost.
    	int i_x 			= (int) rect.getLeft();
    	// The y value is flipped against the page height; it assumes the page's bottom edge is at
    	// 0, whereas screenRectToPDFRect uses the page's left and top edges.
    	int i_y 			= (int) (pageSize.getHeight() - rect.getTop());			    	
    	int i_width 		= (int) rect.getWidth();
    	int i_height 		= (int) rect.getHeight();			    	
    	Rectangle obj_resultantRect 		= new Rectangle(i_x, i_y, i_width, i_height);
	    	
    	return obj_resultantRect;
    }
    
    /**
     * Converts the rectangle coordinates from Java Screen coordinates to PDF coordinates.
     * The origin of the PDF coordinate system is bottom-left while Java Screen coordinate system is top-left   
     * 
     * @param rect rectangle in screen coordinates.
     * @param pageSize size of the page.
     * @return rectangle in PDF coordinates.
     */
    public static com.lowagie.text.Rectangle screenRectToPDFRect(Rectangle rect, com.lowagie.text.Rectangle pageSize)
    {
    	float f_left 			= (float) rect.getX();
    	float f_top 			= (float) rect.getY();
    	float f_right 			= (float) (rect.getX() + rect.getWidth());
    	float f_bottom 			= (float) (rect.getY() + rect.getHeight());			    	
    	
    	// The screen has origin at top left while pdf has origin at bottom left
    	com.lowagie.text.Rectangle obj_resultRect			= new com.lowagie.text.Rectangle(f_left + pageSize.getLeft(), 
    			pageSize.getTop() - f_bottom, 
    			f_right + pageSize.getLeft(), 
    			pageSize.getTop() - f_top);
    	
    	return obj_resultRect;
    	
    }    
    
    /**
     * Splits the value into tokens using the given delimiter characters.
     * @return string array.
     */
    public static String[] split(String a_strValue, String a_strRegularExp)
    {
    	String[] str_values	= null;
    	
    	StringTokenizer str_tokens	= new StringTokenizer(a_strValue, a_strRegularExp);
		str_values					= new String[str_tokens.countTokens()];
		int i						= 0;
		while (str_tokens.hasMoreTokens())
		{
			str_values[i]			= str_tokens.nextToken();
			i++;
		}				
    	
    	return str_values;
    }
    
    /**
     * Removes one character at the first index of the given text, not the whole match; if the text
     * is absent, indexOf returns -1 and substring throws.
     */
    public static String removeCharacter(String a_strValue, String a_strRegularExp)
    {
    	StringBuffer str_buffer		= new StringBuffer(a_strValue.length() -1);
    	str_buffer.append(a_strValue.substring(0, a_strValue.indexOf(a_strRegularExp)));
    	str_buffer.append(a_strValue.substring(a_strValue.indexOf(a_strRegularExp) + 1));
    	
    	return str_buffer.toString();
    }
    
    /**
     * Check if a given font is already embedded or not.
     * @param a_objPdfParser PDF document in which to check for the embedded fonts
     * @param a_strFontName Font to be searched
     * @return returns the pdf object reference if Font is already embedded, otherwise returns -1
     */
    public static int isFontAlreadyEmbedded(ASC_PdfParser a_objPdfParser, String a_strFontName)
    {
    	Enumeration enumer_fonts					= null;
    	
    	enumer_fonts								= a_objPdfParser.getEmbeddedFonts().keys();
    	
    	while (enumer_fonts.hasMoreElements())
    	{
    		Integer i_fontRef				= (Integer) enumer_fonts.nextElement();
    		String str_fontName				= (String) a_objPdfParser.getEmbeddedFonts().get(i_fontRef);
    		if (str_fontName.equals(a_strFontName))
    		{
    			return i_fontRef;
    		}
    	}
    	
    	return -1;
    	
    }
    
    /**
     * Match all text glyphs from the content to the text glyphs of the customized font. 
     * 
     * @param a_objBaseFont font to check.
     * @param a_strContent text whose characters are checked.
     * @return true if the font has every character of the content.
     */
    public static boolean fontHasAllChars(BaseFont a_objBaseFont, String a_strContent)
    {
    	// Checks each UTF-16 char separately, so a character outside the Basic Multilingual Plane
    	// is tested as two surrogate halves.
    	char[] keys									= a_strContent.toCharArray();
    	    	
    	for (char ch : keys)
    	{
    		if (!a_objBaseFont.charExists(ch))
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }
    
	/**
	 * Create SHA1 hashed Hex strings of the byte signature.
	 * @param a_byteArrSig signature of which hash to be created.
	 * @return SHA1 hashed Hex string.
	 * @throws Exception.
	 */
	public static String getHashedHexValue(byte [] a_byteArrSig) throws Exception
	{
	    MessageDigest obj_digest	= MessageDigest.getInstance("SHA1");
	    byte[] byteArrSigHash		= obj_digest.digest(a_byteArrSig);

	    // Hex-encode the digest in upper case
		StringBuffer buf			= new StringBuffer();
		
	    for (int i = 0; i < byteArrSigHash.length ; i ++)
	    {
	    	int b = 0x00FF & byteArrSigHash[i];
	      	if (b >= 0x00 && b <= 0x0F)
	      	{
	    		buf.append("0");
	    	}
	      	
	      	buf.append(Integer.toHexString(b).toUpperCase());
	    }
		
		return buf.toString();
	}
 
	/**
	 * Attaches attachments to the PDF document.
	 * @param a_byteArrInputDoc document to which attachments to be added.
	 * @param a_listAttachments list of attachments to be added.
	 * @return document with the attachments, or null if there are no attachments.
	 * @throws Exception.
	 */
    public static byte[] addAttachments(byte[] a_byteArrInputDoc, List<ASC_FileAttachment> a_listAttachments) throws Exception 
	{
		PdfStamper obj_pdfStamper	= null;
		PdfReader obj_pdfReader		= null;
		byte[] byteArrOutputDoc		= null;
		ByteArrayOutputStream baos	= null;
		try	
		{				
			if (a_listAttachments != null && a_listAttachments.size() > 0)
			{
				baos					= new ByteArrayOutputStream();
				obj_pdfReader			= new PdfReader(a_byteArrInputDoc);
				obj_pdfStamper			= new PdfStamper(obj_pdfReader, baos);
				obj_pdfStamper.getWriter().setFullCompression();
							
				// Add attachments
				for (ASC_FileAttachment obj_fileAttach: a_listAttachments) 
				{
					PdfFileSpecification obj_pdfSpecs		= PdfFileSpecification.fileEmbedded(obj_pdfStamper.getWriter(),
						null, obj_fileAttach.getName(), obj_fileAttach.getData());
					
					obj_pdfStamper.getWriter().addFileAttachment(obj_fileAttach.getName(), obj_pdfSpecs);
				}
				
				// The stamper must be closed before the buffer is read, because closing it writes
				// out the finished PDF.
				obj_pdfStamper.close();
				
				byteArrOutputDoc		= baos.toByteArray();
			}
		}
		
		catch (Exception ex) 
		{
			// Rethrows unchanged; the finally block still closes the reader. The stamper is not
			// closed on failure.
			throw ex;
		}
		
		finally
		{
			if (obj_pdfReader != null)
			{
				obj_pdfReader.close();
			}
			
			if (baos != null)
			{
				baos.close();
			}
		}
		
		return byteArrOutputDoc;
	}
    
}
