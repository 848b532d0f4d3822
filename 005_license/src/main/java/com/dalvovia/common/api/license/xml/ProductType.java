package com.dalvovia.common.api.license.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so JAXB reads and writes name and version without calling these
 * accessors; propOrder fixes Name before Version in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductType", namespace = "http://www.dalvovia.com/license/", propOrder = {
    "name",
    "version"
})
public class ProductType {

    // Name is required by the schema binding, while Version may be absent, leaving version null
    // after unmarshalling.
    @XmlElement(name = "Name", namespace = "http://www.dalvovia.com/license/", required = true)
    protected String name;
    @XmlElement(name = "Version", namespace = "http://www.dalvovia.com/license/")
    protected String version;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
