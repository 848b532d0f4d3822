package com.dalvovia.common.api.license.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModulesType", namespace = "http://www.dalvovia.com/license/", propOrder = {
    "module"
})
public class ModulesType {

    // Declared required, but an absent list stays null until getModule is called.
    @XmlElement(name = "Module", namespace = "http://www.dalvovia.com/license/", required = true)
    protected List<ModuleType> module;

    /**
     * Gets the value of the module property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the module property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModule().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ModuleType }
     * 
     * 
     */
    public List<ModuleType> getModule() {
        // The list is created lazily, so this method never returns null. Callers add items through
        // the returned live list.
        if (module == null) {
            module = new ArrayList<ModuleType>();
        }
        return this.module;
    }

}
