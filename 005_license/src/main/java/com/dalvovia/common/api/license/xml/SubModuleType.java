package com.dalvovia.common.api.license.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly in the order Name, Status, Count; changing propOrder changes the
 * element order JAXB writes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubModuleType", namespace = "http://www.dalvovia.com/license/", propOrder = {
    "name",
    "status",
    "count"
})
public class SubModuleType {

    @XmlElement(name = "Name", namespace = "http://www.dalvovia.com/license/", required = true)
    protected String name;
    // Status maps to StatusEnum, so the XML text must be exactly ENABLE or DISABLE; Name and
    // Status are marked required.
    @XmlElement(name = "Status", namespace = "http://www.dalvovia.com/license/", required = true)
    protected StatusEnum status;
    // Count is kept as text, not a number, and may be absent, so callers must handle null and
    // parse it themselves.
    @XmlElement(name = "Count", namespace = "http://www.dalvovia.com/license/")
    protected String count;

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
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link StatusEnum }
     *     
     */
    public StatusEnum getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link StatusEnum }
     *     
     */
    public void setStatus(StatusEnum value) {
        this.status = value;
    }

    /**
     * Gets the value of the count property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCount() {
        return count;
    }

    /**
     * Sets the value of the count property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCount(String value) {
        this.count = value;
    }

}
