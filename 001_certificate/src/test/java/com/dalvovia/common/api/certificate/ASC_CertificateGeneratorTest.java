/*
 * Tests that issue X.509 certificates through ASC_CertificateGenerator from IAIK PKCS#10 requests
 * and ASC_CertificateTemplate XML. Each result is re-parsed with the JDK certificate factory and
 * BouncyCastle ASN.1 classes, then checked for signature, names, serial, validity and the
 * extensions the template asked for. Two RSA key pairs, made once in makeKeys, serve as CA and
 * subject keys in every test, so they must exist before any helper runs. The helpers name,
 * request, selfSignedCa and generate build the inputs; jdk and extension turn IAIK output into JDK
 * objects and raw extension values. One test also reads a DER request from the resource
 * openssl.p10.
 */
package com.dalvovia.common.api.certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.pkcs.pkcs9.ExtensionRequest;
import iaik.x509.extensions.SubjectAltName;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.junit.BeforeClass;
import org.junit.Test;

public class ASC_CertificateGeneratorTest
{
    /**
     * Minimal CA template: a critical CA basic constraint with path length 1, critical key usage
     * limited to certificate and CRL signing, and both key identifier extensions. Each element has
     * Add='TRUE', so each one is written.
     */
    static final String CA_TEMPLATE = "<CertificateTemplate><Extensions>"
        + "<BasicConstraints Add='TRUE' Critical='TRUE' CA='TRUE'><PathLength>1</PathLength></BasicConstraints>"
        + "<KeyUsage Add='TRUE' Critical='TRUE'><KeyUsageItem>KEY_CERT_SIGN</KeyUsageItem><KeyUsageItem>KEY_CRL_SIGN</KeyUsageItem></KeyUsage>"
        + "<SubjectKeyIdentifier Add='TRUE' Critical='FALSE'/><AuthorityKeyIdentifier Add='TRUE' Critical='FALSE'/>"
        + "</Extensions></CertificateTemplate>";

    /**
     * Shared by every test and generated only once; the tests that need another key type, such as
     * EC, make their own pair.
     */
    static KeyPair s_caKeys;
    static KeyPair s_userKeys;

    @BeforeClass
    public static void makeKeys() throws Exception
    {
        KeyPairGenerator obj_generator = KeyPairGenerator.getInstance( "RSA" );
        // 2048-bit RSA; both pairs come from the same initialized generator.
        obj_generator.initialize( 2048 );
        s_caKeys = obj_generator.generateKeyPair();
        s_userKeys = obj_generator.generateKeyPair();
    }

    /**
     * Builds a subject as C=PK plus O; the email RDN is added only when a_strEmail is non-null, so
     * a null gives a two-RDN name.
     */
    static Name name( String a_strOrganization, String a_strEmail )
    {
        Name obj_name = new Name();
        obj_name.addRDN( ObjectID.country, "PK" );
        obj_name.addRDN( ObjectID.organization, a_strOrganization );
        if ( a_strEmail != null )
        {
            obj_name.addRDN( ObjectID.emailAddress, a_strEmail );
        }
        return obj_name;
    }

    /** a signed PKCS#10 request, with subject alternative names when any are given */
    static CertificateRequest request( KeyPair a_keys, Name a_subject, GeneralName... a_altNames ) throws Exception
    {
        CertificateRequest obj_request = new CertificateRequest( a_keys.getPublic(), a_subject );
        // With no varargs the request carries no attributes at all, which the no-alt-names test
        // relies on.
        if ( a_altNames.length > 0 )
        {
            GeneralNames obj_names = new GeneralNames();
            for ( GeneralName obj_altName : a_altNames )
            {
                obj_names.addName( obj_altName );
            }
            ExtensionRequest obj_extensionRequest = new ExtensionRequest();
            obj_extensionRequest.addExtension( new SubjectAltName( obj_names ) );
            // The alt names reach the generator only through this PKCS#9 extension request
            // attribute.
            obj_request.setAttributes( new Attribute[] { new Attribute( obj_extensionRequest ) } );
        }
        // Signed after the attributes are set, so the signature covers them.
        obj_request.sign( AlgorithmID.sha256WithRSAEncryption, a_keys.getPrivate() );
        return obj_request;
    }

    /**
     * Re-encodes the IAIK certificate and parses it with the standard CertificateFactory, so the
     * assertions use only java.security.cert behaviour.
     */
    static X509Certificate jdk( iaik.x509.X509Certificate a_cert ) throws Exception
    {
        return (X509Certificate) CertificateFactory.getInstance( "X.509" ).generateCertificate(
            new ByteArrayInputStream( a_cert.getEncoded() ) );
    }

