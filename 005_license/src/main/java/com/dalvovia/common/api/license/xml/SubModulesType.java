package com.dalvovia.common.api.license.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the repeated SubModule elements of a license entry; the list is the only bound field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubModulesType", namespace = "http://www.dalvovia.com/license/", propOrder = {
    "subModule"
})
public class SubModulesType {

    @XmlElement(name = "SubModule", namespace = "http://www.dalvovia.com/license/", required = true)
    protected List<SubModuleType> subModule;

    /**
     * Gets the value of the subModule property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the subModule property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSubModule().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SubModuleType }
     * 
     * 
     */
    public List<SubModuleType> getSubModule() {
        // Creates the list lazily, so this getter never returns null even when no SubModule
        // elements were read; callers add items to the returned live list, since there is no
        // setter.
        if (subModule == null) {
            subModule = new ArrayList<SubModuleType>();
        }
        return this.subModule;
    }

}
