package com.dalvovia.common.api.license.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 *
 * Company Name
 *
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CompanyType", namespace = "http://www.dalvovia.com/license/", propOrder = {
    "name",
    "contact"
})
public class CompanyType {

    // Name is a required element and comes before Contact, following propOrder. The field names
    // must match the entries in propOrder.
    @XmlElement(name = "Name", namespace = "http://www.dalvovia.com/license/", required = true)
    protected String name;
    // Contact is optional and may be null after unmarshalling.
    @XmlElement(name = "Contact", namespace = "http://www.dalvovia.com/license/")
    protected ContactType contact;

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
     * Gets the value of the contact property.
     * 
     * @return
     *     possible object is
     *     {@link ContactType }
     *     
     */
    public ContactType getContact() {
        return contact;
    }

    /**
     * Sets the value of the contact property.
     * 
     * @param value
     *     allowed object is
     *     {@link ContactType }
     *     
     */
    public void setContact(ContactType value) {
        this.contact = value;
    }

}