    /**
     * getExtensionValue returns the DER OCTET STRING that wraps the extension value, so the bytes
     * are unwrapped twice: once to the octet string, then its contents to the real ASN.1 value. An
     * absent extension gives null.
     */
    static DERObject extension( X509Certificate a_cert, String a_strOid ) throws Exception
    {
        byte[] byte_value = a_cert.getExtensionValue( a_strOid );
        return byte_value == null ? null
            : ASN1Object.fromByteArray( ( (ASN1OctetString) ASN1Object.fromByteArray( byte_value ) ).getOctets() );
    }

    /**
     * A null CA chain makes the generator self-sign with the CA private key; the request is the
     * CA's own, so subject and issuer are the same name.
     */
    static ASC_CertificateGenerator selfSignedCa() throws Exception
    {
        ASC_CertificateGenerator obj_generator = new ASC_CertificateGenerator(
            request( s_caKeys, name( "Test CA", null ) ), new ASC_CertificateTemplate( CA_TEMPLATE, new java.util.Properties() ),
            12, "SHA256WithRSAEncryption", s_caKeys.getPrivate(), null );
        obj_generator.generate();
        return obj_generator;
    }

    /** the certificate for the request under that CA certificate (self-signed when null), for 12 months */
    static iaik.x509.X509Certificate generate( CertificateRequest a_request, String a_strTemplate, String a_strSigAlgo,
        PrivateKey a_caKey, iaik.x509.X509Certificate a_caCert ) throws Exception
    {
        // A CA certificate, when given, is wrapped as a one-element chain; null keeps the
        // self-signed path.
        ASC_CertificateGenerator obj_generator = new ASC_CertificateGenerator( a_request, new ASC_CertificateTemplate( a_strTemplate, new Properties() ),
            12, a_strSigAlgo, a_caKey, a_caCert == null ? null : new iaik.x509.X509Certificate[] { a_caCert } );
        obj_generator.generate();
        return obj_generator.getCertificate();
    }

    @Test
    public void issuesSelfSignedCertificateWithoutCaChain() throws Exception
    {
        ASC_CertificateGenerator obj_generator = selfSignedCa();
        X509Certificate obj_cert = jdk( obj_generator.getCertificate() );

        // Self-signed: the issuer is the request's subject, and the certificate verifies with the
        // CA's own public key.
        assertEquals( obj_cert.getSubjectX500Principal(), obj_cert.getIssuerX500Principal() );
        obj_cert.verify( s_caKeys.getPublic() );
        assertEquals( "SHA256withRSA", obj_cert.getSigAlgName() );
        // The JDK returns the path length for a CA certificate, here the template's PathLength of
        // 1.
        assertEquals( 1, obj_cert.getBasicConstraints() );
        assertTrue( obj_cert.getCriticalExtensionOIDs().contains( "2.5.29.19" ) );
        // JDK key usage indexes: 5 is keyCertSign, 6 is cRLSign and 0 is digitalSignature, which
        // the template does not list.
        assertTrue( obj_cert.getKeyUsage()[5] && obj_cert.getKeyUsage()[6] && !obj_cert.getKeyUsage()[0] );
        byte[] byte_ski = SubjectKeyIdentifier.getInstance( extension( obj_cert, "2.5.29.14" ) ).getKeyIdentifier();
        // In a self-signed certificate the authority key id must equal the certificate's own
        // subject key id.
        assertArrayEquals( byte_ski, AuthorityKeyIdentifier.getInstance( extension( obj_cert, "2.5.29.35" ) ).getKeyIdentifier() );
        // twelve months of 30.4 days
        long l_days = ( obj_cert.getNotAfter().getTime() - obj_cert.getNotBefore().getTime() ) / 86400000L;
        // 12 × 30.4 = 364.8 days; whole-day division of the millisecond span gives 364, and 365 is
        // also accepted.
        assertTrue( l_days >= 364 && l_days <= 365 );
        // With no CA chain given, the chain holds only the new certificate.
        assertEquals( 1, obj_generator.getCertificateChain().length );
    }

