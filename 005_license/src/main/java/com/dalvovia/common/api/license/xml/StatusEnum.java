/*
 * Defines the two status values of the license XML type, mapping each constant to and from its XML
 * text by constant name.
 */
package com.dalvovia.common.api.license.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "StatusEnum", namespace = "http://www.dalvovia.com/license/")
@XmlEnum
public enum StatusEnum {

    ENABLE,
    DISABLE;

    public String value() {
        return name();
    }

    /**
     * Matching is exact and case-sensitive, so "enable" throws IllegalArgumentException; null
     * throws NullPointerException.
     */
    public static StatusEnum fromValue(String v) {
        return valueOf(v);
    }

}
