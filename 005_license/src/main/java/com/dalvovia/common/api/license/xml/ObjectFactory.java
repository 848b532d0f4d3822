package com.dalvovia.common.api.license.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB uses this registry to map element names in the license namespace to the classes here.
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _SubModules_QNAME = new QName("http://www.dalvovia.com/license/", "SubModules");
    private static final QName _Contact_QNAME = new QName("http://www.dalvovia.com/license/", "Contact");
    private static final QName _Modules_QNAME = new QName("http://www.dalvovia.com/license/", "Modules");
    private static final QName _Product_QNAME = new QName("http://www.dalvovia.com/license/", "Product");
    /**
     * "License" is the root element declared for LicenseType. Unmarshalling a license document
     * returns a JAXBElement wrapping it.
     */
    private static final QName _License_QNAME = new QName("http://www.dalvovia.com/license/", "License");
    private static final QName _SubModule_QNAME = new QName("http://www.dalvovia.com/license/", "SubModule");
    private static final QName _Module_QNAME = new QName("http://www.dalvovia.com/license/", "Module");
    private static final QName _Company_QNAME = new QName("http://www.dalvovia.com/license/", "Company");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dalvovia.common.api.license.xml
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ModulesType }
     * 
     */
    public ModulesType createModulesType() {
        return new ModulesType();
    }

    /**
     * Create an instance of {@link SubModuleType }
     * 
     */
    public SubModuleType createSubModuleType() {
        return new SubModuleType();
    }

    /**
     * Create an instance of {@link SubModulesType }
     * 
     */
    public SubModulesType createSubModulesType() {
        return new SubModulesType();
    }

    /**
     * Create an instance of {@link ModuleType }
     * 
     */
    public ModuleType createModuleType() {
        return new ModuleType();
    }

    /**
     * Create an instance of {@link ProductType }
     * 
     */
    public ProductType createProductType() {
        return new ProductType();
    }

    /**
     * Create an instance of {@link LicenseType }
     * 
     */
    public LicenseType createLicenseType() {
        return new LicenseType();
    }

    /**
     * Create an instance of {@link ContactType }
     * 
     */
    public ContactType createContactType() {
        return new ContactType();
    }

    /**
     * Create an instance of {@link CompanyType }
     * 
     */
    public CompanyType createCompanyType() {
        return new CompanyType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SubModulesType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.dalvovia.com/license/", name = "SubModules")
    public JAXBElement<SubModulesType> createSubModules(SubModulesType value) {
        // The scope is null, so each element is declared globally rather than local to one parent
        // type.
        return new JAXBElement<SubModulesType>(_SubModules_QNAME, SubModulesType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ContactType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.dalvovia.com/license/", name = "Contact")
    public JAXBElement<ContactType> createContact(ContactType value) {
        return new JAXBElement<ContactType>(_Contact_QNAME, ContactType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ModulesType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.dalvovia.com/license/", name = "Modules")
    public JAXBElement<ModulesType> createModules(ModulesType value) {
        return new JAXBElement<ModulesType>(_Modules_QNAME, ModulesType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProductType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.dalvovia.com/license/", name = "Product")
    public JAXBElement<ProductType> createProduct(ProductType value) {
        return new JAXBElement<ProductType>(_Product_QNAME, ProductType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LicenseType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.dalvovia.com/license/", name = "License")
    public JAXBElement<LicenseType> createLicense(LicenseType value) {
        return new JAXBElement<LicenseType>(_License_QNAME, LicenseType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SubModuleType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.dalvovia.com/license/", name = "SubModule")
    public JAXBElement<SubModuleType> createSubModule(SubModuleType value) {
        return new JAXBElement<SubModuleType>(_SubModule_QNAME, SubModuleType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ModuleType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.dalvovia.com/license/", name = "Module")
    public JAXBElement<ModuleType> createModule(ModuleType value) {
        return new JAXBElement<ModuleType>(_Module_QNAME, ModuleType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CompanyType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.dalvovia.com/license/", name = "Company")
    public JAXBElement<CompanyType> createCompany(CompanyType value) {
        return new JAXBElement<CompanyType>(_Company_QNAME, CompanyType.class, null, value);
    }

}