    @Test
    public void issuesCaSignedCertificateWithTemplateExtensions() throws Exception
    {
        iaik.x509.X509Certificate obj_ca = selfSignedCa().getCertificate();
        // Switches the shared template's basic constraint to non-CA, so the issued certificate is
        // an end-entity one.
        String str_template = ASC_CertificateTemplateTest.TEMPLATE.replace( "CA='TRUE'><PathLength>2", "CA='FALSE'><PathLength>2" );
        CertificateRequest obj_request = request( s_userKeys, name( "Requested Org", "req@mail.example" ),
            new GeneralName( GeneralName.rfc822Name, "jane@mail.example" ), new GeneralName( GeneralName.dNSName, "host.example" ) );

        // A 24-month validity and SHA-1 signature here, against 12 months and SHA-256 in the
        // helpers.
        ASC_CertificateGenerator obj_generator = new ASC_CertificateGenerator( obj_request,
            new ASC_CertificateTemplate( str_template, ASC_CertificateTemplateTest.globals() ), 24,
            "SHA1WithRSAEncryption", s_caKeys.getPrivate(), new iaik.x509.X509Certificate[] { obj_ca } );
        // The override replaces the requested subject entirely: the request's email RDN and
        // organization do not appear in the result.
        obj_generator.setOverrideableSubjectDN( name( "Override Org", null ) );
        // The serial is given as a decimal string; see the failing "12AB" case below.
        obj_generator.setProvidedCertificateSerialNumber( "1234567890123" );
        obj_generator.generate();
        X509Certificate obj_cert = jdk( obj_generator.getCertificate() );

        obj_cert.verify( s_caKeys.getPublic() );
        assertEquals( "SHA1withRSA", obj_cert.getSigAlgName() );
        assertEquals( new X500Principal( obj_ca.getSubjectX500Principal().getEncoded() ), obj_cert.getIssuerX500Principal() );
        // X500Principal prints RDNs in reverse order, so name()'s C then O reads as O, C.
        assertEquals( new X500Principal( "O=Override Org, C=PK" ), obj_cert.getSubjectX500Principal() );
        // The certificate carries the request's public key, not the signing CA key.
        assertEquals( s_userKeys.getPublic(), obj_cert.getPublicKey() );
        assertEquals( new BigInteger( "1234567890123" ), obj_cert.getSerialNumber() );
        iaik.x509.X509Certificate[] arr_chain = obj_generator.getCertificateChain();
        // The chain is the new certificate followed by the one CA certificate supplied.
        assertEquals( 2, arr_chain.length );
        assertEquals( obj_cert.getSerialNumber(), arr_chain[0].getSerialNumber() );

        // -1 from the JDK means the certificate is not a CA, matching the CA='FALSE' replacement.
        assertEquals( -1, obj_cert.getBasicConstraints() );
        // digitalSignature (0) and keyCertSign (5) are set, and nonRepudiation (1) is not.
        assertTrue( obj_cert.getKeyUsage()[0] && obj_cert.getKeyUsage()[5] && !obj_cert.getKeyUsage()[1] );
        // Compared as an ordered list, so the three purpose ids must come out in the template's
        // item order.
        assertEquals( Arrays.asList( "1.3.6.1.5.5.7.3.2", "1.3.6.1.5.5.7.3.4", "2.23.43.6.1.2" ), obj_cert.getExtendedKeyUsage() );
        // the authority key id is the CA's subject key id, not the request key's
        assertArrayEquals( SubjectKeyIdentifier.getInstance( extension( jdk( obj_ca ), "2.5.29.14" ) ).getKeyIdentifier(),
            AuthorityKeyIdentifier.getInstance( extension( obj_cert, "2.5.29.35" ) ).getKeyIdentifier() );
        // The leaf's own subject key id is computed from its own key, so it must differ from the
        // CA's.
        assertFalse( Arrays.equals( extension( obj_cert, "2.5.29.14" ).getEncoded(), extension( jdk( obj_ca ), "2.5.29.14" ).getEncoded() ) );

        org.bouncycastle.asn1.x509.DistributionPoint[] arr_points = CRLDistPoint.getInstance( extension( obj_cert, "2.5.29.31" ) ).getDistributionPoints();
        // One distribution point for each CRL location set in globals(): HTTP first, then LDAP.
        assertEquals( 2, arr_points.length );
        assertEquals( "http://crl.example/ca.crl", org.bouncycastle.asn1.x509.GeneralNames.getInstance( arr_points[0].getDistributionPoint().getName() ).getNames()[0].getName().toString() );
        assertEquals( "ldap://ldap.example/o=Example", org.bouncycastle.asn1.x509.GeneralNames.getInstance( arr_points[1].getDistributionPoint().getName() ).getNames()[0].getName().toString() );

        // only the OCSP location is written
        AccessDescription[] arr_access = AuthorityInformationAccess.getInstance( extension( obj_cert, "1.3.6.1.5.5.7.1.1" ) ).getAccessDescriptions();
        // The template parameters also carry CA_CERTIFICATE_ADDRESS, yet only one access
        // description is written.
        assertEquals( 1, arr_access.length );
        assertEquals( AccessDescription.id_ad_ocsp, arr_access[0].getAccessMethod() );
        assertEquals( "http://ocsp.example", arr_access[0].getAccessLocation().getName().toString() );

        ASN1Sequence seq_policies = (ASN1Sequence) extension( obj_cert, "2.5.29.32" );
        // Two policies: the empty <PolicyId/> in the template adds none.
        assertEquals( 2, seq_policies.size() );
        PolicyInformation obj_policy = PolicyInformation.getInstance( seq_policies.getObjectAt( 0 ) );
        assertEquals( "1.2.3.4.5", obj_policy.getPolicyIdentifier().getId() );
        // The first policy's qualifiers hold the CPS URI first and the user notice second.
        assertEquals( "http://cps.example/cps", PolicyQualifierInfo.getInstance( obj_policy.getPolicyQualifiers().getObjectAt( 0 ) ).getQualifier().toString() );
        assertEquals( "Test use only", new UserNotice( (ASN1Sequence) PolicyQualifierInfo.getInstance(
            obj_policy.getPolicyQualifiers().getObjectAt( 1 ) ).getQualifier() ).getExplicitText().getString() );
        // A policy with only an id is written without a qualifier sequence, and
        // getPolicyQualifiers returns null.
        assertNull( PolicyInformation.getInstance( seq_policies.getObjectAt( 1 ) ).getPolicyQualifiers() );

        // Written for the template's NoCheck element; only its presence is checked.
        assertTrue( obj_cert.getExtensionValue( "1.3.6.1.5.5.7.48.1.5" ) != null );
        // only the request's email names are copied
        Collection<List<?>> obj_altNames = obj_cert.getSubjectAlternativeNames();
        assertEquals( 1, obj_altNames.size() );
        // Type 1 in the JDK's alt-name list is rfc822Name; the requested DNS name is dropped.
        assertEquals( Arrays.asList( 1, "jane@mail.example" ), obj_altNames.iterator().next() );
        // The bit string is read as an int and compared with the two-bit mask the test expects for
        // the template's two Netscape types.
        assertEquals( 0x40 | 0x20, ( (DERBitString) extension( obj_cert, "2.16.840.1.113730.1.1" ) ).intValue() );

        ASN1Sequence seq_qc = (ASN1Sequence) extension( obj_cert, "1.3.6.1.5.5.7.1.3" );
        // The four statements come from the template's four QcStatement entries.
        assertEquals( 4, seq_qc.size() );
        assertEquals( "0.4.0.1862.1.1", QCStatement.getInstance( seq_qc.getObjectAt( 0 ) ).getStatementId().getId() );
        assertEquals( "0.4.0.1862.1.4", QCStatement.getInstance( seq_qc.getObjectAt( 1 ) ).getStatementId().getId() );
        // Index 2 holds the retention years (7) and index 3 the transaction limit, so these two
        // come out in the reverse of the template order.
        assertEquals( "7", QCStatement.getInstance( seq_qc.getObjectAt( 2 ) ).getStatementInfo().toString() );
        MonetaryValue obj_limit = MonetaryValue.getInstance( QCStatement.getInstance( seq_qc.getObjectAt( 3 ) ).getStatementInfo() );
        assertEquals( "EUR", obj_limit.getCurrency().getAlphabetic() );
        assertEquals( 5, obj_limit.getAmount().intValue() );
        // The amount and exponent are kept as written (5 and 4), not combined into one number.
        assertEquals( 4, obj_limit.getExponent().intValue() );
    }

