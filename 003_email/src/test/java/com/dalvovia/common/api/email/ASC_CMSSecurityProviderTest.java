/*
 * Checks that an ASC_CMSSecurityProvider, once installed as the IAIK CMS security provider, takes
 * part in signing a mail sent through ASC_SMTPEmailManager, and that the mail still verifies when
 * fetched over POP3. The test runs its own GreenMail SMTP and POP3 servers and signs with a
 * self-issued certificate. It captures standard output during the send to find the provider's
 * marker line, then trusts the certificate before fetching.
 */
package com.dalvovia.common.api.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import iaik.cms.IaikProvider;
import iaik.cms.SecurityProvider;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

public class ASC_CMSSecurityProviderTest
{
  /** Registered, it calculates the signature of a mail ASC_SMTPEmailManager signs; the mail verifies */
  @Test
  public void signsMailsWhenRegistered() throws Exception
  {
    // Port 0 lets GreenMail pick free ports, read back later through getSmtp() and getPop3().
    GreenMail obj_greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
        new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
    obj_greenMail.start();
    obj_greenMail.setUser("bob@mail.test", "bob", "bob-pw");
    KeyPairGenerator obj_generator = KeyPairGenerator.getInstance("RSA");
    obj_generator.initialize(2048);
    KeyPair obj_keys = obj_generator.generateKeyPair();
    X509Certificate obj_cert = ASC_EmailManagerTest.certificate("CN=Signer", "CN=Signer", obj_keys.getPublic(),
        obj_keys.getPrivate(), false);
    ASC_SMTPEmailManager obj_sender = new ASC_SMTPEmailManager("127.0.0.1", obj_greenMail.getSmtp().getPort());
    obj_sender.setSignerKey(obj_keys.getPrivate());
    obj_sender.setSignerCertificates(new X509Certificate[] { obj_cert });

    PrintStream obj_stdout = System.out;
    ByteArrayOutputStream obj_output = new ByteArrayOutputStream();
    // The provider is global, so the finally block puts a plain IaikProvider back for whatever
    // runs next.
    SecurityProvider.setSecurityProvider(new ASC_CMSSecurityProvider());
    try
    {
      // Output is redirected only around sendMail, so the captured text is what was printed while
      // the mail was signed.
      System.setOut(new PrintStream(obj_output, true));
      obj_sender.sendMail("sender@mail.test", new String[] { "bob@mail.test" }, null, null, "Signed", "Hello", (File)null);
    }
    finally
    {
      System.setOut(obj_stdout);
      SecurityProvider.setSecurityProvider(new IaikProvider());
    }
    assertTrue(obj_output.toString().contains("Using ASC_CMSSecurityProvider ..."));

    // The certificate is its own issuer, so making it the trusted root lets its one-element chain
    // verify on fetch.
    ASC_EmailManagerTest.trust(obj_cert);
    ASC_POP3EmailManager obj_pop3 = new ASC_POP3EmailManager("127.0.0.1", obj_greenMail.getPop3().getPort(), "bob",
        "bob-pw", "pop3");
    obj_pop3.connect();
    ASC_Email obj_mail = obj_pop3.fetchMails(ASC_POP3EmailManager.FETCH_ALL)[0];
    obj_pop3.disconnect();
    obj_greenMail.stop();
    assertTrue(obj_mail.isSigned() && obj_mail.isProcessed());
    assertArrayEquals(new X509Certificate[] { obj_cert }, obj_mail.getCertificates());
  }
}
