/*
 * Tests reading an interactive form back through the field classes and building viewer widgets
 * from the results. Each case makes a PDF, sets a field with ASC_FormFieldSetter, parses the
 * output again with PdfReader, and then reads the fields through ASC_InteractiveFieldManager or by
 * name with the single-field classes. It also checks the changed-value flag of freshly built Swing
 * widgets.
 */
package com.dalvovia.common.api.pdf.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvovia.common.api.pdf.ASC_FormFieldSetter;
import com.dalvovia.common.api.pdf.PdfTestSupport;
import com.dalvovia.common.api.pdf.form.validation.ASC_FormValidation;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;
import com.lowagie.text.pdf.TextField;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class ASC_InteractiveFieldManagerTest {

    @Test
    public void setsAFieldReadsFieldsAndFormatsAndBuildsWidgets() throws Exception {
        // The form is rewritten with the name field set and then parsed again, so the manager sees
        // the stored value rather than the blank form.
        ASC_FormFieldSetter setter = new ASC_FormFieldSetter(PdfTestSupport.formPdf());
        setter.setFieldName("name");
        setter.setFieldValue("Alice");
        PdfReader reader = new PdfReader(setter.getDocument());

        ASC_InteractiveFieldManager manager = new ASC_InteractiveFieldManager(reader, reader.getAcroFields());
        // The getters are read after filterWidgets, which is the call order this test relies on.
        manager.filterWidgets();
        Map<String, ASC_InteractiveField> texts = new HashMap<String, ASC_InteractiveField>();
        for (ASC_InteractiveField field : manager.getTextFields())
            texts.put(field.getFieldName(), field);
        assertEquals("Alice", texts.get("name").getSelectedValue());
        // The amount format comes from the AFNumber_Format script that formPdf attaches: the map
        // holds the type under FORMAT_TYPE and a string array under MASK, whose first element is
        // the pattern.
        HashMap format = ((ASC_TextFieldInteractive) texts.get("amount")).getFormatType();
        assertEquals(ASC_FormValidation.NUMBER, format.get(ASC_FormValidation.FORMAT_TYPE));
        assertEquals("###,###.##", ((String[]) format.get(ASC_FormValidation.MASK))[0]);
        // An unchecked box reads "Off", the PDF off state.
        assertEquals("Off", manager.getCheckBoxes()[0].getSelectedValue());
        // The first collection from getInteractiveFields holds three fields, while formPdf makes
        // four fields, the signature field sig1 being the fourth.
        assertEquals(3, manager.getInteractiveFields()[0].size());

        // a viewer's Swing widgets, made from the fields read (headless is enough)
        ASC_SharedData.setRatio(2f);
        // With ratio 2 the name field's left edge of 50 and width of 200 points become 100 and
        // 400.
        Rectangle rect = texts.get("name").getPositionSize();
        ASC_TextField text = new ASC_TextField(texts.get("name").getSelectedValue());
        text.setXPos(rect.getLeft());
        text.setWidth(rect.getWidth());
        assertEquals(100, text.getXPos());
        assertEquals(400, text.getWidth());
        // A widget built with a value reports no change until a different value is set.
        assertFalse(text.isValueChanged());
        text.setValue("Bob");
        assertTrue(text.isValueChanged());
        ASC_CheckBox box = new ASC_CheckBox();
        box.setValue("true");
        assertEquals("true", box.getValue());
    }

    @Test
    public void readsFieldsByNameOnlyWithUnicodeValuesAndAnyOnState() throws Exception {
        // A second form is built by hand: a text field, a combo box with choices One and Two and
        // index 1 selected, and a checked box whose on state is "On".
        Document doc = new Document();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfWriter writer = PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph("Form"));
        writer.addAnnotation(new TextField(writer, new Rectangle(50, 700, 250, 720), "name").getTextField());
        TextField combo = new TextField(writer, new Rectangle(50, 650, 250, 670), "combo");
        combo.setChoices(new String[] {"One", "Two"});
        combo.setChoiceSelection(1);
        writer.addAnnotation(combo.getComboField());
        // The on state here is "On", not the "Yes" that formPdf uses, so reading the box must work
        // with whatever name the on state has.
        RadioCheckField box = new RadioCheckField(writer, new Rectangle(50, 600, 70, 620), "agree", "On");
        box.setChecked(true);
        writer.addAnnotation(box.getCheckField());
        doc.close();
        ASC_FormFieldSetter setter = new ASC_FormFieldSetter(out.toByteArray());
        setter.setFieldName("name");
        // Characters outside Latin-1 check that the value is stored and read back as Unicode, not
        // as single-byte text.
        setter.setFieldValue("\u041f\u0440\u0438\u0432\u0435\u0442");
        PdfReader reader = new PdfReader(setter.getDocument());

        // Each field class is built from a field name and the reader alone, with no manager;
        // selection index 1 of the combo gives "Two".
        assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442", new ASC_TextFieldInteractive("name", reader).getSelectedValue());
        assertEquals("Two", new ASC_ComboBoxInteractive("combo", reader).getSelectedValue());
        assertEquals("On", new ASC_CheckBoxInteractive("agree", reader).getSelectedValue());
    }

    @Test
    public void widgetsWithoutTextOrSelectionReportNoChange() {
        // Widgets made with no text or selection report no change.
        assertFalse(new ASC_TextField().isValueChanged());
        assertFalse(new ASC_TextArea().isValueChanged());
        assertFalse(new ASC_ComboBox(new Object[] {"a", "b"}, new Vector()).isValueChanged());
        assertFalse(new ASC_List(new Object[] {"a", "b"}).isValueChanged());
    }
}