    @Test
    public void requestWithoutAltNamesAndBadSerial() throws Exception
    {
        // The template asks only for rfc822Name alt names.
        String str_template = "<CertificateTemplate><Extensions><SubjectAltName Add='TRUE' Critical='FALSE'>"
            + "<SubjectAltNameItem>rfc822Name</SubjectAltNameItem></SubjectAltName></Extensions></CertificateTemplate>";
        // A self-signed, one-month certificate from the user key, with the short algorithm name
        // "SHA256".
        ASC_CertificateGenerator obj_generator = new ASC_CertificateGenerator( request( s_userKeys, name( "No Names", null ) ),
            new ASC_CertificateTemplate( str_template, new java.util.Properties() ), 1, "SHA256", s_userKeys.getPrivate(), null );
        obj_generator.setProvidedCertificateSerialNumber( "" );
        obj_generator.generate();
        X509Certificate obj_cert = jdk( obj_generator.getCertificate() );
        // the extension is left out when the request holds no email name; an empty serial means a random one
        assertNull( obj_cert.getExtensionValue( "2.5.29.17" ) );
        // A positive random serial replaces the empty string.
        assertTrue( obj_cert.getSerialNumber().signum() > 0 );

        // The same generator is reused; the hex-looking "12AB" is parsed as decimal and fails.
        obj_generator.setProvidedCertificateSerialNumber( "12AB" );
        try
        {
            obj_generator.generate();
            fail( "non-decimal serial accepted" );
        }
        catch ( NumberFormatException expected )
        {
        }
    }

