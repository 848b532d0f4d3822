/*
 * Sends a Serializable as the body of an HTTP/1.0 POST and turns the response body back into an
 * object. The request is serialized with ASC_Util and the URL is split by ASC_HttpUrlParser. A
 * plain or IAIK SSL socket is opened and the request line, headers and body are written. The
 * response headers are skipped up to the blank line and the rest of the stream is deserialized.
 * Socket, header and deserialization errors are thrown to the caller.
 */
package com.dalvovia.common.api.util;

import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;
import iaik.utils.LineInputStream;
import iaik.utils.Util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;

public class ASC_ObjectTransporter
{
  public static Serializable sendRequest (Serializable a_objRequest, String a_strURL) throws Exception
  {
    byte[] byte_request = ASC_Util.objectToByteArray(a_objRequest);
    
    ASC_HttpUrlParser obj_urlParser = new ASC_HttpUrlParser(a_strURL);
    Socket obj_socket = null;
    Object obj_connection = null;
    // Only "http" gets a plain socket. Any other protocol, which the parser can only report as
    // https, uses an IAIK SSLSocket with a default client context.
    if ((obj_urlParser.getProtocol()).equalsIgnoreCase(ASC_HttpUrlParser.HTTP))
    {
      obj_connection = new java.net.Socket (obj_urlParser.getHost(), obj_urlParser.getPort());
    }
    else
    {
      // This sets a JVM-wide system property on every SSL call. It affects protocol handlers
      // looked up later anywhere in the process.
      System.getProperties().put("java.protocol.handler.pkgs", "iaik.protocol");
      
      SSLContext obj_sslClientContext = new SSLClientContext();
      obj_connection = new SSLSocket(obj_urlParser.getHost(), obj_urlParser.getPort(), obj_sslClientContext);
    }
    
    OutputStream obj_os = ((Socket)obj_connection).getOutputStream();
    InputStream obj_is = ((Socket)obj_connection).getInputStream();

    DataOutputStream obj_dos = new DataOutputStream(obj_os);
    String str_CRLF = "\r\n";
    // Only the path is sent, so any query string in the URL is not part of the request.
    // Content-Length is the serialized byte count.
    obj_dos.writeBytes("POST " + obj_urlParser.getPath() + " HTTP/1.0");
    obj_dos.writeBytes(str_CRLF);
    obj_dos.writeBytes("Content-Length: " + byte_request.length);
    obj_dos.writeBytes(str_CRLF);
    obj_dos.writeBytes("Content-Type: text/xml");
    obj_dos.writeBytes(str_CRLF);
    obj_dos.writeBytes(str_CRLF);
    obj_dos.write(byte_request, 0, byte_request.length);
    obj_dos.flush();

    //read the response
    DataInputStream obj_dis = new DataInputStream(obj_is);
    LineInputStream obj_lis = new LineInputStream(new BufferedInputStream (obj_dis));
    //skip headers incomming from server - HTTP response
    String str_header = obj_lis.readLine();
    do
    {
      str_header = obj_lis.readLine();
    }
    while(str_header != null && str_header.length() > 0 );
    
    // The body is read until end of stream, which happens when the server closes the connection
    // after its HTTP/1.0 response. The response Content-Length is not used.
    byte[] byte_response = Util.readStream(obj_lis);

    obj_os.close();
    obj_is.close();
    ((Socket)obj_connection).close();
    
    return ASC_Util.byteArrayToObject(byte_response);
  }
}
