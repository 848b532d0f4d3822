/*
 * Tests that ASC_CertificateTemplate parses template XML plus a Properties of global settings into
 * an ordered list of added extension names, a criticality flag and a Properties of parameters for
 * each one. TEMPLATE is a catalogue of every extension kind with its edge cases; it and globals()
 * are also used by ASC_CertificateGeneratorTest. The second test checks how blank settings, non-CA
 * constraints, Add='FALSE' and malformed XML are handled.
 */
package com.dalvovia.common.api.certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class ASC_CertificateTemplateTest
{
    /**
     * Deliberate edge cases: an empty <PolicyId/>, a lower-case x400 alt-name item and
     * SubjectDirectoryAttributes with Add='true' in lower case.
     */
    static final String TEMPLATE = "<?xml version='1.0' encoding='UTF-8'?><CertificateTemplate id='t1'><Extensions>"
        + "<BasicConstraints Add='TRUE' Critical='TRUE' CA='TRUE'><PathLength>2</PathLength></BasicConstraints>"
        + "<KeyUsage Add='TRUE' Critical='TRUE'><KeyUsageItem>DIGITAL_SIGNATURE</KeyUsageItem><KeyUsageItem>KEY_CERT_SIGN</KeyUsageItem></KeyUsage>"
        + "<ExtendedKeyUsage Add='TRUE' Critical='FALSE'><ExtendedKeyUsageItem>CLIENT_AUTH</ExtendedKeyUsageItem>"
        + "<ExtendedKeyUsageItem>EMAIL_PROTECTION</ExtendedKeyUsageItem><ExtendedKeyUsageItem>DRM_AGENT</ExtendedKeyUsageItem></ExtendedKeyUsage>"
        + "<AuthorityKeyIdentifier Add='TRUE' Critical='FALSE'/><SubjectKeyIdentifier Add='TRUE' Critical='FALSE'/>"
        + "<CRLDistributionPoints Add='TRUE' Critical='FALSE'/><AuthorityInformationAccess Add='TRUE' Critical='FALSE'/>"
        + "<CertificatePolicies Add='TRUE' Critical='FALSE'><PolicyId/><PolicyInformation><PolicyId>1.2.3.4.5</PolicyId>"
        + "<PolicyData Type='CPS'>http://cps.example/cps</PolicyData><PolicyData Type='USER_NOTICE'>Test use only</PolicyData></PolicyInformation>"
        + "<PolicyInformation><PolicyId>1.2.3.4.6</PolicyId></PolicyInformation></CertificatePolicies>"
        + "<NoCheck Add='TRUE' Critical='FALSE'/>"
        + "<SubjectAltName Add='TRUE' Critical='FALSE'><SubjectAltNameItem>RFC822NAME</SubjectAltNameItem><SubjectAltNameItem>x400</SubjectAltNameItem></SubjectAltName>"
        + "<NetscapeCertType Add='TRUE' Critical='FALSE'><NetscapeCertTypeItem>SSL_SERVER</NetscapeCertTypeItem><NetscapeCertTypeItem>S/MIME</NetscapeCertTypeItem></NetscapeCertType>"
        + "<QcStatements Add='TRUE' Critical='FALSE'><QcStatement>EU_COMPLAINCE</QcStatement><QcStatement>SECURE_SIGNATURE_CREATION_DEVICE</QcStatement>"
        + "<QcStatement><Name>TRANSACTION_LIMIT</Name><CurrencyCode>EUR</CurrencyCode><Amount>5</Amount><Exponent>4</Exponent></QcStatement>"
        + "<QcStatement><Name>RETENTION_PERIOD</Name><Years>7</Years></QcStatement></QcStatements>"
        + "<SubjectDirectoryAttributes Add='true' Critical='FALSE'/>"
        + "</Extensions></CertificateTemplate>";

    /**
     * The four global settings the template copies into the CRL distribution point and authority
     * information access parameters.
     */
    static Properties globals()
    {
        Properties obj_globals = new Properties();
        obj_globals.put( ASC_CertificateTemplate.CRL_PUBLISH_LOCATION_HTTP, "http://crl.example/ca.crl" );
        obj_globals.put( ASC_CertificateTemplate.CRL_PUBLISH_LOCATION_LDAP, "ldap://ldap.example/o=Example" );
        obj_globals.put( ASC_CertificateTemplate.CA_CERTIFICATE_ADDRESS, "http://ca.example/ca.cer" );
        obj_globals.put( ASC_CertificateTemplate.CA_OCSP_ADDRESS, "http://ocsp.example" );
        return obj_globals;
    }

    @Test
    public void parsesEveryExtensionKind() throws Exception
    {
        ASC_CertificateTemplate obj_template = new ASC_CertificateTemplate( TEMPLATE, globals() );

        // only Add='TRUE' (exactly) counts, in document order
        assertArrayEquals( new String[] { "BasicConstraints", "KeyUsage", "ExtendedKeyUsage", "AuthorityKeyIdentifier",
            "SubjectKeyIdentifier", "CRLDistributionPoints", "AuthorityInformationAccess", "CertificatePolicies", "NoCheck",
            "SubjectAltName", "NetscapeCertType", "QcStatements" }, obj_template.getExtensions() );
        assertTrue( obj_template.isExtensionCritical( "KeyUsage" ) );
        assertFalse( obj_template.isExtensionCritical( "ExtendedKeyUsage" ) );

        // For a CA constraint the CA attribute and PathLength child both become parameters.
        Properties p = obj_template.getExtensionParameters( "BasicConstraints" );
        assertEquals( "TRUE", p.getProperty( "CA" ) );
        assertEquals( "2", p.getProperty( "PathLength" ) );
        p = obj_template.getExtensionParameters( "KeyUsage" );
        // Each usage item becomes a key, so the two items give two entries.
        assertEquals( 2, p.size() );
        assertTrue( p.containsKey( "KEY_CERT_SIGN" ) );
        p = obj_template.getExtensionParameters( "ExtendedKeyUsage" );
        assertEquals( 3, p.size() );
        assertTrue( p.containsKey( "DRM_AGENT" ) );
        p = obj_template.getExtensionParameters( "CRLDistributionPoints" );
        // The parameter keys are these literal setting names, and the values come from globals,
        // not from the empty template elements.
        assertEquals( "http://crl.example/ca.crl", p.getProperty( "CRL_PUBLISH_LOCATION_HTTP" ) );
        assertEquals( "ldap://ldap.example/o=Example", p.getProperty( "CRL_PUBLISH_LOCATION_LDAP" ) );
        p = obj_template.getExtensionParameters( "AuthorityInformationAccess" );
        assertEquals( "http://ocsp.example", p.getProperty( "CA_OCSP_ADDRESS" ) );
        assertEquals( "http://ca.example/ca.cer", p.getProperty( "CA_CERTIFICATE_ADDRESS" ) );

        // the empty <PolicyId/> adds nothing; each entry with children gives one policy
        List list_policies = (List) obj_template.getExtensionParameters( "CertificatePolicies" ).get( "PolicyId" );
        assertEquals( 2, list_policies.size() );
        ASC_PolicyInformation obj_policy = (ASC_PolicyInformation) list_policies.get( 0 );
        assertEquals( "1.2.3.4.5", obj_policy.getPolyId() );
        assertEquals( "http://cps.example/cps", obj_policy.getCPS() );
        assertEquals( "Test use only", obj_policy.getUserNotice() );
        obj_policy = (ASC_PolicyInformation) list_policies.get( 1 );
        // A policy with no PolicyData children leaves CPS and user notice null.
        assertNull( obj_policy.getCPS() );
        assertNull( obj_policy.getUserNotice() );

        // known names only, matched ignoring case, the value kept as written
        p = obj_template.getExtensionParameters( "SubjectAltName" );
        assertEquals( 1, p.size() );
        // The unknown "x400" item is dropped; the known one is keyed by its canonical spelling and
        // stores the text as written.
        assertEquals( "RFC822NAME", p.getProperty( "rfc822Name" ) );
        p = obj_template.getExtensionParameters( "NetscapeCertType" );
        assertEquals( 2, p.size() );
        // Netscape type names are kept as given, slash included.
        assertTrue( p.containsKey( "S/MIME" ) );

        p = obj_template.getExtensionParameters( "QcStatements" );
        assertTrue( p.containsKey( "EU_COMPLAINCE" ) );
        assertTrue( p.containsKey( "SECURE_SIGNATURE_CREATION_DEVICE" ) );
        assertTrue( p.containsKey( "TRANSACTION_LIMIT" ) );
        // Compound statements are flattened: their child elements become parameters beside the
        // statement names in the same Properties.
        assertEquals( "EUR", p.getProperty( "CurrencyCode" ) );
        assertEquals( "5", p.getProperty( "Amount" ) );
        assertEquals( "4", p.getProperty( "Exponent" ) );
        assertEquals( "7", p.getProperty( "Years" ) );
    }

    @Test
    public void blankSettingsAndNonCaGiveNoParameters() throws Exception
    {
        // A whitespace-only HTTP location counts as unset.
        Properties obj_globals = new Properties();
        obj_globals.put( ASC_CertificateTemplate.CRL_PUBLISH_LOCATION_HTTP, "   " );
        String str_template = "<CertificateTemplate><Extensions><BasicConstraints Add='TRUE' Critical='FALSE' CA='FALSE'>"
            + "<PathLength>3</PathLength></BasicConstraints><CRLDistributionPoints Add='TRUE' Critical='FALSE'/>"
            + "<AuthorityInformationAccess Add='FALSE' Critical='FALSE'/></Extensions></CertificateTemplate>";
        ASC_CertificateTemplate obj_template = new ASC_CertificateTemplate( str_template, obj_globals );
        // CA='FALSE' yields no parameters even though PathLength is 3.
        assertTrue( obj_template.getExtensionParameters( "BasicConstraints" ).isEmpty() );
        assertTrue( obj_template.getExtensionParameters( "CRLDistributionPoints" ).isEmpty() );
        // An extension with Add='FALSE' gives an empty, non-null Properties.
        assertTrue( obj_template.getExtensionParameters( "AuthorityInformationAccess" ).isEmpty() );

        try
        {
            // Unclosed XML is rejected by the constructor with an exception.
            new ASC_CertificateTemplate( "<CertificateTemplate><Extensions>", obj_globals );
            fail( "malformed template accepted" );
        }
        catch ( Exception expected )
        {
        }
    }
}