    @Test
    public void ecCaIssuesVerifiableCertificate() throws Exception
    {
        KeyPairGenerator obj_kpg = KeyPairGenerator.getInstance( "EC" );
        // A 256-bit EC pair acts as CA key in place of the shared RSA pairs.
        obj_kpg.initialize( 256 );
        KeyPair obj_ecKeys = obj_kpg.generateKeyPair();
        // The CA request here is built from the EC public key but never signed.
        iaik.x509.X509Certificate obj_ca = generate( new CertificateRequest( obj_ecKeys.getPublic(), name( "EC CA", null ) ),
            CA_TEMPLATE, "SHA256", obj_ecKeys.getPrivate(), null );
        // An RSA subject key is issued under the EC CA key, with the signature algorithm named
        // explicitly as ECDSA.
        X509Certificate obj_cert = jdk( generate( request( s_userKeys, name( "EC Issued", null ) ), CA_TEMPLATE,
            "SHA384WithECDSA", obj_ecKeys.getPrivate(), obj_ca ) );
        obj_cert.verify( obj_ecKeys.getPublic() );
        assertEquals( "SHA384withECDSA", obj_cert.getSigAlgName() );
    }

    @Test
    public void authorityKeyIdIsCaKeyIdWhenCaHasNoSubjectKeyId() throws Exception
    {
        // Drops the subject key identifier from the CA template, so the CA certificate has none to
        // copy.
        iaik.x509.X509Certificate obj_ca = generate( request( s_caKeys, name( "CA without SKI", null ) ),
            CA_TEMPLATE.replace( "<SubjectKeyIdentifier Add='TRUE' Critical='FALSE'/>", "" ), "SHA256", s_caKeys.getPrivate(), null );
        X509Certificate obj_cert = jdk( generate( request( s_userKeys, name( "Leaf", null ) ), CA_TEMPLATE, "SHA256", s_caKeys.getPrivate(), obj_ca ) );
        // The expected id is the one BouncyCastle's SubjectKeyIdentifier derives from the CA's
        // encoded public key info.
        byte[] byte_caKeyId = new SubjectKeyIdentifier( SubjectPublicKeyInfo.getInstance(
            ASN1Object.fromByteArray( s_caKeys.getPublic().getEncoded() ) ) ).getKeyIdentifier();
        assertArrayEquals( byte_caKeyId, AuthorityKeyIdentifier.getInstance( extension( obj_cert, "2.5.29.35" ) ).getKeyIdentifier() );
    }

    @Test
    public void issuesRequestMadeByOpenssl() throws Exception
    {
        // openssl req -new -key <P-256 key> -subj "/C=PK/O=Example Org/CN=Jane Doe"
        //   -addext "subjectAltName=email:jane@mail.example,DNS:host.example" -outform DER
        String str_template = "<CertificateTemplate><Extensions><SubjectAltName Add='TRUE' Critical='FALSE'>"
            + "<SubjectAltNameItem>rfc822Name</SubjectAltNameItem></SubjectAltName></Extensions></CertificateTemplate>";
        // A DER request made outside this code; the commands that produced it are given above.
        byte[] byte_request = ASC_CertificateGeneratorTest.class.getResourceAsStream( "/openssl.p10" ).readAllBytes();
        X509Certificate obj_cert = jdk( generate( new CertificateRequest( new ByteArrayInputStream( byte_request ) ), str_template,
            "SHA256", s_caKeys.getPrivate(), selfSignedCa().getCertificate() ) );
        obj_cert.verify( s_caKeys.getPublic() );
        // The request's subject is kept as requested, since no override is set.
        assertEquals( new X500Principal( "CN=Jane Doe, O=Example Org, C=PK" ), obj_cert.getSubjectX500Principal() );
        // the requested key, as it stands in the request
        assertTrue( new String( byte_request, "ISO-8859-1" ).contains( new String( obj_cert.getPublicKey().getEncoded(), "ISO-8859-1" ) ) );
        // Only the request's email name is copied; its DNS name is dropped under the
        // rfc822Name-only template.
        assertEquals( Arrays.asList( Arrays.asList( 1, "jane@mail.example" ) ), new ArrayList<>( obj_cert.getSubjectAlternativeNames() ) );
    }
}
