/*
 * Parses an XML certificate template and answers questions about the extensions it lists. The
 * constructor parses the template string once into a JDOM document kept in a field; getExtensions,
 * isExtensionCritical and getExtensionParameters only read that tree, so they can be called
 * repeatedly and in any order. getExtensions yields the names of extensions marked Add='TRUE', and
 * those names are what the other two methods take as their argument. getExtensionParameters turns
 * one extension's child elements into a Properties map keyed by the constants declared here,
 * taking CRL and authority access addresses from the global settings rather than from the
 * template.
 */
package com.dalvovia.common.api.certificate;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Holds one parsed template plus the settings it was built with. No method changes the document
 * after construction, so one instance can be queried any number of times.
 */
public class ASC_CertificateTemplate
{
    /**
     * Serves both as the attribute name read on BasicConstraints and as the output key that
     * getExtensionParameters sets when that attribute is TRUE.
     */
    public static final String CA = "CA";
	public static final String ID = "id";
    /**
     * Name of the root element; getExtensions prints the root's name but does not check it against
     * this value.
     */
    public static final String CERTIFICATE_TEMPLATE = "CertificateTemplate";
    
    /**
     * Name of the child element of BasicConstraints whose text is copied unparsed into the output
     * under this same key.
     */
    public static final String PATH_LENGTH = "PathLength";	
    
    /**
     * Key usage bit names as they may appear in KeyUsageItem text; the KeyUsage branch copies
     * whatever text each item holds, without comparing it to these.
     */
    public static final String DIGITAL_SIGNATURE = "DIGITAL_SIGNATURE";
    public static final String NON_REPUDIATION = "NON_REPUDIATION";
    public static final String KEY_ENCIPHERMENT = "KEY_ENCIPHERMENT";
    public static final String DATA_ENCIPHERMENT = "DATA_ENCIPHERMENT";
    public static final String KEY_AGREEMENT = "KEY_AGREEMENT";
    public static final String KEY_CERT_SIGN = "KEY_CERT_SIGN";
    public static final String KEY_CRL_SIGN = "KEY_CRL_SIGN";
    public static final String ENCIPHER_ONLY = "ENCIPHER_ONLY";
    public static final String DECIPHER_ONLY = "DECIPHER_ONLY";
    
    /**
     * Extended key usage names; like key usage items, ExtendedKeyUsage item text is copied through
     * as it stands.
     */
    public static final String CLIENT_AUTH = "CLIENT_AUTH";
    public static final String EMAIL_PROTECTION = "EMAIL_PROTECTION";
    public static final String CODE_SIGNING = "CODE_SIGNING";
    public static final String OCSP_SIGNING = "OCSP_SIGNING";
    public static final String SERVER_AUTH = "SERVER_AUTH";
    public static final String TIMESTAMP_SIGNING = "TIMESTAMP_SIGNING";
    
    public static final String DRM_AGENT = "DRM_AGENT";
    public static final String RIGHTS_ISSUER = "RIGHTS_ISSUER";
    
    public static final String IP_SEC = "IP_SEC";
    
    /**
     * Keys looked up in the global settings and reused unchanged as output keys when a
     * CRLDistributionPoints extension is queried.
     */
    public static final String CRL_PUBLISH_LOCATION_HTTP = "CRL_PUBLISH_LOCATION_HTTP";
    public static final String CRL_PUBLISH_LOCATION_LDAP = "CRL_PUBLISH_LOCATION_LDAP";
    
    /**
     * Keys looked up in the global settings and reused as output keys for the
     * AuthorityInformationAccess extension.
     */
    public static final String CA_CERTIFICATE_ADDRESS = "CA_CERTIFICATE_ADDRESS";
    public static final String CA_OCSP_ADDRESS = "CA_OCSP_ADDRESS";   
    
    /**
     * Besides naming the PolicyId child element, this is the output key under which the
     * CertificatePolicies branch stores its list of ASC_PolicyInformation objects.
     */
    public static final String POLICY_ID = "PolicyId"; 
    public static final String CPS = "CPS"; 
    /**
     * PolicyData elements carry a Type attribute whose value, compared ignoring case against CPS
     * or USER_NOTICE, decides which setter receives the element text.
     */
    public static final String POLICY_DATA ="PolicyData" ;
    public static final String USER_NOTICE = "USER_NOTICE" ;
    public static final String TYPE ="Type" ;
    
