/*
 * A class loader that starts with no URLs and gains jar files or directories at runtime through
 * addJarFile.
 */
package com.dalvovia.common.api.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class ASC_JarFileLoader extends URLClassLoader {

  public ASC_JarFileLoader() {
      super(new URL[]{});
  }

  public void addJarFile(String path) throws MalformedURLException {
      // The raw path becomes a file: URL without any encoding.
      URL url = new URL("file", null, path);
      addURL(url);
  }

}
