/*
 * Builds an ASC_SignatureAppearanceSettingVO from signature appearance XML, all within the
 * constructor. The getter then returns that one object. The helpers child, toFloat and text
 * tolerate missing elements, so an absent optional element gives 0, null or no sub-object instead
 * of an error. Only a wrong root element, a missing signature appearance element, unparsable XML
 * or a non-numeric value makes the constructor throw. child matches descendants at any depth, not
 * only direct children.
 */
package com.dalvovia.common.api.pdf;

import com.dalvovia.common.api.pdf.constants.ASC_Constants;
import com.dalvovia.common.api.pdf.vo.ASC_SigAppearanceBorderVO;
import com.dalvovia.common.api.pdf.vo.ASC_SigAppearanceFieldVO;
import com.dalvovia.common.api.pdf.vo.ASC_SigAppearanceFontVO;
import com.dalvovia.common.api.pdf.vo.ASC_SignatureAppearanceSettingVO;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a signature appearance XML (see default_sig_appearance.xml in the part's resources) into
 * an ASC_SignatureAppearanceSettingVO. Fields are keyed by their name (SIGNED_BY, SIGNING_REASON,
 * SIGNING_LOCATION, CONTACT_INFO, SIGNING_DATE, COMPANY_LOGO, HAND_SIGNATURE). Sizes and positions
 * are in points, from the top left of the appearance box.
 */
public class ASC_PdfSignatureAppearance {

    /**
     * Set once by the constructor and never replaced.
     */
    private ASC_SignatureAppearanceSettingVO m_objSigAppearanceSetting;

    /**
     * @param a_byteArrXml signature appearance XML.
     * @throws Exception if the XML can not be read.
     */
    public ASC_PdfSignatureAppearance(byte[] a_byteArrXml) throws Exception {
        DocumentBuilderFactory obj_factory = DocumentBuilderFactory.newInstance();
        // With this feature, a DOCTYPE anywhere in the input makes parse() throw, so no DTD or
        // entity declaration is ever processed.
        obj_factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element obj_root = obj_factory.newDocumentBuilder().parse(new ByteArrayInputStream(a_byteArrXml)).getDocumentElement();
        // The child is looked up before the check so that a wrong root and a missing element both
        // lead to the same exception.
        Element obj_sigApp = child(obj_root, ASC_Constants.SIGNATURE_APPERANCE);
        if (!ASC_Constants.SIGNATURE_APPEARANCE_SETTINGS.equals(obj_root.getNodeName()) || obj_sigApp == null) {
            throw new Exception("Not a signature appearance XML");
        }

        m_objSigAppearanceSetting = new ASC_SignatureAppearanceSettingVO();
        m_objSigAppearanceSetting.setName(obj_sigApp.getAttribute(ASC_Constants.NAME));
        Element obj_preview = child(obj_sigApp, ASC_Constants.PREVIEW);
        // A missing preview element leaves width and height at 0.
        m_objSigAppearanceSetting.setWidth(toFloat(obj_preview, ASC_Constants.WIDTH));
        m_objSigAppearanceSetting.setHeight(toFloat(obj_preview, ASC_Constants.HEIGHT));
        Element obj_border = child(obj_sigApp, ASC_Constants.BORDER);
        if (obj_border != null) {
            // The border is on unless the attribute reads "false" in any case, so an absent
            // attribute turns it on. The field flags below work the other way and need "true".
            m_objSigAppearanceSetting.setSigAppearanceBorder(!"false".equalsIgnoreCase(obj_border.getAttribute(ASC_Constants.SIGNATURE_APPEARANCE_BORDER)));
            Element obj_color = child(obj_border, ASC_Constants.COLOR);
            // The (int) cast truncates, so "12.9" becomes 12. A missing color element gives 0, 0,
            // 0.
            m_objSigAppearanceSetting.setR((int) toFloat(obj_color, ASC_Constants.R));
            m_objSigAppearanceSetting.setG((int) toFloat(obj_color, ASC_Constants.G));
            m_objSigAppearanceSetting.setB((int) toFloat(obj_color, ASC_Constants.B));
        }

        // Keyed by field name. getAttribute returns "" rather than null for a missing name, so the
        // Hashtable put never receives a null key.
        Hashtable<String, ASC_SigAppearanceFieldVO> ht_fields = new Hashtable<String, ASC_SigAppearanceFieldVO>();
        Element obj_fields = child(obj_sigApp, ASC_Constants.FIELDS);
        NodeList obj_fieldList = obj_fields == null ? null : obj_fields.getElementsByTagName(ASC_Constants.FIELD);
        // A missing fields element leaves the list null, so the loop does not run and an empty
        // table is stored.
        for (int i = 0; obj_fieldList != null && i < obj_fieldList.getLength(); i++) {
            Element obj_field = (Element) obj_fieldList.item(i);
            ASC_SigAppearanceFieldVO obj_fieldVO = new ASC_SigAppearanceFieldVO();
            obj_fieldVO.setName(obj_field.getAttribute(ASC_Constants.NAME));
            // Only "true" in any case turns the label on, so an absent attribute means no label.
            obj_fieldVO.setShowLabel("true".equalsIgnoreCase(obj_field.getAttribute(ASC_Constants.SHOW_LABEL)));
            // A missing label name is stored as "", not null.
            obj_fieldVO.setLabelName(obj_field.getAttribute(ASC_Constants.LABEL_NAME));
            obj_fieldVO.setShowBorder("true".equalsIgnoreCase(obj_field.getAttribute(ASC_Constants.FIELD_BORDER)));
            Element obj_position = child(obj_field, ASC_Constants.POSITION);
            obj_fieldVO.setX(toFloat(obj_position, ASC_Constants.X));
            obj_fieldVO.setY(toFloat(obj_position, ASC_Constants.Y));
            obj_fieldVO.setWidth(toFloat(obj_position, ASC_Constants.WIDTH));
            obj_fieldVO.setHeight(toFloat(obj_position, ASC_Constants.HEIGHT));
            // A missing value element gives null, while an empty one gives "".
            obj_fieldVO.setValue(text(child(obj_field, ASC_Constants.VALUE)));
            obj_fieldVO.setImageName(text(child(obj_field, ASC_Constants.IMAGE_NAME)));

            // The font is optional, and a field without one keeps no font object.
            Element obj_font = child(obj_field, ASC_Constants.FONT);
            if (obj_font != null) {
                ASC_SigAppearanceFontVO obj_fontVO = new ASC_SigAppearanceFontVO();
                obj_fontVO.setFontName(obj_font.getAttribute(ASC_Constants.NAME));
                obj_fontVO.setFontSize((int) toFloat(obj_font, ASC_Constants.FONT_SIZE));
                Element obj_color = child(obj_font, ASC_Constants.COLOR);
                obj_fontVO.setR((int) toFloat(obj_color, ASC_Constants.R));
                obj_fontVO.setG((int) toFloat(obj_color, ASC_Constants.G));
                obj_fontVO.setB((int) toFloat(obj_color, ASC_Constants.B));
                obj_fieldVO.setSigAppearanceFont(obj_fontVO);
            }
            // The border position is optional in the same way as the font.
            Element obj_borderPos = child(obj_field, ASC_Constants.BORDER_POSITION);
            if (obj_borderPos != null) {
                ASC_SigAppearanceBorderVO obj_borderVO = new ASC_SigAppearanceBorderVO();
                obj_borderVO.setX(toFloat(obj_borderPos, ASC_Constants.X));
                obj_borderVO.setY(toFloat(obj_borderPos, ASC_Constants.Y));
                obj_borderVO.setWidth(toFloat(obj_borderPos, ASC_Constants.WIDTH));
                obj_borderVO.setHeight(toFloat(obj_borderPos, ASC_Constants.HEIGHT));
                Element obj_color = child(obj_borderPos, ASC_Constants.COLOR);
                obj_borderVO.setR((int) toFloat(obj_color, ASC_Constants.R));
                obj_borderVO.setG((int) toFloat(obj_color, ASC_Constants.G));
                obj_borderVO.setB((int) toFloat(obj_color, ASC_Constants.B));
                obj_fieldVO.setSigAppearanceBorder(obj_borderVO);
            }
            // A second field with the same name replaces the first.
            ht_fields.put(obj_fieldVO.getName(), obj_fieldVO);
        }
        m_objSigAppearanceSetting.setSigAppearanceFields(ht_fields);
    }

    /**
     * @return the settings read from the XML; the same instance on every call.
     */
    public ASC_SignatureAppearanceSettingVO getSignatureAppearanceSetting() {
        return m_objSigAppearanceSetting;
    }

    /**
     * getElementsByTagName searches the whole subtree in document order, so the first element with
     * this name at any depth is returned.
     */
    private static Element child(Element a_objParent, String a_strName) {
        NodeList obj_list = a_objParent.getElementsByTagName(a_strName);
        return obj_list.getLength() > 0 ? (Element) obj_list.item(0) : null;
    }

    // a missing element or attribute gives 0
    private static float toFloat(Element a_objElement, String a_strAttribute) {
        // A missing element, a missing attribute or a blank attribute all give 0. " 12.5 " parses
        // as 12.5, and text that is not a number throws NumberFormatException out of the
        // constructor.
        if (a_objElement == null || a_objElement.getAttribute(a_strAttribute).trim().length() == 0) {
            return 0;
        }
        return Float.parseFloat(a_objElement.getAttribute(a_strAttribute).trim());
    }

    private static String text(Element a_objElement) {
        return a_objElement == null ? null : a_objElement.getTextContent().trim();
    }
}