    public static final String SHA1_RSA_ENCRYPTION ="SHA1WithRSAEncryption" ;
    public static final String SHA256_RSA_ENCRYPTION = "SHA256WithRSAEncryption";
    public static final String SHA512_RSA_ENCRYPTION = "SHA512WithRSAEncryption";
    
    /**
     * Extension element names; getExtensionParameters dispatches on these, and they are the names
     * getExtensions returns.
     */
    public static final String BASIC_CONSTRAINTS ="BasicConstraints";
    
    public static final String KEY_USAGE = "KeyUsage";
    public static final String KEY_USAGE_ITEM = "KeyUsageItem";
    public static final String EXTENDED_KEY_USAGE ="ExtendedKeyUsage" ;
    
    public static final String EXTENDED_KEY_USAGE_ITEM = "ExtendedKeyUsageItem";
    
    
    public static final String  CRL_DISTRIBUTION_POINTS = "CRLDistributionPoints";
    
    public static final String  CERTIFICATE_POLICIES = "CertificatePolicies"; 
    public static final String  POLICY_INFORMATION = "PolicyInformation";
    public static final String  SUBJECT_ALT_NAME = "SubjectAltName";
    public static final String  SUBJECT_ALT_NAME_ITEM = "SubjectAltNameItem";    
    /**
     * Compared against the text of SubjectAltName items, not against element names; a matching
     * item is stored under the constant as key and its own text as value.
     */
    public static final String  DNS_Name = "dNSName";
    public static final String  RFC_822_NAME = "rfc822Name"; 
    
    public static final String  NETSCAPE_CERT_TYPE = "NetscapeCertType";
    public static final String  NETSCAPE_CERT_TYPE_ITEM = "NetscapeCertTypeItem";   
   
    /**
     * Netscape certificate type values; each NetscapeCertTypeItem text is compared to these
     * ignoring case and, on a match, stored under the constant with the item's text as value, so
     * unlisted values are dropped.
     */
    public static final String  SSL_SERVER = "SSL_SERVER";
    public static final String  SSL_CLIENT = "SSL_CLIENT";
    public static final String  S_MIME = "S/MIME";
    public static final String  OBJECT_SIGNING = "OBJECT_SIGNING";
    public static final String  SSL_CA = "SSL_CA";
    public static final String  S_MIME_CA = "S/MIME_CA";
    public static final String  OBJECT_SIGNING_CA = "OBJECT_SIGNING_CA";
    
    /**
     * QcStatements names: the first two are matched against the text of childless QcStatement
     * elements, the rest against child element names or Name text.
     */
    public static final String  QC_STATEMENTS = "QcStatements";
    public static final String  QC_STATEMENT = "QcStatement"; 
    public static final String  EU_COMPLAINCE = "EU_COMPLAINCE";
    public static final String  SECURE_SIGNATURE_CREATION_DEVICE = "SECURE_SIGNATURE_CREATION_DEVICE";
    public static final String  TRANSACTION_LIMIT = "TRANSACTION_LIMIT";
    public static final String  RETENTION_PERIOD = "RETENTION_PERIOD";
    public static final String  NAME = "Name";
    public static final String  AMOUNT = "Amount";
    public static final String  CURRENCY_CODE = "CurrencyCode";
    public static final String  EXPONENT = "Exponent";
    public static final String  YEARS ="Years";    
        
    public static final String AUTHORITY_INFORMATION_ACCESS = "AuthorityInformationAccess";	
    
    public static final String AUTHORITY_KEY_IDENTIFIER = "AuthorityKeyIdentifier";
    
