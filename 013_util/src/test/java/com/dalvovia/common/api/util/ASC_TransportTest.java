package com.dalvovia.common.api.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ASC_TransportTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  static HttpServer http;
  static HttpsServer https;

  /** serves /file (a fixed body), /empty (no body) and /echo (a serialized String, answered with "echo:" + it) */
  static final HttpHandler HANDLER = new HttpHandler()
  {
    public void handle(HttpExchange a_objExchange)
    {
      try
      {
        byte[] byte_body = new byte[0];
        String str_path = a_objExchange.getRequestURI().getPath();
        if (str_path.equals("/file"))
          byte_body = "file content".getBytes();
        else if (str_path.equals("/echo"))
          byte_body = ASC_Util.objectToByteArray("echo:" + ASC_Util.byteArrayToObject(ASC_Util.readStream(a_objExchange.getRequestBody())));
        // Unknown paths and /empty leave the body empty; a length of -1 tells the server no body
        // follows, so the client receives zero bytes.
        a_objExchange.sendResponseHeaders(200, byte_body.length > 0 ? byte_body.length : -1);
        OutputStream obj_out = a_objExchange.getResponseBody();
        obj_out.write(byte_body);
        obj_out.close();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  };

  @BeforeClass
  public static void startServers() throws Exception
  {
    // Port 0 picks a free port, read back per test through getAddress.
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", HANDLER);
    http.start();

    java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
    KeyPairGenerator obj_kpg = KeyPairGenerator.getInstance("RSA");
    obj_kpg.initialize(2048);
    KeyPair obj_keys = obj_kpg.generateKeyPair();
    // Subject and issuer are the same name and the signing key is the pair's own, so the server
    // certificate is self-signed.
    String str_dn = "CN=127.0.0.1,O=Example Org,C=PK";
    KeyStore obj_ks = KeyStore.getInstance("PKCS12");
    obj_ks.load(null, null);
    obj_ks.setKeyEntry("server", obj_keys.getPrivate(), "pw".toCharArray(),
        new Certificate[] { ASC_UtilTest.certificate(str_dn, obj_keys, str_dn, obj_keys.getPrivate(), false, 0xa0) });
    KeyManagerFactory obj_kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    obj_kmf.init(obj_ks, "pw".toCharArray());
    SSLContext obj_context = SSLContext.getInstance("TLS");
    obj_context.init(obj_kmf.getKeyManagers(), null, null);
    https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(obj_context));
    https.createContext("/", HANDLER);
    https.start();
  }

  @AfterClass
  public static void stopServers()
  {
    http.stop(0);
    https.stop(0);
  }

  static String url(String a_strProtocol, int a_iPort, String a_strPath)
  {
    return a_strProtocol + "://127.0.0.1:" + a_iPort + a_strPath;
  }

  @Test
  public void downloadFileOverHttp() throws Exception
  {
    File obj_file = new File(folder.getRoot(), "download.txt");
    int i_port = http.getAddress().getPort();
    // With a target path the call both returns the bytes and writes them to that file, which the
    // next line reads back.
    assertEquals("file content", new String(ASC_Util.downloadFile(url("http", i_port, "/file"), obj_file.getPath())));
    assertEquals("file content", ASC_Util.readFileAsString(obj_file.getPath()));
    // A null path with the extra 5000 argument returns the bytes without a file.
    assertEquals("file content", new String(ASC_Util.downloadFile(url("http", i_port, "/file"), null, 5000)));
    try
    {
      // The /empty path answers with no body, which downloadFile reports as an error naming the
      // size 0.
      ASC_Util.downloadFile(url("http", i_port, "/empty"), obj_file.getPath());
      fail("empty file saved");
    }
    catch (Exception ex)
    {
      assertEquals("File size is '0' bytes", ex.getMessage());
    }
    try
    {
      // The ftp scheme is refused, with the scheme quoted in the message.
      ASC_Util.downloadFile("ftp://127.0.0.1/file", null);
      fail("ftp accepted");
    }
    catch (Exception ex)
    {
      assertEquals("Unsupported protocol 'ftp'", ex.getMessage());
    }
  }

  @Test
  public void sendSerializedObjectOverHttpAndHttps() throws Exception
  {
    // The String is serialized, posted to /echo and the reply deserialized; the echo: prefix is
    // added by the handler, proving a round trip.
    assertEquals("echo:hello", ASC_ObjectTransporter.sendRequest("hello", url("http", http.getAddress().getPort(), "/echo")));
    assertEquals("echo:secure", ASC_ObjectTransporter.sendRequest("secure", url("https", https.getAddress().getPort(), "/echo")));
  }

  @Test
  public void parseHttpUrls() throws Exception
  {
    // No port given, so https gives 443; the path is kept as written.
    ASC_HttpUrlParser obj_parser = new ASC_HttpUrlParser("https://ca.example/crl/ca.crl");
    assertEquals("https", obj_parser.getProtocol());
    assertEquals("ca.example", obj_parser.getHost());
    assertEquals(443, obj_parser.getPort());
    assertEquals("/crl/ca.crl", obj_parser.getPath());
    // An explicit port is used as given, and a missing path becomes /.
    obj_parser = new ASC_HttpUrlParser("http://ca.example:8080");
    assertEquals("http", obj_parser.getProtocol());
    assertEquals(8080, obj_parser.getPort());
    assertEquals("/", obj_parser.getPath());
  }

  @Test
  public void readHibernateConfigAndTomcatPassword() throws Exception
  {
    File obj_cfg = new File(folder.getRoot(), "hibernate.cfg.xml");
    // Three property elements are written, but only the two connection entries must come back;
    // show_sql is not among them.
    ASC_Util.writeToFile(obj_cfg.getPath(), "<?xml version=\"1.0\"?>\n<!DOCTYPE hibernate-configuration PUBLIC "
        + "\"-//Hibernate/Hibernate Configuration DTD 3.0//EN\" \"http://hibernate.sourceforge.net/hibernate-configuration-3.0.dtd\">\n"
        + "<hibernate-configuration><session-factory>"
        + "<property name=\"hibernate.connection.url\">jdbc:postgresql://db/ca</property>"
        + "<property name=\"hibernate.connection.username\">ca</property>"
        + "<property name=\"show_sql\">true</property>"
        + "</session-factory></hibernate-configuration>");
    Properties obj_props = ASC_XmlUtil.readCfgDocument(obj_cfg.getPath());
    assertEquals("jdbc:postgresql://db/ca", obj_props.getProperty("hibernate.connection.url"));
    assertEquals("ca", obj_props.getProperty("hibernate.connection.username"));
    assertEquals(2, obj_props.size());

    File obj_server = new File(folder.getRoot(), "server.xml");
    ASC_Util.writeToFile(obj_server.getPath(), "<Server><Service><Connector port=\"8080\"/>"
        + "<Connector port=\"8443\" keystorePass=\"changeit\"/></Service></Server>");
    // Of two Connector elements only the second has keystorePass, and its value is returned.
    assertEquals("changeit", ASC_XmlUtil.readTomcatKeyStorePassword(obj_server.getPath()));
  }

  @Test
  public void putMessageBeanInSession()
  {
    final Map<String, Object> obj_attributes = new HashMap<String, Object>();
    // Every call on the proxy is recorded as a put, first argument as key and second as value,
    // which is what setAttribute calls need.
    HttpSession obj_session = (HttpSession)Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { HttpSession.class }, new InvocationHandler()
        {
          public Object invoke(Object a_objProxy, Method a_objMethod, Object[] a_objArgs)
          {
            return obj_attributes.put((String)a_objArgs[0], a_objArgs[1]);
          }
        });
    ASC_WebUtil.setActionMessage(obj_session, ASC_MessageBean.ERROR_MESSAGE, "error.key", "arg");
    ASC_WebUtil.setActionMessage(obj_session, ASC_MessageBean.WARNING_MESSAGE, "warning.key");
    // The error message and its argument land under action_message, the warning under
    // warning_message, so the message type chooses the attribute name.
    ASC_MessageBean obj_action = (ASC_MessageBean)obj_attributes.get("action_message");
    assertEquals("error.key", obj_action.getMessage());
    assertEquals(ASC_MessageBean.ERROR_MESSAGE, obj_action.getMessageType());
    assertEquals("arg", obj_action.getArgument());
    assertEquals("warning.key", ((ASC_MessageBean)obj_attributes.get("warning_message")).getMessage());
  }

  @Test
  public void loadResourceFromAddedJar() throws Exception
  {
    File obj_jar = new File(folder.getRoot(), "extra.jar");
    JarOutputStream obj_out = new JarOutputStream(new FileOutputStream(obj_jar));
    obj_out.putNextEntry(new JarEntry("extra/data.txt"));
    obj_out.write("from jar".getBytes());
    obj_out.close();
    ASC_JarFileLoader obj_loader = new ASC_JarFileLoader();
    // Before addJarFile the entry is not visible and getResource returns null; afterwards the same
    // name resolves from the added jar.
    assertNull(obj_loader.getResource("extra/data.txt"));
    obj_loader.addJarFile(obj_jar.getAbsolutePath());
    InputStream obj_in = obj_loader.getResourceAsStream("extra/data.txt");
    assertEquals("from jar", new String(ASC_Util.readStream(obj_in)));
    obj_in.close();
    obj_loader.close();
  }
}
