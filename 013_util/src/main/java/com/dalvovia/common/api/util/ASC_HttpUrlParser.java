/*
 * Splits an http or https URL string into protocol, host, port and path. All parsing happens in
 * the constructor and the getters only return the stored fields. Parts the URL leaves out keep
 * their defaults: http, localhost, port 80 (443 for https) and path "/". A malformed URL makes the
 * constructor throw.
 */
package com.dalvovia.common.api.util;

import java.net.URL;

public class ASC_HttpUrlParser 
{
  public final static String HTTP = "http";
  public final static String HTTPS = "https";
  
  private String m_strProtocol = HTTP;
  private String m_strHost = "localhost";
  private int m_iPort = 80;
  private String m_strPath = "/";
  
  public ASC_HttpUrlParser (String a_strUrl) throws Exception
  {
    String str_fullURL = a_strUrl;
    if (a_strUrl.startsWith(HTTPS))
    {
      this.m_strProtocol = HTTPS;
      this.m_iPort = 443;
      str_fullURL = HTTP + str_fullURL.substring(str_fullURL.indexOf(":"));
    }
    URL obj_url = new URL(str_fullURL);
    this.m_strHost = obj_url.getHost();
    // URL.getPort returns -1 when the URL names no port, so the protocol default stays.
    if (obj_url.getPort() > 0)
    {
      this.m_iPort = obj_url.getPort();
    }
    if (obj_url.getPath().trim().length() > 0)
    {
      this.m_strPath = obj_url.getPath();
    }
  }
  
  public String getProtocol()
  {
    return this.m_strProtocol.toLowerCase();
  }
  
  public String getHost()
  {
    return this.m_strHost;
  }
  
  public int getPort()
  {
    return this.m_iPort;
  }
  
  public String getPath()
  {
    return this.m_strPath;
  }
  
  public static void main (String[] args)
  {
    try
    {
      String str_url = "http://crl.prod.buypass.no/crl/BPClass3CA1.crl";
      ASC_HttpUrlParser obj_urlParser = new ASC_HttpUrlParser(str_url);
      System.out.println("Protocol : " + obj_urlParser.getProtocol());
      System.out.println("Host : " + obj_urlParser.getHost());
      System.out.println("Port : " + obj_urlParser.getPort());
      System.out.println("Path : " + obj_urlParser.getPath());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  
}