    public static final String SUBJECT_KEY_IDENTIFIER = "SubjectKeyIdentifier";
    /**
     * Other than ADD, CRITICAL, TRUE and EXTENSIONS, these names are not referenced by the methods
     * shown.
     */
    public static final String NO_CHECK = "NoCheck";
    public static final String EXTENSIONS = "Extensions";
    /**
     * Attribute values are compared to TRUE with exact case, so Add='true' or Critical='True'
     * count as not set.
     */
    public static final String ADD = "Add";
    public static final String TRUE = "TRUE";    
    public static final String FALSE = "FALSE";
    public static final String CRITICAL = "Critical";
    
    
    /**
     * Raw template XML as passed to the constructor; only parse reads it.
     */
    private String m_strCertTemplate = null;
    /**
     * Global settings supplying CRL locations and CA addresses; only the CRLDistributionPoints and
     * AuthorityInformationAccess branches read it, so a null here fails only when those extensions
     * are queried.
     */
    private Properties m_objGlobalSettings = null;
    /**
     * Parsed template tree, set once by parse and read by every query method; it stays null only
     * if the constructor threw.
     */
    private Document m_objDocument = null;
    
    
    /**
     * Parsing happens here, so a malformed template makes construction fail with the parser's
     * exception and no half-built instance is returned.
     */
    public ASC_CertificateTemplate( String a_strCertTemplate, Properties a_objGlobalSettings ) throws Exception
    {
        m_strCertTemplate = a_strCertTemplate;
        m_objGlobalSettings = a_objGlobalSettings;
        parse();
    }
    
    private void parse() throws Exception
    {
        try
        {
            // A fresh builder per parse, configured before build is called because features set
            // afterwards would not affect this document.
            SAXBuilder obj_saxBuilder = new SAXBuilder();
            // Do not resolve external entities from the template
            obj_saxBuilder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            obj_saxBuilder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            // The template is read as the characters it holds; an encoding in its XML declaration
            // does not apply to them.
            m_objDocument = obj_saxBuilder.build( new StringReader( m_strCertTemplate ) );
        }
        catch( Exception ex )
        {
            throw ex;
        }
    }
    
    
    /**
     * Walks every direct child of the root named Extensions (more than one is allowed) and
     * collects, in document order, the element name of each child whose Add attribute is exactly
     * TRUE. Every child of an Extensions element must carry an Add attribute, because getAttribute
     * returns null when it is absent and the getValue call then throws. With the sample template
     * in main this yields BasicConstraints, KeyUsage, SubjectAltName, NetscapeCertType and
     * QcStatements, in that order, at indexes 0 to 4.
     */
    public String[] getExtensions()
    {
        // Collected into a Vector so the count is known before the String array is sized.
        Vector v_extensions = new Vector();
        
        
        Element obj_rootElement = m_objDocument.getRootElement();
        // Printed to standard output on every call, not logged.
        System.out.println( "Root Element is " + obj_rootElement.getName() );
        
        List list_certTemplateChildren = obj_rootElement.getChildren();
        for( Iterator it_certTemplateChildren = list_certTemplateChildren.iterator();
                it_certTemplateChildren.hasNext();)
        {
            Element obj_certTemplateChildElement =(Element) it_certTemplateChildren.next();
            
            
            // Element names are matched with exact case, so an element spelled extensions is
            // ignored.
            if ( obj_certTemplateChildElement.getName().equals( EXTENSIONS ) )
            {
                List list_extensionsChildren = obj_certTemplateChildElement.getChildren();
                for( Iterator it_extensionsChildren = list_extensionsChildren.iterator();
                        it_extensionsChildren.hasNext(); )
                {
                    Element obj_extensionChildElement =(Element) it_extensionsChildren.next();
                    
                    if ( obj_extensionChildElement.getAttribute( ADD ).getValue().equals( TRUE ) )
                    {
                       v_extensions.add( obj_extensionChildElement.getName() ); 
                    }
                }
            }
        }
        
        
        // Sized exactly, so toArray fills the given array rather than allocating a new one; an
        // empty template yields a zero-length array, not null.
        String[] str_extensions = new String[v_extensions.size()];
        v_extensions.toArray( str_extensions );
        return str_extensions;
    }
    
    
    /**
     * Looks only at the first Extensions child of the root and the first child there named
     * a_strExtension, unlike getExtensions which scans every Extensions element. The name must
     * match exactly and the element must carry a Critical attribute; otherwise getChild or
     * getAttribute returns null and the chained call throws. Returns true only for Critical='TRUE'
     * in that exact case.
     */
    public boolean isExtensionCritical( String a_strExtension )
    {
        Element obj_rootElement = m_objDocument.getRootElement();       
        
        Element obj_extensionsElement = obj_rootElement.getChild( EXTENSIONS );
        
        Element obj_extensionsChildElement =  obj_extensionsElement.getChild( a_strExtension );
        
        if ( obj_extensionsChildElement.getAttribute( CRITICAL ).getValue().equals( TRUE ) ) 
        {
            return true;
        }       
        return false;
    }
    
