package com.dalvovia.common.api.util;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class ASC_BrowserControl
{
  // Opens a URL (or a file path) with the system's handler: java.awt.Desktop where it can
  // browse, otherwise xdg-open. Errors are printed, as the caller is a plain thread.
  public static void displayURL(String a_strURL)
  {
    try
    {
      URI obj_uri = a_strURL.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URI(a_strURL) : new File(a_strURL).toURI();
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
      {
        Desktop.getDesktop().browse(obj_uri);
      }
      else
      {
        // exec only starts the process; its exit status is not checked.
        Runtime.getRuntime().exec(new String[] { "xdg-open", obj_uri.toString() });
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
