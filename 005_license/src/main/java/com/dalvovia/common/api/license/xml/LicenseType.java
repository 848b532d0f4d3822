package com.dalvovia.common.api.license.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the fields directly, so the getters and setters are not used for XML binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LicenseType", namespace = "http://www.dalvovia.com/license/", propOrder = {
    "company",
    "product",
    "modules"
})
public class LicenseType {

    // Company is optional, while Product and Modules are required.
    @XmlElement(name = "Company", namespace = "http://www.dalvovia.com/license/")
    protected CompanyType company;
    @XmlElement(name = "Product", namespace = "http://www.dalvovia.com/license/", required = true)
    protected ProductType product;
    @XmlElement(name = "Modules", namespace = "http://www.dalvovia.com/license/", required = true)
    protected ModulesType modules;
    // type is a required attribute. Its name defaults to the field name "type", with no namespace.
    @XmlAttribute(required = true)
    protected String type;

    /**
     * Gets the value of the company property.
     * 
     * @return
     *     possible object is
     *     {@link CompanyType }
     *     
     */
    public CompanyType getCompany() {
        return company;
    }

    /**
     * Sets the value of the company property.
     * 
     * @param value
     *     allowed object is
     *     {@link CompanyType }
     *     
     */
    public void setCompany(CompanyType value) {
        this.company = value;
    }

    /**
     * Gets the value of the product property.
     * 
     * @return
     *     possible object is
     *     {@link ProductType }
     *     
     */
    public ProductType getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductType }
     *     
     */
    public void setProduct(ProductType value) {
        this.product = value;
    }

    /**
     * Gets the value of the modules property.
     * 
     * @return
     *     possible object is
     *     {@link ModulesType }
     *     
     */
    public ModulesType getModules() {
        return modules;
    }

    /**
     * Sets the value of the modules property.
     * 
     * @param value
     *     allowed object is
     *     {@link ModulesType }
     *     
     */
    public void setModules(ModulesType value) {
        this.modules = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

}