    /**
     * Builds a Properties map for one extension by picking a branch from the element's name; a
     * name with no branch yields an empty map. Lookup uses getChild, so the argument must match
     * the element name exactly and only the first Extensions element is searched; an unknown name
     * makes getChild return null and the debug print then throws. Values are mostly element text
     * stored as Strings, except under CertificatePolicies, where a List is stored, which
     * getProperty does not return.
     */
    public Properties getExtensionParameters( String a_strExtension )
    {    
        Properties obj_extensionProperties = new Properties();
        
        Element obj_rootElement = m_objDocument.getRootElement();
        
        Element obj_extensionsElement = obj_rootElement.getChild( EXTENSIONS );
       
        Element obj_extensionsChildElement =  obj_extensionsElement.getChild( a_strExtension ); 
        System.out.println( "obj_extensionsChildElement  :"+ obj_extensionsChildElement.getName() );
        
        // The branch tests compare against the found element's name, which getChild already made
        // equal to a_strExtension, so the dispatch is effectively on the argument.
        if (obj_extensionsChildElement.getName().equals( BASIC_CONSTRAINTS ) )
        { 
            // With CA='FALSE', as in the sample template, the map stays empty and PathLength is
            // not read; with CA='TRUE' a PathLength child must exist or getText is called on null.
            if ( obj_extensionsChildElement.getAttribute( CA ).getValue().equals( TRUE ) )
            {
                Element obj_pathLengthElement = obj_extensionsChildElement.getChild( PATH_LENGTH );
                obj_extensionProperties.put( CA, TRUE);
                // The path length is copied as raw text, so a value such as -1 reaches the caller
                // as the string "-1".
                obj_extensionProperties.put( PATH_LENGTH , obj_pathLengthElement.getText() );
            }            
        }
        
        else if(obj_extensionsChildElement.getName().equals( KEY_USAGE ) )
        {            
            List list_keyUsageChildElements = obj_extensionsChildElement.getChildren();            
            Iterator it_keyUsageChildElements = list_keyUsageChildElements.iterator();
            while ( it_keyUsageChildElements.hasNext() )
            {
                Element obj_keyUsageItemElement =(Element) it_keyUsageChildElements.next();
                // Each item's text is both key and value, so the caller tests for a usage with
                // containsKey; repeated items collapse into one entry. For the sample, the map
                // holds DIGITAL_SIGNATURE and NON_REPUDIATION, each mapped to itself.
                obj_extensionProperties.put( obj_keyUsageItemElement.getText(), obj_keyUsageItemElement.getText() );
            }
        }
        else if(obj_extensionsChildElement.getName().equals( EXTENDED_KEY_USAGE ) )
        {
            List list_EKUChildElements = obj_extensionsChildElement.getChildren();            
            Iterator it_EKUChildElements = list_EKUChildElements.iterator();
            while ( it_EKUChildElements.hasNext() )
            {
                Element obj_EKUItemElement =(Element) it_EKUChildElements.next();
                obj_extensionProperties.put( obj_EKUItemElement.getText(), obj_EKUItemElement.getText() );
            }
        }
        else if( obj_extensionsChildElement.getName().equals( CRL_DISTRIBUTION_POINTS ) )
        {    
            
            // Nothing in the template element is read here; each location is copied from the
            // global settings when present and not blank after trimming, and the stored value
            // keeps its original spacing.
            if( m_objGlobalSettings.getProperty(CRL_PUBLISH_LOCATION_HTTP) != null &&
                m_objGlobalSettings.getProperty(CRL_PUBLISH_LOCATION_HTTP).trim().length()>0	            )
            {
                obj_extensionProperties.put( CRL_PUBLISH_LOCATION_HTTP, m_objGlobalSettings.getProperty(CRL_PUBLISH_LOCATION_HTTP));
            }
            if( m_objGlobalSettings.getProperty(CRL_PUBLISH_LOCATION_LDAP) != null &&
                m_objGlobalSettings.getProperty(CRL_PUBLISH_LOCATION_LDAP).trim().length()>0 )
            {
                obj_extensionProperties.put(CRL_PUBLISH_LOCATION_LDAP , m_objGlobalSettings.getProperty(CRL_PUBLISH_LOCATION_LDAP));
            }
        }
        else if(obj_extensionsChildElement.getName().equals( AUTHORITY_INFORMATION_ACCESS ) ) 
        {
         // Same rule as the CRL branch: an address missing or made only of whitespace leaves its
         // key out of the map.
         if( m_objGlobalSettings.getProperty(CA_CERTIFICATE_ADDRESS) != null && 
		    m_objGlobalSettings.getProperty(CA_CERTIFICATE_ADDRESS).trim().length()>0)
	        {
	            obj_extensionProperties.put( CA_CERTIFICATE_ADDRESS,  m_objGlobalSettings.getProperty(CA_CERTIFICATE_ADDRESS));
	        }
        if( m_objGlobalSettings.getProperty(CA_OCSP_ADDRESS) != null && 
	    m_objGlobalSettings.getProperty(CA_OCSP_ADDRESS).trim().length()>0 )
	        {	            
	            obj_extensionProperties.put( CA_OCSP_ADDRESS, m_objGlobalSettings.getProperty(CA_OCSP_ADDRESS));//CA OCSP responder address	            
	        }        
        }       
        
        else if(obj_extensionsChildElement.getName().equals( CERTIFICATE_POLICIES ) )
        {
            // Each child of CertificatePolicies that has children of its own becomes one
            // ASC_PolicyInformation in document order; a childless child, such as the empty
            // PolicyId in the sample template, is skipped, leaving an empty list.
            List list_certPolicyChildren = obj_extensionsChildElement.getChildren();
            Iterator it_certPolicyChildren = list_certPolicyChildren.iterator();
            List list_policyInfo = new ArrayList();
            while ( it_certPolicyChildren.hasNext() )
            {
                Element obj_policyChildElement = (Element) it_certPolicyChildren.next();
                
                List list_policyInformationChildren = obj_policyChildElement.getChildren();                
                if(list_policyInformationChildren.size()>0)
                {
                    Iterator it_policyInformationChildren = list_policyInformationChildren.iterator();
                        // A new object per policy, so fields not set by any child stay at whatever
                        // ASC_PolicyInformation starts with.
                        ASC_PolicyInformation obj_policyInformation = new ASC_PolicyInformation();
                        
                        while(it_policyInformationChildren.hasNext())
                        {
                            Element obj_policyInformationChildren = (Element)it_policyInformationChildren.next();
                                                        
                            // Child names are matched ignoring case here, unlike the exact
                            // matching used for extension names.
                            if(obj_policyInformationChildren.getName().equalsIgnoreCase(POLICY_ID))
                            {
                                // Empty text is passed on as null rather than as an empty string;
                                // whitespace-only text is not empty and is kept.
                                if(!obj_policyInformationChildren.getText().equalsIgnoreCase(""))
                                {
                                    obj_policyInformation.setPolyId(obj_policyInformationChildren.getText());
                                }
                                else
                                {
                                    obj_policyInformation.setPolyId(null);
                                }
                            }                            
                            if(obj_policyInformationChildren.getName().equalsIgnoreCase(POLICY_DATA))
                            {
                                // A PolicyData element must carry a Type attribute or this
                                // getValue call throws; types other than CPS and USER_NOTICE are
                                // ignored.
                                if(obj_policyInformationChildren.getAttribute(TYPE).getValue().equalsIgnoreCase(CPS))
                                {
                                    if(!obj_policyInformationChildren.getText().equalsIgnoreCase(""))
                                    {
                                        obj_policyInformation.setCPS(obj_policyInformationChildren.getText());
                                    }
                                    else
                                    {
                                        obj_policyInformation.setCPS(null);
                                    }
                                }
                                
                                if(obj_policyInformationChildren.getAttribute(TYPE).getValue().equalsIgnoreCase(USER_NOTICE))
                                {
                                    if(!obj_policyInformationChildren.getText().equalsIgnoreCase(""))
                                    {
                                        obj_policyInformation.setUserNotice(obj_policyInformationChildren.getText());
                                    }
                                    else
                                    {
                                        obj_policyInformation.setUserNotice(null);
                                    }
                                }                             
                            }                           
                        }                       
                        list_policyInfo.add(obj_policyInformation);                                                                    
                }                
            }                
            // Stored even when empty, so a caller finds a list under POLICY_ID for every
            // CertificatePolicies query.
            obj_extensionProperties.put(POLICY_ID, list_policyInfo);
        }
        
        else if(obj_extensionsChildElement.getName().equalsIgnoreCase( SUBJECT_ALT_NAME ) )
        {
            List list_subjectAltNameChildElements = obj_extensionsChildElement.getChildren();
            
            Iterator it_subjectAltNameChildElements = list_subjectAltNameChildElements.iterator();
            
            while ( it_subjectAltNameChildElements.hasNext() )
            {
                Element obj_subjectAltNameItemElement = (Element) it_subjectAltNameChildElements.next();
                                
                    // Matches on item text, not element name: an item reading rfc822Name yields
                    // the entry rfc822Name=rfc822Name, and text naming any other kind is dropped.
                    if(obj_subjectAltNameItemElement.getText().equalsIgnoreCase(RFC_822_NAME))
                    {
                        obj_extensionProperties.put( RFC_822_NAME,  obj_subjectAltNameItemElement.getText());
                    }
                    if(obj_subjectAltNameItemElement.getText().equalsIgnoreCase(DNS_Name))
                    {
                        obj_extensionProperties.put( DNS_Name,  obj_subjectAltNameItemElement.getText());
                    }                
            }
        }
                        
        else if( obj_extensionsChildElement.getName().equals( NETSCAPE_CERT_TYPE ) )
        {
            List list_netscapeCertTypeChildElements = obj_extensionsChildElement.getChildren();
            Iterator it_netscapeCertTypeItemChildElements = list_netscapeCertTypeChildElements.iterator();
            
            // Several items can match at once across iterations; each matching value adds its own
            // key, so SSL_SERVER and SSL_CLIENT in the sample give two entries.
            while ( it_netscapeCertTypeItemChildElements.hasNext() )
            {
                Element obj_netscapeCertTypeItemElement = (Element)it_netscapeCertTypeItemChildElements.next();
                if(obj_netscapeCertTypeItemElement.getText().equalsIgnoreCase(SSL_SERVER))
                {
                    obj_extensionProperties.put( SSL_SERVER, obj_netscapeCertTypeItemElement.getText() );
                }
                if(obj_netscapeCertTypeItemElement.getText().equalsIgnoreCase(SSL_CLIENT))
                {
                    obj_extensionProperties.put(SSL_CLIENT, obj_netscapeCertTypeItemElement.getText() );
                }
                if(obj_netscapeCertTypeItemElement.getText().equalsIgnoreCase(S_MIME))
                {
                    obj_extensionProperties.put( S_MIME , obj_netscapeCertTypeItemElement.getText() ); 
                }
                if(obj_netscapeCertTypeItemElement.getText().equalsIgnoreCase(OBJECT_SIGNING))
                {
                    obj_extensionProperties.put( OBJECT_SIGNING, obj_netscapeCertTypeItemElement.getText() );
                }
                if(obj_netscapeCertTypeItemElement.getText().equalsIgnoreCase(SSL_CA))
                {
                    obj_extensionProperties.put(SSL_CA, obj_netscapeCertTypeItemElement.getText() );
                }
                if(obj_netscapeCertTypeItemElement.getText().equalsIgnoreCase(S_MIME_CA))
                {
                    obj_extensionProperties.put( S_MIME_CA, obj_netscapeCertTypeItemElement.getText() ); 
                }
                if(obj_netscapeCertTypeItemElement.getText().equalsIgnoreCase(OBJECT_SIGNING_CA))
                {
                    obj_extensionProperties.put( OBJECT_SIGNING_CA, obj_netscapeCertTypeItemElement.getText() );
                }
            }
        }
        
         // qual cert extension QC  statements 
        else if(obj_extensionsChildElement.getName().equals( QC_STATEMENTS ) )
        { 
            // All statements write into the single map, so a second statement with the same kind
            // of value overwrites the first.
            List list_qcStatementsChildElements = obj_extensionsChildElement.getChildren();
            
            
            Iterator it_qcStatementChildElements = list_qcStatementsChildElements.iterator();
            while ( it_qcStatementChildElements.hasNext() )
            {
                Element obj_qcStatementChildElement =(Element) it_qcStatementChildElements.next();
                
                List list_qcStatementChildElements = obj_qcStatementChildElement.getChildren();
               
                
                // A statement with no child elements is identified by its text alone; for the
                // sample, EU_COMPLAINCE and SECURE_SIGNATURE_CREATION_DEVICE become keys mapped to
                // their own text.
                if(list_qcStatementChildElements.size() ==0)
                {
                                    
                    if(obj_qcStatementChildElement.getText().equalsIgnoreCase(EU_COMPLAINCE))
                    {
                        obj_extensionProperties.put( EU_COMPLAINCE, obj_qcStatementChildElement.getText());                   
                    }
                    if(obj_qcStatementChildElement.getText().equalsIgnoreCase(SECURE_SIGNATURE_CREATION_DEVICE))
                    {
                        obj_extensionProperties.put( SECURE_SIGNATURE_CREATION_DEVICE, obj_qcStatementChildElement.getText());
                    }
                }
                // A statement with children is flattened: its Name child marks which statement it
                // is and its sibling values become separate keys. The sample's transaction limit
                // gives TRANSACTION_LIMIT, CurrencyCode=EUR, Amount=5 and Exponent=4, and its
                // retention period gives RETENTION_PERIOD and Years=5.
                if(list_qcStatementChildElements!=null && list_qcStatementChildElements.size()>0)
                {
                    Iterator it_qcStatementHasChildElements = list_qcStatementChildElements.iterator();
                    while(it_qcStatementHasChildElements.hasNext() )
                    {
                        Element obj_qcStatementHasElement =(Element) it_qcStatementHasChildElements.next(); 
                        if(obj_qcStatementHasElement.getName().equalsIgnoreCase(NAME))
                        {
                            // A Name text other than these two adds nothing, though the sibling
                            // values of that statement are still stored.
                            if(obj_qcStatementHasElement.getText().equalsIgnoreCase(TRANSACTION_LIMIT))
                            {
                                obj_extensionProperties.put(TRANSACTION_LIMIT, obj_qcStatementHasElement.getText());
                            }
                            else if(obj_qcStatementHasElement.getText().equalsIgnoreCase(RETENTION_PERIOD))
                            {
                                obj_extensionProperties.put( RETENTION_PERIOD, obj_qcStatementHasElement.getText());
                            }
                        }                    
                        else if(obj_qcStatementHasElement.getName().equalsIgnoreCase(CURRENCY_CODE))
                        {
                            obj_extensionProperties.put( CURRENCY_CODE, obj_qcStatementHasElement.getText());
                        }
                        else if(obj_qcStatementHasElement.getName().equalsIgnoreCase(AMOUNT))
                        {
                            obj_extensionProperties.put( AMOUNT, obj_qcStatementHasElement.getText());
                        }                
                        else if(obj_qcStatementHasElement.getName().equalsIgnoreCase(EXPONENT))
                        {
                            obj_extensionProperties.put( EXPONENT, obj_qcStatementHasElement.getText());
                        }
                        else if(obj_qcStatementHasElement.getName().equalsIgnoreCase(YEARS))
                        {
                            obj_extensionProperties.put( YEARS, obj_qcStatementHasElement.getText());
                        }
                    }
                }
            }         
        }        
        return obj_extensionProperties;
    
    }
	    
	    
    /**
     * Exercises the class by hand: it reads a template file from the working directory, lists the
     * added extensions and prints parameters found at fixed indexes of that list.
     */
    public static void main(String a_args[]) throws Exception    
    {	       
    	System.out.println(" Qualified Cert ++++++++++++++++  ");
    	
        // Only the HTTP CRL location is set, so a CRL query here yields that single key and an AIA
        // query yields an empty map.
        Properties obj_globalSettings = new Properties();
        obj_globalSettings.put( CRL_PUBLISH_LOCATION_HTTP, "http://crl.example/ca.crl" );
        
        // Inline template showing the expected layout: Add and Critical attributes on each
        // extension element and items as child elements; the instance below is built from the file
        // instead.
        String str_temp = "<?xml version='1.0' encoding='UTF-8'?>  "+ 
        "<CertificateTemplate id='ca.template.id.004'>"+
        "<Extensions><BasicConstraints Add='TRUE' Critical='TRUE' CA='FALSE'>"+
        "<PathLength>-1</PathLength></BasicConstraints><KeyUsage Add='TRUE' Critical='TRUE'>"+
        "<KeyUsageItem>DIGITAL_SIGNATURE</KeyUsageItem><KeyUsageItem>NON_REPUDIATION</KeyUsageItem></KeyUsage>"+
        "<ExtendedKeyUsage Add='FALSE' Critical='FALSE' /><CRLDistributionPoints Add='FALSE' Critical='FALSE' />"+
        "<AuthorityInformationAccess Add='FALSE' Critical='FALSE' /><CertificatePolicies Add='FALSE' Critical='FALSE'><PolicyId />"+
        "</CertificatePolicies><SubjectAltName Add='TRUE' Critical='TRUE'><SubjectAltNameItem>rfc822Name</SubjectAltNameItem>"+
        "</SubjectAltName><NetscapeCertType Add='TRUE' Critical='TRUE'><NetscapeCertTypeItem>SSL_SERVER</NetscapeCertTypeItem>"+
        "<NetscapeCertTypeItem>SSL_CLIENT</NetscapeCertTypeItem></NetscapeCertType>"+
        "<QcStatements Add='TRUE' Critical='TRUE'><QcStatement>EU_COMPLAINCE</QcStatement>"+
        "<QcStatement>SECURE_SIGNATURE_CREATION_DEVICE</QcStatement><QcStatement><Name>TRANSACTION_LIMIT</Name>"+
        "<CurrencyCode>EUR</CurrencyCode><Amount>5</Amount><Exponent>4</Exponent></QcStatement>"+
        "<QcStatement><Name>RETENTION_PERIOD</Name><Years>5</Years></QcStatement></QcStatements></Extensions>"+
        "</CertificateTemplate>";
        
        String str_xml = null;
		
		StringBuffer obj_xmlBuffer = new StringBuffer();
		
		// Reads template-client.xml relative to the working directory, decoding it as UTF-8.
		BufferedReader obj_bufferedXMLReader = 
            new BufferedReader(new InputStreamReader( new FileInputStream( "template-client.xml" ), "UTF-8" ) );
		
		// readLine drops line terminators, so the lines are joined with nothing between them and
		// text spread over several lines runs together.
		while ( ( str_xml = obj_bufferedXMLReader.readLine() ) != null )
		{
		    obj_xmlBuffer.append( str_xml );
		}
		
		String str_CertificateTemplate = obj_xmlBuffer.toString();
		
        // Construction parses the joined text at once, so a malformed file fails here.
        ASC_CertificateTemplate obj_certTemp = new ASC_CertificateTemplate(str_CertificateTemplate,obj_globalSettings);
        // Indexes into this array follow the order of Add='TRUE' elements in the file, so each
        // fixed index below picks whichever extension sits there.
        String[] str_addExtensions = obj_certTemp.getExtensions();
        System.out.println( "  "+ str_addExtensions[2]);
        System.out.println( "  "+ str_addExtensions[3]);
        System.out.println( "certificate policy  "+ str_addExtensions[7]);
        System.out.println( " Extentions ==== " + obj_certTemp.getExtensions().length );
        
        String str_extension = str_addExtensions[3];
        // The returned map is not kept; the call only runs the branch and its debug print.
        obj_certTemp.getExtensionParameters(str_extension);
        
    	String str_certPolicy = str_addExtensions[6];
        System.out.println( " str_certPolicy " + str_certPolicy);
    	Properties pr_certPolicy = obj_certTemp.getExtensionParameters(str_certPolicy);           	   
    	// The cast holds only if the extension at index 6 is CertificatePolicies, the one branch
    	// that stores an ArrayList under POLICY_ID.
    	ArrayList list = (ArrayList)pr_certPolicy.get(POLICY_ID);
    	System.out.println( " policy  "+ list.size());
    		    	
    	// Reading entries 0 and 1 needs the file to define at least two policy elements that have
    	// children.
    	ASC_PolicyInformation obj_policyInformation =(ASC_PolicyInformation)list.get(0);
    	System.out.println( "Policy Id  "+ obj_policyInformation.getPolyId());
    	System.out.println( "CPS  "+ obj_policyInformation.getCPS());
    	System.out.println( "User  "+ obj_policyInformation.getUserNotice());
    	
    	ASC_PolicyInformation obj_policyInformation2 =(ASC_PolicyInformation)list.get(1);
    	System.out.println( "Policy Id  "+ obj_policyInformation2.getPolyId());
    	System.out.println( "CPS  "+ obj_policyInformation2.getCPS());
    	System.out.println( "User  "+ obj_policyInformation2.getUserNotice());
    }
}
