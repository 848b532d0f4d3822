package com.dalvovia.common.api.license.xml;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Element order follows propOrder. Only Name and Status are required. All other fields may be null
 * after unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModuleType", namespace = "http://www.dalvovia.com/license/", propOrder = {
    "name",
    "status",
    "count",
    "tps",
    "expiryDate",
    "validityPeriod",
    "renewalPeriod",
    "subModules"
})
public class ModuleType {

    @XmlElement(name = "Name", namespace = "http://www.dalvovia.com/license/", required = true)
    protected String name;
    @XmlElement(name = "Status", namespace = "http://www.dalvovia.com/license/", required = true)
    protected StatusEnum status;
    // The count and period values are BigInteger, so they have no fixed range, and callers that
    // convert them to int or long must handle overflow.
    @XmlElement(name = "Count", namespace = "http://www.dalvovia.com/license/")
    protected BigInteger count;
    @XmlElement(name = "TPS", namespace = "http://www.dalvovia.com/license/")
    protected BigInteger tps;
    // Bound as xsd:date, so only the date part is written.
    @XmlElement(name = "ExpiryDate", namespace = "http://www.dalvovia.com/license/")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar expiryDate;
    @XmlElement(name = "ValidityPeriod", namespace = "http://www.dalvovia.com/license/")
    protected BigInteger validityPeriod;
    @XmlElement(name = "RenewalPeriod", namespace = "http://www.dalvovia.com/license/")
    protected BigInteger renewalPeriod;
    // SubModules is optional, so this field is null when the element is absent.
    @XmlElement(name = "SubModules", namespace = "http://www.dalvovia.com/license/")
    protected SubModulesType subModules;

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
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCount() {
        return count;
    }

    /**
     * Sets the value of the count property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCount(BigInteger value) {
        this.count = value;
    }

    /**
     * Gets the value of the tps property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getTPS() {
        return tps;
    }

    /**
     * Sets the value of the tps property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setTPS(BigInteger value) {
        this.tps = value;
    }

    /**
     * Gets the value of the expiryDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getExpiryDate() {
        return expiryDate;
    }

    /**
     * Sets the value of the expiryDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setExpiryDate(XMLGregorianCalendar value) {
        this.expiryDate = value;
    }

    /**
     * Gets the value of the validityPeriod property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getValidityPeriod() {
        return validityPeriod;
    }

    /**
     * Sets the value of the validityPeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setValidityPeriod(BigInteger value) {
        this.validityPeriod = value;
    }

    /**
     * Gets the value of the renewalPeriod property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getRenewalPeriod() {
        return renewalPeriod;
    }

    /**
     * Sets the value of the renewalPeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setRenewalPeriod(BigInteger value) {
        this.renewalPeriod = value;
    }

    /**
     * Gets the value of the subModules property.
     * 
     * @return
     *     possible object is
     *     {@link SubModulesType }
     *     
     */
    public SubModulesType getSubModules() {
        return subModules;
    }

    /**
     * Sets the value of the subModules property.
     * 
     * @param value
     *     allowed object is
     *     {@link SubModulesType }
     *     
     */
    public void setSubModules(SubModulesType value) {
        this.subModules = value;
    }

}
