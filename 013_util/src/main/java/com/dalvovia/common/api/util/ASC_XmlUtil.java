/*
 * DOM and XPath helpers over configuration XML. One builds an empty document. One copies six known
 * connection properties from a Hibernate configuration file into Properties. One reads a Tomcat
 * keystore password from server.xml. Both readers disable external entities and external DTD
 * loading before parsing.
 */
package com.dalvovia.common.api.util;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ASC_XmlUtil
{
  
  /**
   * Uses default factory settings, so the document is not namespace-aware.
   */
  public static Document createDocument() throws Exception
  {
    DocumentBuilderFactory obj_documentBuilderFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder obj_documentBuilder = obj_documentBuilderFactory.newDocumentBuilder();
    Document obj_document = obj_documentBuilder.newDocument();

    return obj_document;
  }

  //Getting the content of the file in a string and cutting the DTD part from that,
  // keeping the content that follows the DTD reference,
  //finally reading the xml document
  public static Properties readCfgDocument(String XMLDocumentName) throws Exception {
    Properties obj_props = null;
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // no external entities or DTDs are resolved while parsing
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // setFeature throws ParserConfigurationException if the installed parser does not support a
    // feature, which makes the method fail before reading the file.
    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // parses the XML file and returns a DOM document
    DocumentBuilder db = dbf.newDocumentBuilder();
    String str_xml = ASC_Util.readFileAsString(XMLDocumentName);
    // The marker is 31 characters long, so adding 33 skips it plus two more characters, such as a
    // closing quote and ">". Everything before it is dropped, including the XML declaration and
    // DOCTYPE start. If the marker is missing, indexOf gives -1 and the first 32 characters are
    // cut.
    str_xml = str_xml.substring(str_xml.indexOf("hibernate-configuration-3.0.dtd") + 33, str_xml.length());
    // getBytes uses the platform default charset, so non-ASCII content depends on the JVM's
    // encoding.
    ByteArrayInputStream obj_bin = new ByteArrayInputStream(str_xml.getBytes());
    // parsing the document
    Document doc = db.parse(obj_bin);
    Element obj_root = doc.getDocumentElement();
    // Only the first session-factory element is read; if none exists, item(0) is null and this
    // throws NullPointerException.
    NodeList obj_hibernateProp = obj_root.getElementsByTagName("session-factory").item(0).getChildNodes();
    obj_props = new Properties();
    // Only property elements with one of the six listed names are copied, and others are ignored.
    // A repeated name overwrites the earlier value. Text content is stored untrimmed.
    for (int i = 0; i < obj_hibernateProp.getLength(); i++)
    {
      Node proNode = obj_hibernateProp.item(i);
      if (proNode instanceof Element)
      {
        if (((Element) proNode).getNodeName().equals("property"))
        {
          Element obj_property = (Element) proNode;
          String str_name = obj_property.getAttribute("name");
          if (str_name.equals("hibernate.connection.url"))
          {
            obj_props.setProperty("hibernate.connection.url", obj_property.getTextContent());
          }
          else if(str_name.equals("dialect"))
          {
            obj_props.setProperty("dialect", obj_property.getTextContent());
          }
          else if (str_name.equals("hibernate.connection.driver_class"))
          {
            obj_props.setProperty("hibernate.connection.driver_class", obj_property.getTextContent());
          }
          else if (str_name.equals("hibernate.connection.username"))
          {
            obj_props.setProperty("hibernate.connection.username", obj_property.getTextContent());
          }
          else if (str_name.equals("hibernate.connection.password"))
          {
            obj_props.setProperty("hibernate.connection.password", obj_property.getTextContent());
          }
          else if (str_name.equals("transaction.factory_class"))
          {
            obj_props.setProperty("transaction.factory_class", obj_property.getTextContent());
          }
        }
      }
    }
    obj_bin.close();
    return obj_props;
  }
  public static String readTomcatKeyStorePassword(String a_strTomcatServerXml) throws Exception 
  {  
    DocumentBuilderFactory obj_documentBuilderFactory = DocumentBuilderFactory.newInstance();
    // no external entities or DTDs are resolved while parsing
    obj_documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    obj_documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    obj_documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // parse(String) treats the argument as a URI, not as XML text.
    Document obj_xmlDocument = obj_documentBuilderFactory.
    newDocumentBuilder().parse(a_strTomcatServerXml);
    XPathFactory obj_xPathFactory = XPathFactory.newInstance();
    XPath obj_xPath = obj_xPathFactory.newXPath();
    // Selects keystorePass on the second Connector of a Service, counting Connector siblings in
    // document order.
    String expression = "/Server/Service/Connector[position()=2]/@keystorePass";
    XPathExpression obj_xPathExpression = obj_xPath.compile(expression);
    // Evaluating to a string gives the value of the first match, or "" if the attribute or
    // connector is absent.
    String str_result = obj_xPathExpression.evaluate(obj_xmlDocument);
    return str_result;
  }
  
  public static void main (String[] args) throws Exception
  {
    String str_pwd = readTomcatKeyStorePassword(""); 
    System.out.println(str_pwd);
  }
}
