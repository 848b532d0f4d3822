/*
 * Runs manual scenarios against the PDF signing API using fixed files. The entry point runs only
 * the permission-and-sign flow. That flow loads a PKCS#12 key and chain and makes BouncyCastle the
 * first security provider. It prepares a signature appearance, refuses an already signed input and
 * applies document-level permissions with an owner password. It then signs in three steps (hash
 * from ASC_PdfSigner, PKCS#7 from ASC_PdfSignature, embed back) and writes the result. Another
 * routine lists what ASC_PdfParser reports for each signature of a signed file and saves each
 * revision, and a third encrypts a file with iText directly.
 */
package com.dalvovia.common.api.pdf;

import com.dalvovia.common.api.pdf.vo.ASC_FilledSignatureFieldVO;
import com.dalvovia.common.api.pdf.vo.ASC_SigAppearanceFieldVO;
import com.dalvovia.common.api.util.ASC_Util;
import com.lowagie.text.exceptions.InvalidPdfException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ASC_Main 
{
    /**
     * Only userPermission runs; main1 and encryptedDoc are reached only by calling them directly.
     */
    public static void main(String args[]) throws Exception
    {
    	userPermission();
    }
    
    
    public static void main1(String args[])
    {
    	try
    	{
    		
    		FileInputStream fis = new FileInputStream("D:/Input/SignedPdf_XL_OCSP.pdf");
    		ASC_PdfParser obj_pdfParser = new ASC_PdfParser(fis);
    		// Each filled signature field is printed in full, and its revision bytes are written
    		// to a file named after the field.
    		ASC_FilledSignatureFieldVO [] obj_filledSignatureFields = obj_pdfParser.getFilledSignatureFields();
    		
    		for (ASC_FilledSignatureFieldVO obj_filledSignatureField : obj_filledSignatureFields) 
    		{
    			System.out.println("Signed Field Name : " + obj_filledSignatureField.getName());
    			System.out.println(obj_filledSignatureField.getPageNo());
    			System.out.println("X : " + obj_filledSignatureField.getX());
    			System.out.println("Y: " + obj_filledSignatureField.getY());
    			System.out.println("Width : " + obj_filledSignatureField.getWidth());
    			System.out.println("Height : " + obj_filledSignatureField.getHeight());
    			for(int i=0;i<obj_filledSignatureField.getPosition().length;i++)
    				System.out.println(obj_filledSignatureField.getPosition()[i]);
    			System.out.println(obj_filledSignatureField.getSigningReason());
    			System.out.println(obj_filledSignatureField.getSigningLocation());
    			System.out.println(obj_filledSignatureField.getContactInfo());
    			System.out.println("Signature Algorithm : " +obj_filledSignatureField.getSignatureAlgorithm());
    			System.out.println(obj_filledSignatureField.getFilter());
    			System.out.println("Hash Algorithm : " +obj_filledSignatureField.getHashAlgorithm());
    			System.out.println(obj_filledSignatureField.getRevisionNumber());
    			FileOutputStream fos = new FileOutputStream("D:/Input/Revisions/"+obj_filledSignatureField.getName()+".pdf");
    			fos.write(obj_filledSignatureField.getRevision());
    			fos.close();
    			System.out.println(obj_filledSignatureField.getRevision());
    			
    			System.out.println(obj_filledSignatureField.getSignerName());
    			System.out.println("Signing Time : " + obj_filledSignatureField.getSigningTime().getTime());
    			System.out.println(obj_filledSignatureField.getSubFilter());
    			System.out.println(obj_filledSignatureField.isVisible());
    			System.out.println(obj_filledSignatureField.getSigningTime());
    			
    			// Timestamp details are read only when isTimestamped is true, and long-term data
    			// only under isLongTerm; the CRL list and the OCSP list are null-checked
    			// separately because either may be absent.
    			if(obj_filledSignatureField.isTimestamped()){
    				System.out.println("Timestamp token : " + obj_filledSignatureField.getTimeStampToken());
    				System.out.println("Timestamped time : " + obj_filledSignatureField.getTimestampedTime());
    				System.out.println("TSA Name : " + obj_filledSignatureField.getTimeStampingAuthorityName());
    			}else
    			{
    				System.out.println("Signature is not timestamped");
    			}
    			
    			if(obj_filledSignatureField.isLongTerm()){
    				System.out.println("Long Term signature ");
    				if(obj_filledSignatureField.getCRLs()!=null)
    				System.out.println("Number of CRLs : " + obj_filledSignatureField.getCRLs().size());
    				if(obj_filledSignatureField.getOcspReponses()!=null)
    				System.out.println("Number of OCSP responses : " + obj_filledSignatureField.getOcspReponses().size());
    			}else
    			{
    				System.out.println("This is not a long term signature");
    			}
			}
    		
    		
    	}catch (Exception ex) 
    	{
    		// Any failure, from opening the input to writing a revision, ends the loop and is only
    		// printed.
    		ex.printStackTrace();
		}
    }

    
    public static void userPermission(){
    	System.out.println("&&&&&&&&&&&&&&&   start user permission process ******************");
    	byte [] signedDoc = null;
    	try {
    		
    		KeyStore ks = KeyStore.getInstance("pkcs12");
    		ks.load(new FileInputStream("/home/sample.user/adss/sprint10/signing67/samples_test_signing_certificate.pfx"), 
    		        "password".toCharArray());
    		// Only the first alias of the keystore is used; the chain and the key are both looked
    		// up under it, and the same password opens the store and the key.
    		String str_alias = ks.aliases().nextElement();
    		Certificate [] certs = ks.getCertificateChain(str_alias);
    		// The chain is copied into an X509Certificate array because the signing classes take
    		// that type; element 0, the end-entity certificate, is the one set as signer below.
    		X509Certificate [] cert_signerChain = new X509Certificate[certs.length];
    		for (int i = 0; i < certs.length; i++) {
    		  cert_signerChain[i] = (X509Certificate) certs[i];
    		}
    		PrivateKey obj_privateKey = (PrivateKey) ks.getKey(str_alias, 
    		        "password".toCharArray());
    		
    		BouncyCastleProvider obj_provider = new BouncyCastleProvider();
    		// Inserting at position 1 makes BouncyCastle the first provider, which
    		// ASC_PdfSignature and ASC_PadesSignature fall back to when no provider is given; with
    		// one given, it must be installed, as the digest is looked up by its name.
    		Security.insertProviderAt(obj_provider, 1);
    		
    		ASC_PdfSignatureAppearance obj_sigAppSetting = new ASC_PdfSignatureAppearance(
    				ASC_Util.readFile("/home/sample.user/adss/sprint10/signing67/default_sig_appearance.xml"));
    		// The appearance template may or may not define a SIGNED_BY field; when it does, its
    		// value is set to the keystore alias before the appearance is handed to the signer.
    		if(obj_sigAppSetting.getSignatureAppearanceSetting().getSigAppearanceFields().containsKey("SIGNED_BY"))
    		{
    			ASC_SigAppearanceFieldVO obj_sigFieldVO = (ASC_SigAppearanceFieldVO) obj_sigAppSetting.getSignatureAppearanceSetting().getSigAppearanceFields().get("SIGNED_BY");
    			obj_sigFieldVO.setValue(str_alias);
    		}
    		
    		try {
    			ASC_PdfParser obj_pdfParser = new ASC_PdfParser(
    					ASC_Util.readFile("/home/sample.user/adss/sprint10/signing67/signed.pdf"));
    			System.out.println("signature fields ::: "+obj_pdfParser.getFilledSignatureFields().length);
    			// Only a signed input is refused (setting permissions rewrites the whole file); the
    			// catch for Exception turns that refusal into "It is not a PDF document".
    			if(obj_pdfParser.getFilledSignatureFields() == null 
    					|| obj_pdfParser.getFilledSignatureFields().length == 0){
    				System.out.println("document is not signed");
    			}else if(obj_pdfParser.getFilledSignatureFields() != null 
    					|| obj_pdfParser.getFilledSignatureFields().length > 0){
    				throw new Exception("document is signed");
    			}
    		} catch (InvalidPdfException ex) {
    			throw new Exception("document is encrypted");
    		} catch (Exception ex) {
    			System.err.println(ex.getMessage());
    			throw new Exception("It is not a PDF document");
    		}
    		
    		// The file is read again here, so the signer gets its own copy of the bytes that
    		// passed the signed-document check.
    		ASC_PdfSigner obj_pdfSigner = new ASC_PdfSigner(ASC_Util.readFile("/home/sample.user/adss/sprint10/signing67/signed.pdf"),
    				1,1, obj_sigAppSetting);
        	obj_pdfSigner.setSignerCertificate(cert_signerChain[0]);
        	obj_pdfSigner.setSigningLocation("England");
        	obj_pdfSigner.setSigningReason("I've approved this document");
        	
        	
        	// An encrypted input is refused here as well, through the parser the signer already
        	// holds.
        	if(obj_pdfSigner.getParser().isPdfDocumentEncrypted())
        		throw new Exception("Document is encrypted");
        	
        	// One permission name per array entry; setPdfDocumentLevelPermission does not split them.
        	String [] str_dlp = {"PRINTING","COPY"};
        	String str_onwerPassword = "owner";
        	obj_pdfSigner.setPdfDocumentLevelPermission(str_onwerPassword,str_dlp);
        	
        	// Signing is a three-step exchange: getHash returns the bytes to sign,
        	// ASC_PdfSignature builds a PKCS#7 over them with the key, the full chain and the
        	// BouncyCastle instance, and embedSignature places that encoding into the document;
        	// getSignedDocument is read only after embedding.
        	byte [] byteArrHash = obj_pdfSigner.getHash();
        	ASC_PdfSignature obj_pkcs7Gen = new ASC_PdfSignature(byteArrHash,obj_privateKey,cert_signerChain,obj_provider);
        	obj_pkcs7Gen.generate();
        	obj_pdfSigner.embedSignature(obj_pkcs7Gen.getSignature());
        	ASC_Util.writeToFile("/home/sample.user/adss/sprint10/signing67/signAndSeal.pdf", obj_pdfSigner.getSignedDocument());
    	}catch (Exception ex) 
    	{
    		// Every failure, including the wrapped messages thrown above, ends the run here with a
    		// printed message; the output file is written only as the last step, so nothing is
    		// written in that case.
    		System.out.println("message : " + ex.toString());
    		ex.printStackTrace();
		}
    }
    
    public static void encryptedDoc() throws Exception
    {
        	String source= "/home/sample.user/adss/sprint10/signing67/document.pdf";
        	String dest = "/home/sample.user/adss/sprint10/signing67/encryption.pdf";
        	PdfReader reader = new PdfReader(source);
        	PdfStamper stamper = new PdfStamper(reader,
        	new FileOutputStream(dest));
        	// A null user password together with an owner password lets the file open without a
        	// password while limiting its permissions to printing; the content is encrypted with
        	// AES-128.
        	stamper.setEncryption(null,
        	"owner".getBytes(),
        	PdfWriter.ALLOW_PRINTING,
        	PdfWriter.ENCRYPTION_AES_128);
        	stamper.close();
    }
    
}
