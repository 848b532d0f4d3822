/*
 * When this thread runs, it passes the path given at construction to
 * ASC_BrowserControl.displayURL.
 */
package com.dalvovia.common.api.util;

public class ASC_FileRunner extends Thread 
{
  String m_strPath = "";
  public ASC_FileRunner(String a_strPath)
  {
    m_strPath = a_strPath;
  }

  public void run()
  {
    com.dalvovia.common.api.util.ASC_BrowserControl.displayURL(m_strPath);
  }
}
