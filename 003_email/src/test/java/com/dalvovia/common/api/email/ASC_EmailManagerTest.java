/*
 * Runs end-to-end tests of the mail managers against one GreenMail server with SMTP, POP3 and IMAP
 * on free ports, shared by the whole class. setUp builds a small PKI once: a CA certificate, plus
 * a signer and a recipient certificate issued by it. It also trusts the CA and writes two
 * attachment files, one ASCII text and one binary. Each test sends through ASC_SMTPEmailManager,
 * then reads back through ASC_POP3EmailManager or inspects the raw MimeMessage the server holds.
 * Tests read from separate mailboxes, so mails sent by one test do not show up in another's fetch,
 * whatever order they run in.
 */
package com.dalvovia.common.api.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import iaik.smime.SignedContent;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPathBuilderException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.AuthenticationFailedException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ASC_EmailManagerTest
{
  private static final String HOST = "127.0.0.1";
  private static final String FROM = "sender@mail.test";

  /**
   * As a class rule the folder is created before setUp and removed after the class, so the
   * attachment files last as long as the shared server.
   */
  @ClassRule
  public static TemporaryFolder s_objFolder = new TemporaryFolder();

  private static GreenMail s_objGreenMail;
  /**
   * Key pairs for the test CA, the signing sender and the encryption recipient, made once and
   * reused by every test.
   */
  private static KeyPair s_objCaKeys, s_objSignerKeys, s_objRecipientKeys;
  private static X509Certificate s_objCaCert, s_objSignerCert, s_objRecipientCert;
  private static File s_objFile1, s_objFile2;

  @BeforeClass
  public static void setUp() throws Exception
  {
    // Port 0 for each protocol lets GreenMail choose free ports, which smtpPort() and mailbox()
    // read back.
    s_objGreenMail = new GreenMail(new ServerSetup[] { new ServerSetup(0, HOST, ServerSetup.PROTOCOL_SMTP),
        new ServerSetup(0, HOST, ServerSetup.PROTOCOL_POP3), new ServerSetup(0, HOST, ServerSetup.PROTOCOL_IMAP) });
    s_objGreenMail.start();
    // Each user gets address, login and password from the one name, the pattern mailbox() relies
    // on to log in.
    for (String str_user : new String[] { "bob", "carol", "dave", "erin", "frank", "grace", "ivan", "judy" })
      s_objGreenMail.setUser(str_user + "@mail.test", str_user, str_user + "-pw");

    KeyPairGenerator obj_generator = KeyPairGenerator.getInstance("RSA");
    obj_generator.initialize(2048);
    s_objCaKeys = obj_generator.generateKeyPair();
    s_objSignerKeys = obj_generator.generateKeyPair();
    s_objRecipientKeys = obj_generator.generateKeyPair();
    // The CA certificate is self-issued and marked as CA; the other two are signed with the CA
    // key, so a chain from signer to CA can be built.
    s_objCaCert = certificate("CN=Test CA", "CN=Test CA", s_objCaKeys.getPublic(), s_objCaKeys.getPrivate(), true);
    s_objSignerCert = certificate("CN=Signer", "CN=Test CA", s_objSignerKeys.getPublic(), s_objCaKeys.getPrivate(), false);
    s_objRecipientCert = certificate("CN=Recipient", "CN=Test CA", s_objRecipientKeys.getPublic(), s_objCaKeys.getPrivate(), false);
    // Only the CA is trusted, so a mail signed under a certificate it did not issue fails path
    // building, as sendAndFetchSignedMails expects.
    trust(s_objCaCert);

    s_objFile1 = s_objFolder.newFile("report.csv");
    // The text file uses bare LF line ends, which the plain test shows arriving as CRLF.
    Files.write(s_objFile1.toPath(), "line one\nline two\n".getBytes(StandardCharsets.US_ASCII));
    s_objFile2 = s_objFolder.newFile("data.bin");
    // The second file holds non-text bytes, so the byte-for-byte checks catch any conversion of it
    // on the way.
    Files.write(s_objFile2.toPath(), new byte[] { 0, 1, 2, (byte)0xFF, 10, 13, 42 });
  }

  @AfterClass
  public static void tearDown()
  {
    s_objGreenMail.stop();
  }

  /**
   * Builds an X.509 v3 certificate for the subject, signed with the issuer's private key, and
   * converts it to an IAIK certificate through its DER encoding. Equal names plus the subject's
   * own private key give a self-issued certificate. The serial is taken from System.nanoTime().
   * Validity runs from one minute (60000 ms) before now to one day (86400000 ms) after. Only a CA
   * certificate gets the BasicConstraints extension, marked critical with cA set.
   */
  static X509Certificate certificate(String a_strSubject, String a_strIssuer, PublicKey a_objKey,
    PrivateKey a_objIssuerKey, boolean a_bCA) throws Exception
  {
    X509V3CertificateGenerator obj_generator = new X509V3CertificateGenerator();
    obj_generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
    obj_generator.setIssuerDN(new X500Principal(a_strIssuer));
    obj_generator.setSubjectDN(new X500Principal(a_strSubject));
    obj_generator.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
    obj_generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
    obj_generator.setPublicKey(a_objKey);
    obj_generator.setSignatureAlgorithm("SHA256withRSA");
    if (a_bCA)
      obj_generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
    return new X509Certificate(obj_generator.generate(a_objIssuerKey).getEncoded());
  }

  /** makes the certificate the one trusted root of fetched signed mails (the default trust store) */
  static void trust(X509Certificate a_objRoot) throws Exception
  {
    // Loading with null gives an empty PKCS12 store, which then holds the root as its single
    // certificate entry.
    KeyStore obj_trust = KeyStore.getInstance("PKCS12");
    obj_trust.load(null, null);
    obj_trust.setCertificateEntry("root", a_objRoot);
    // The store goes to a temporary file, deleted when the JVM exits, because the javax.net.ssl
    // properties name a file path.
    File obj_trustFile = File.createTempFile("trust", ".p12");
    obj_trustFile.deleteOnExit();
    try (FileOutputStream obj_out = new FileOutputStream(obj_trustFile))
    {
      obj_trust.store(obj_out, "trust-pw".toCharArray());
    }
    // setProperty overwrites earlier values, so the most recent call to trust wins for the rest of
    // the JVM run.
    System.setProperty("javax.net.ssl.trustStore", obj_trustFile.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "trust-pw");
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
  }

  private static int smtpPort()
  {
    return s_objGreenMail.getSmtp().getPort();
  }

  private static ASC_POP3EmailManager mailbox(String a_strUser, String a_strProtocol) throws Exception
  {
    // Uses the IMAP port when the protocol is "imap" and the POP3 port for anything else; the
    // password follows the setUp pattern.
    int i_port = "imap".equals(a_strProtocol) ? s_objGreenMail.getImap().getPort() : s_objGreenMail.getPop3().getPort();
    ASC_POP3EmailManager obj_manager = new ASC_POP3EmailManager(HOST, i_port, a_strUser, a_strUser + "-pw", a_strProtocol);
    obj_manager.connect();
    // Fails the test at once if the connection did not come up; callers must disconnect the
    // manager themselves.
    assertTrue(obj_manager.isConnected());
    return obj_manager;
  }

  private static ASC_SMTPEmailManager signingSender() throws Exception
  {
    ASC_SMTPEmailManager obj_sender = new ASC_SMTPEmailManager(HOST, smtpPort());
    obj_sender.setSignerKey(s_objSignerKeys.getPrivate());
    // Signer first, then CA: the order the signed tests expect back from getCertificates().
    obj_sender.setSignerCertificates(new X509Certificate[] { s_objSignerCert, s_objCaCert });
    return obj_sender;
  }

  /** the message with the subject, as the server holds it */
  private static MimeMessage received(String a_strSubject) throws Exception
  {
    // Searches every message the server received, in any mailbox, and returns the first with the
    // subject, or null, so subjects looked up here must be unique.
    for (MimeMessage obj_message : s_objGreenMail.getReceivedMessages())
    {
      if (a_strSubject.equals(obj_message.getSubject()))
        return obj_message;
    }
    return null;
  }

  /** Plain mails (with and without SMTP AUTH) fetched over POP3 and IMAP */
  @Test
  public void sendAndFetchPlainMails() throws Exception
  {
    ASC_SMTPEmailManager obj_sender = new ASC_SMTPEmailManager(HOST, smtpPort());
    // Four mails reach this inbox in this order, and the index checks below rely on that order.
    obj_sender.sendMail(FROM, "bob@mail.test", "Plain", "Hello Bob");
    // This one uses SMTP AUTH and adds cc, bcc and two files; the last argument true sends the
    // files as multipart/mixed.
    new ASC_SMTPEmailManager(HOST, smtpPort(), "bob", "bob-pw").sendMail(FROM, new String[] { "bob@mail.test" },
        new String[] { "carol@mail.test" }, new String[] { "dave@mail.test" }, "Html", "<b>Hi</b>",
        new File[] { s_objFile1, s_objFile2 }, true);
    obj_sender.sendMail(FROM, new String[] { "bob@mail.test" }, null, null, "File", "See file", s_objFile2);
    // The string attachment is given with its content type and comes back named response.xml.
    obj_sender.sendMail(FROM, new String[] { "bob@mail.test" }, null, null, "Xml", "See xml", "<a>1</a>", "text/xml");

    ASC_POP3EmailManager obj_pop3 = mailbox("bob", "pop3");
    ASC_Email[] obj_mails = obj_pop3.fetchMails(ASC_POP3EmailManager.FETCH_ALL);
    obj_pop3.disconnect();
    assertFalse(obj_pop3.isConnected());
    // One mail per sendMail call addressed to this inbox; the cc and bcc copies went to the other
    // two users.
    assertEquals(4, obj_mails.length);
    assertEquals("Plain", obj_mails[0].getSubject());
    assertEquals("Hello Bob", obj_mails[0].getMessage().trim());
    assertEquals(FROM, obj_mails[0].getFrom());
    assertFalse(obj_mails[1].isSigned());
    assertEquals(2, obj_mails[1].getEmailAttachments().length);
    assertEquals("report.csv", obj_mails[1].getEmailAttachments()[0].getAttachmentName());
    // JavaMail sends ASCII application/octet-stream as 7bit, so its line ends arrive as CRLF
    assertArrayEquals("line one\r\nline two\r\n".getBytes(StandardCharsets.US_ASCII),
        obj_mails[1].getEmailAttachments()[0].getAttachment());
    assertArrayEquals(Files.readAllBytes(s_objFile2.toPath()), obj_mails[1].getEmailAttachments()[1].getAttachment());
    assertTrue(received("Html").isMimeType("multipart/mixed")); // open files beside the text, not its alternatives
    assertEquals("See file", obj_mails[2].getMessage());
    assertEquals("data.bin", obj_mails[2].getFileName());
    assertArrayEquals(Files.readAllBytes(s_objFile2.toPath()), obj_mails[2].getAttachment());
    assertEquals("response.xml", obj_mails[3].getFileName());
    assertEquals("<a>1</a>", new String(obj_mails[3].getAttachment(), StandardCharsets.US_ASCII));

    // cc and bcc got the html mail: over IMAP, as gateway mail (attachments only), deleted after reading
    for (String str_user : new String[] { "carol", "dave" })
    {
      ASC_POP3EmailManager obj_imap = mailbox(str_user, "imap");
      ASC_Email[] obj_gateway = obj_imap.recieveGatewayEmails(ASC_POP3EmailManager.FETCH_AND_DELETE);
      assertEquals(1, obj_gateway.length);
      assertEquals("Html", obj_gateway[0].getSubject());
      // Index 1 is the binary file: the attachments keep the order given to sendMail.
      assertEquals("data.bin", obj_gateway[0].getEmailAttachments()[1].getAttachmentName());
      assertArrayEquals(Files.readAllBytes(s_objFile2.toPath()), obj_gateway[0].getEmailAttachments()[1].getAttachment());
      assertEquals(0, obj_imap.fetchMails(ASC_POP3EmailManager.FETCH_ALL).length);
      obj_imap.disconnect();
    }

    // as gateway mail, the two with a text part are refused: not processed, not deleted
    obj_pop3 = mailbox("bob", "pop3");
    // All four mails come back again, since the first fetch used FETCH_ALL and left them on the
    // server.
    obj_mails = obj_pop3.recieveGatewayEmails(ASC_POP3EmailManager.FETCH_AND_DELETE);
    assertFalse(obj_mails[2].isProcessed());
    assertEquals("Attachment type is not supported", obj_mails[3].getException().getMessage());
    // Two of the four were accepted and deleted, leaving only the two refused ones.
    assertEquals(2, obj_pop3.fetchMails(ASC_POP3EmailManager.FETCH_ALL).length);
    obj_pop3.disconnect();
  }

  /** Signed mails fetched over IMAP, signer chain verified; a tampered one fails */
  @Test
  public void sendAndFetchSignedMails() throws Exception
  {
    ASC_SMTPEmailManager obj_sender = signingSender();
    // The text contains a bare LF, which getMessage returns as CRLF below.
    obj_sender.sendMail(FROM, new String[] { "erin@mail.test" }, null, null, "Signed file", "Hello signed\nworld", s_objFile1);
    obj_sender.sendMail(FROM, new String[] { "erin@mail.test" }, null, null, "Signed xml", "Xml signed", "<a>2</a>", "text/xml");
    // With false, the file goes into a multipart whose file part carries a Content-ID; true, sent
    // further down, gives multipart/mixed.
    obj_sender.sendMail(FROM, new String[] { "erin@mail.test" }, null, null, "Signed html", "<i>Hi</i>", new File[] { s_objFile2 }, false);

    ASC_POP3EmailManager obj_imap = mailbox("erin", "imap");
    ASC_Email[] obj_mails = obj_imap.fetchMails(ASC_POP3EmailManager.FETCH_ALL);
    assertEquals(3, obj_mails.length);
    for (ASC_Email obj_mail : obj_mails)
    {
      assertTrue(obj_mail.isSigned());
      assertTrue(obj_mail.isProcessed());
      // Each mail carries the whole chain as it was sent.
      assertArrayEquals(new X509Certificate[] { s_objSignerCert, s_objCaCert }, obj_mail.getCertificates());
    }
    assertEquals("Hello signed\r\nworld", obj_mails[0].getMessage());
    assertEquals("report.csv", obj_mails[0].getFileName());
    assertArrayEquals(Files.readAllBytes(s_objFile1.toPath()), obj_mails[0].getAttachment());
    assertEquals("<a>2</a>", new String(obj_mails[1].getAttachment(), StandardCharsets.US_ASCII));
    assertNull(obj_mails[2].getMessage()); // text/html only: not the text of the mail before
    assertEquals("data.bin", obj_mails[2].getEmailAttachments()[0].getAttachmentName());
    assertArrayEquals(Files.readAllBytes(s_objFile2.toPath()), obj_mails[2].getEmailAttachments()[0].getAttachment());
    // The raw message's content is the IAIK SignedContent, and its inner content is the multipart
    // the sender built; part 1 is the file, named by its Content-ID.
    Multipart obj_related = (Multipart)((SignedContent)received("Signed html").getContent()).getContent();
    assertEquals("data.bin", obj_related.getBodyPart(1).getHeader("Content-ID")[0]);
    obj_sender.sendMail(FROM, new String[] { "erin@mail.test" }, null, null, "Signed open", "<i>Hi</i>", new File[] { s_objFile2 }, true);
    Multipart obj_open = (Multipart)((SignedContent)received("Signed open").getContent()).getContent();
    assertTrue(obj_open.getContentType().startsWith("multipart/mixed"));
    try
    {
      // Gateway reading throws on signed mail for the whole call, not per mail, so the exception
      // message is what gets checked.
      obj_imap.recieveGatewayEmails(ASC_POP3EmailManager.FETCH_ALL);
      fail("signed gateway mail accepted");
    }
    catch (Exception ex)
    {
      assertEquals("Signed Email is not supported", ex.getMessage());
    }
    obj_imap.disconnect();

    // the same signed mail with its text changed on the way fails verification
    ByteArrayOutputStream obj_out = new ByteArrayOutputStream();
    // ISO-8859-1 maps each byte to one char and back, so all bytes except the changed word survive
    // the round trip.
    received("Signed file").writeTo(obj_out);
    String str_tampered = obj_out.toString("ISO-8859-1").replace("Hello signed", "Hello signet");
    MimeMessage obj_tampered = new MimeMessage(Session.getInstance(new Properties()),
        new ByteArrayInputStream(str_tampered.getBytes(StandardCharsets.ISO_8859_1)));
    // The altered message goes straight into the mailbox without SMTP, so its bytes are stored as
    // they are.
    s_objGreenMail.getUserManager().getUser("frank").deliver(obj_tampered);
    // and a mail signed with a self-issued certificate no trusted root vouches for
    ASC_SMTPEmailManager obj_untrusted = new ASC_SMTPEmailManager(HOST, smtpPort());
    obj_untrusted.setSignerKey(s_objSignerKeys.getPrivate());
    // The key pair is the real signer's, so the signature itself is valid and only the missing
    // path to the trusted CA can make this mail fail.
    obj_untrusted.setSignerCertificates(new X509Certificate[] { certificate("CN=Self", "CN=Self",
        s_objSignerKeys.getPublic(), s_objSignerKeys.getPrivate(), false) });
    obj_untrusted.sendMail(FROM, new String[] { "frank@mail.test" }, null, null, "Self", "Self signed", (File)null);
    ASC_POP3EmailManager obj_pop3 = mailbox("frank", "pop3");
    obj_mails = obj_pop3.fetchMails(ASC_POP3EmailManager.FETCH_AND_DELETE);
    obj_pop3.disconnect();
    // Index 0 is the tampered mail, delivered before the self-signed one was sent.
    assertEquals(2, obj_mails.length);
    assertTrue(obj_mails[0].isSigned());
    assertFalse(obj_mails[0].isProcessed());
    assertTrue(obj_mails[0].getException() instanceof SignatureException);
    // A failed signature leaves no certificates on the mail.
    assertNull(obj_mails[0].getCertificates());
    assertFalse(obj_mails[1].isProcessed());
    assertTrue(obj_mails[1].getException() instanceof CertPathBuilderException);
    // neither was processed: both stay on the server
    obj_pop3 = mailbox("frank", "pop3");
    assertEquals(2, obj_pop3.fetchMails(ASC_POP3EmailManager.FETCH_ALL).length);
    obj_pop3.disconnect();
  }

  /** Over IMAP the text part's type comes in upper case; it is still the mail's text */
  @Test
  public void fetchTextOverImap() throws Exception
  {
    new ASC_SMTPEmailManager(HOST, smtpPort()).sendMail(FROM, new String[] { "ivan@mail.test" }, null, null, "File",
        "Text with file", s_objFile1);
    ASC_POP3EmailManager obj_imap = mailbox("ivan", "imap");
    // Text plus one file, read over IMAP.
    ASC_Email obj_mail = obj_imap.fetchMails(ASC_POP3EmailManager.FETCH_ALL)[0];
    obj_imap.disconnect();
    assertEquals("Text with file", obj_mail.getMessage());
    assertEquals("report.csv", obj_mail.getFileName());
  }

  /** A signed text/html alternative without a file, fetched after a mail with a file, has no file */
  @Test
  public void signedAlternativeAfterFileHasNoFile() throws Exception
  {
    // This unsigned mail with a file is fetched first in the same call, so any file details
    // carried over from it would show on the next mail.
    new ASC_SMTPEmailManager(HOST, smtpPort()).sendMail(FROM, new String[] { "judy@mail.test" }, null, null, "File",
        "See file", s_objFile1);
    // A multipart/alternative of plain text and html, with no file part, is built and signed
    // directly with IAIK classes.
    MimeMultipart obj_alternative = new MimeMultipart("alternative");
    MimeBodyPart obj_text = new MimeBodyPart();
    obj_text.setText("Signed text");
    obj_alternative.addBodyPart(obj_text);
    MimeBodyPart obj_html = new MimeBodyPart();
    obj_html.setContent("<b>Signed text</b>", "text/html");
    obj_alternative.addBodyPart(obj_html);
    SignedContent obj_signed = new SignedContent(false);
    obj_signed.setDataHandler(new DataHandler(obj_alternative, obj_alternative.getContentType()));
    obj_signed.setCertificates(new X509Certificate[] { s_objSignerCert, s_objCaCert });
    obj_signed.addSigner(s_objSignerKeys.getPrivate(), s_objSignerCert, s_objSignerCert, true);
    MimeMessage obj_message = new MimeMessage(Session.getInstance(new Properties()));
    obj_message.setFrom(new InternetAddress(FROM));
    obj_message.setSubject("Signed alternative");
    obj_message.setContent(obj_signed, obj_signed.getContentType());
    // The signed content writes its headers onto the message after setContent, and saveChanges
    // updates the rest before the mail is delivered straight into the mailbox.
    obj_signed.setHeaders(obj_message);
    obj_message.saveChanges();
    s_objGreenMail.getUserManager().getUser("judy").deliver(obj_message);

    ASC_POP3EmailManager obj_pop3 = mailbox("judy", "pop3");
    ASC_Email[] obj_mails = obj_pop3.fetchMails(ASC_POP3EmailManager.FETCH_ALL);
    obj_pop3.disconnect();
    // Index 0 is the mail with a file, index 1 the signed alternative.
    assertEquals("report.csv", obj_mails[0].getFileName());
    assertTrue(obj_mails[1].isProcessed());
    // Of the two alternatives, the plain text is the one returned as the message.
    assertEquals("Signed text", obj_mails[1].getMessage());
    assertNull(obj_mails[1].getFileName());
    assertNull(obj_mails[1].getAttachment());
    assertNull(obj_mails[1].getEmailAttachments());
  }

  /** the decrypted content of an encrypted mail, opened with the recipient's key */
  private static MimeBodyPart decrypt(String a_strSubject) throws Exception
  {
    MimeMessage obj_message = received(a_strSubject);
    // The whole message must be an enveloped S/MIME body, not a multipart holding one.
    assertTrue(obj_message.isMimeType("application/pkcs7-mime"));
    CMSEnvelopedData obj_enveloped = new CMSEnvelopedData(obj_message.getInputStream());
    // Pins the content-encryption algorithm by its OID.
    assertEquals("1.2.840.113549.3.7", obj_enveloped.getEncryptionAlgOID());
    // Only the first recipient is read, since each mail here is encrypted to the one recipient
    // certificate.
    RecipientInformation obj_recipient = (RecipientInformation)obj_enveloped.getRecipientInfos().getRecipients().iterator().next();
    // The decrypted bytes form a full MIME entity, headers included, so they parse into a body
    // part. Its content is the text-and-file multipart, or the SignedContent for a signed mail.
    return new MimeBodyPart(new ByteArrayInputStream(
        obj_recipient.getContent(s_objRecipientKeys.getPrivate(), new BouncyCastleProvider())));
  }

  /** Encrypted, and signed then encrypted (3DES to the recipient's certificate) */
  @Test
  public void sendEncryptedMails() throws Exception
  {
    ASC_SMTPEmailManager obj_sender = signingSender();
    X509Certificate[] obj_recipients = new X509Certificate[] { s_objRecipientCert };
    // sendEncryptedMail encrypts without signing even though this sender has a signer key: the
    // decrypted content is a plain multipart.
    obj_sender.sendEncryptedMail(FROM, new String[] { "grace@mail.test" }, null, null, "Encrypted", "Secret text",
        s_objFile2, obj_recipients);
    // sendMail given recipient certificates signs first and then encrypts the signed result, so
    // decrypting yields a SignedContent.
    obj_sender.sendMail(FROM, new String[] { "grace@mail.test" }, null, null, "Signed encrypted", "Signed secret",
        s_objFile1, obj_recipients);

    Multipart obj_content = (Multipart)decrypt("Encrypted").getContent();
    assertEquals("Secret text", obj_content.getBodyPart(0).getContent());
    assertEquals("data.bin", obj_content.getBodyPart(1).getFileName());
    assertArrayEquals(Files.readAllBytes(s_objFile2.toPath()), obj_content.getBodyPart(1).getInputStream().readAllBytes());

    // fetched, an encrypted mail has no text: it is not decrypted
    ASC_POP3EmailManager obj_pop3 = mailbox("grace", "pop3");
    ASC_Email obj_mail = obj_pop3.fetchMails(ASC_POP3EmailManager.FETCH_ALL)[0];
    obj_pop3.disconnect();
    assertNull(obj_mail.getMessage());
    assertFalse(obj_mail.isProcessed());

    // without a signer key the mail is still encrypted
    new ASC_SMTPEmailManager(HOST, smtpPort()).sendMail(FROM, new String[] { "grace@mail.test" }, null, null,
        "Unsigned encrypted", "Unsigned secret", null, obj_recipients);
    assertEquals("Unsigned secret", ((Multipart)decrypt("Unsigned encrypted").getContent()).getBodyPart(0).getContent());

    SignedContent obj_signed = (SignedContent)decrypt("Signed encrypted").getContent();
    // verify returns the signer certificate, which must equal the one the sender signed with.
    assertEquals(s_objSignerCert, obj_signed.verify());
    assertEquals("Signed secret", ((Multipart)obj_signed.getContent()).getBodyPart(0).getContent());

    // one certificate for two recipients
    try
    {
      // The to and cc addresses are counted together against the certificates, so one certificate
      // for two addresses makes the call throw.
      obj_sender.sendEncryptedMail(FROM, new String[] { "grace@mail.test" }, new String[] { "heidi@mail.test" }, null,
          "Encrypted", "Secret", null, obj_recipients);
      fail("recipients without certificate accepted");
    }
    catch (Exception ex)
    {
      assertEquals("Number of certificates does not match with number of recepients", ex.getMessage());
    }
  }

  /** wrong or missing passwords are refused by SMTP AUTH and POP3 */
  @Test
  public void refusesWrongPassword() throws Exception
  {
    try
    {
      // Only this exact exception is caught; any other error escapes and fails the test.
      new ASC_SMTPEmailManager(HOST, smtpPort(), "bob", "wrong").sendMail(FROM, "bob@mail.test", "No", "No");
      fail("SMTP accepted a wrong password");
    }
    catch (AuthenticationFailedException ex)
    {
    }
    try
    {
      // The refusal comes from connect itself.
      new ASC_POP3EmailManager(HOST, s_objGreenMail.getPop3().getPort(), "bob", "wrong", "pop3").connect();
      fail("POP3 accepted a wrong password");
    }
    catch (AuthenticationFailedException ex)
    {
    }
    try
    {
      // A null password is refused by the constructor, before any connection is tried.
      new ASC_SMTPEmailManager(HOST, smtpPort(), "bob", null);
      fail("SMTP manager without password");
    }
    catch (Exception ex)
    {
      assertEquals("Please provide valid SMTP UserID and Password", ex.getMessage());
    }
  }
}
