/*
 * Loads the test license, writes a small web app holding the license tag library descriptor and
 * one JSP using each tag, serves it from an embedded Tomcat on loopback and checks the rendered
 * text. Each pipe-separated segment holds one tag pair, an allowed case and a not-allowed case, so
 * exactly one body of each pair should appear in the output.
 */
package com.dalvovia.common.api.license.taglib;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalvovia.common.api.license.ASC_LicensingManagerTest;

public class ASC_LicenseTagsTest
{
	@Rule public TemporaryFolder m_objFolder = new TemporaryFolder();

	@Test
	public void testTagsInJsp() throws Exception
	{
		ASC_LicensingManagerTest.loadLicense(m_objFolder.getRoot());

		File obj_webApp = m_objFolder.newFolder("webapp");
		new File(obj_webApp, "WEB-INF").mkdir();
		// The descriptor is copied from the working directory's resources, and the JSP's taglib
		// uri points at this copy.
		Files.copy(new File("src/main/resources/META-INF/license.tld").toPath(), new File(obj_webApp, "WEB-INF/license.tld").toPath());
		Files.write(new File(obj_webApp, "page.jsp").toPath(), ("<%@ taglib prefix=\"lic\" uri=\"/WEB-INF/license.tld\" %>"
			+ "<lic:companyName/>|<lic:companyContactName/>"
			+ "|<lic:moduleAllowed moduleName=\"PDF\">pdf</lic:moduleAllowed><lic:moduleAllowed moduleName=\"OFF\">off</lic:moduleAllowed>"
			+ "|<lic:moduleNotAllowed moduleName=\"PDF\">pdf</lic:moduleNotAllowed><lic:moduleNotAllowed moduleName=\"OFF\">off</lic:moduleNotAllowed>"
			+ "|<lic:subModuleAllowed moduleName=\"PDF\" subModuleName=\"Sign\">sign</lic:subModuleAllowed>"
			+ "<lic:subModuleAllowed moduleName=\"PDF\" subModuleName=\"Stamp\">stamp</lic:subModuleAllowed>"
			+ "|<lic:subModuleNotAllowed moduleName=\"PDF\" subModuleName=\"Sign\">sign</lic:subModuleNotAllowed>"
			+ "<lic:subModuleNotAllowed moduleName=\"PDF\" subModuleName=\"Stamp\">stamp</lic:subModuleNotAllowed>").getBytes(StandardCharsets.UTF_8));

		Tomcat obj_tomcat = new Tomcat();
		obj_tomcat.setBaseDir(m_objFolder.newFolder("tomcat").getAbsolutePath());
		Connector obj_connector = new Connector();
		// Port 0 takes a free port, read back after start through getLocalPort.
		obj_connector.setPort(0);
		obj_connector.setProperty("address", "127.0.0.1");
		obj_tomcat.setConnector(obj_connector);
		Context obj_context = obj_tomcat.addWebapp("", obj_webApp.getAbsolutePath());
		((StandardJarScanner)obj_context.getJarScanner()).setScanClassPath(false);
		obj_tomcat.start();
		try
		{
			HttpURLConnection obj_connection = (HttpURLConnection)new URL("http://127.0.0.1:" + obj_connector.getLocalPort() + "/page.jsp").openConnection();
			assertEquals(200, obj_connection.getResponseCode());
			try(InputStream obj_in = obj_connection.getInputStream())
			{
				// trim drops whitespace the JSP engine adds around the output.
				assertEquals("Acme Ltd|Jane Roe|pdf|off|sign|stamp", new String(obj_in.readAllBytes(), StandardCharsets.UTF_8).trim());
			}
		}
		finally
		{
			// Stopping and destroying in finally frees the port and threads even when an assertion
			// fails.
			obj_tomcat.stop();
			obj_tomcat.destroy();
		}
	}
}
