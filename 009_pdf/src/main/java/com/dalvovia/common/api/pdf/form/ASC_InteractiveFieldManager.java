/*
 * Groups the fields of a PDF form by page and by kind, wrapping each one in an
 * ASC_InteractiveField subclass built from the shared PdfReader and the field's AcroFields.Item.
 * getInteractiveFields walks every field name, reads the field's first page and its type, and
 * files wrappers for text, check box, radio, combo and list fields into one list per page while
 * counting each kind. filterWidgets sorts the field names into one key list per type. The
 * getTextFields, getCheckBoxes and sibling getters only build wrappers from those key lists, so
 * they return empty arrays until filterWidgets has run.
 */
package com.dalvovia.common.api.pdf.form;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ASC_InteractiveFieldManager 
{
	private AcroFields m_objAcroFields = null;
	private ASC_InteractiveField []	m_objInteractiveFields = null;
	/**
	 * Field names per type, filled only by filterWidgets; each call to it appends again, so
	 * calling it twice lists every name twice.
	 */
	private ArrayList m_listKeysComboBoxes = new ArrayList();
	private ArrayList m_listKeysTextFields = new ArrayList();
	private ArrayList m_listKeysLists = new ArrayList();
	private ArrayList m_listKeysRadioBoxes = new ArrayList();
	private ArrayList m_listKeysPushButtons = new ArrayList();
	private ArrayList m_listKeysSigs = new ArrayList();
	private ArrayList m_listKeysCheckBoxes = new ArrayList();	
	private PdfReader m_objPdfReader = null;
	/**
	 * Indexed by page number minus one. An entry stays null for a page with no field item, and is
	 * an empty list for a page whose only fields are kinds that get no wrapper, such as push
	 * buttons.
	 */
	private ArrayList m_listPageWise [];	
	private int m_iNumberOfPages;
	/**
	 * These counters are never reset, so a second call to getInteractiveFields adds to the totals
	 * of the first.
	 */
	private int m_iNumberOfTextPageWise = 0;
	private int m_iNumberOfCheckPageWise = 0;
	private int m_iNumberOfRadioPageWise = 0;
	private int m_iNumberOfComboPageWise = 0;
	private int m_iNumberOfSignaturePageWise = 0;
	private int m_iNumberOfListPageWise = 0;
	/**
	 * Filled on the first call to getInteractiveFields and reused after that, so fields the form
	 * gains later are not seen.
	 */
	private String m_strFieldsName [];
	/**
	 * Incremented once per wrapper added to a page list, not once per page, so three text fields
	 * on one page raise it by 3.
	 */
	public int m_iNumberofPagesWithWidgets = 0;
	
	public ASC_InteractiveFieldManager(
			PdfReader a_objPdfReader,
			AcroFields a_objAcroFields) 
	{
		m_objPdfReader = a_objPdfReader;
		m_objAcroFields = a_objAcroFields;		
		
	}
	
	public int getNoOfTextFieldsPageWise()
	{
		return m_iNumberOfTextPageWise;
	}
	
	public int getNoOfCheckFieldsPageWise()
	{
		return m_iNumberOfCheckPageWise;
	}
	
	public int getNoOfSignatureFieldsPageWise()
	{
		return m_iNumberOfSignaturePageWise;
	}
	
	public int getNoOfRadioFieldsPageWise()
	{
		return m_iNumberOfRadioPageWise;
	}
	
	public int getNoOfComboFieldsPageWise()
	{
		return m_iNumberOfComboPageWise;
	}
	
	public int getNoOfListFieldsPageWise()
	{
		return m_iNumberOfListPageWise;
	}
	
	public ArrayList [] getInteractiveFields()
	{
		ASC_InteractiveField obj_InteractiveField = null;
		
		if (m_strFieldsName == null)
			m_strFieldsName = this.getAllFieldNames();

		m_iNumberOfPages = m_objPdfReader.getNumberOfPages();
		
		// A fresh array is built on every call, so arrays returned earlier are left as they were.
		m_listPageWise = new ArrayList[m_iNumberOfPages];
		for (int i = 0 ; i<m_strFieldsName.length ; i++)
		{
			AcroFields.Item obj_item = m_objAcroFields.getFieldItem(m_strFieldsName[i]);
			ArrayList aList = null;
			
			// Names without an item are skipped and add no entry to any page.
			if (obj_item != null){
			aList  =  obj_item.page;
			
			// Only the first entry of the item's page list is used, and page numbers start at 1,
			// so a field with widgets on pages 2 and 5 is filed at index 1.
			int i_pageNum = Integer.parseInt(aList.get(0).toString());

			int i_ft = m_objAcroFields.getFieldType(m_strFieldsName[i]);

			
			switch (i_ft) {
			case AcroFields.FIELD_TYPE_CHECKBOX:
				obj_InteractiveField = new ASC_CheckBoxInteractive(
						m_strFieldsName[i], m_objPdfReader,obj_item);
				m_iNumberOfCheckPageWise++;				
				break;
				
			case AcroFields.FIELD_TYPE_COMBO:
				obj_InteractiveField = new ASC_ComboBoxInteractive(
						m_strFieldsName[i], m_objPdfReader,obj_item);
				m_iNumberOfComboPageWise++;								
				break;
				
			case AcroFields.FIELD_TYPE_LIST:
				obj_InteractiveField = new ASC_ListInteractive(
						m_strFieldsName[i], m_objPdfReader,obj_item);
				m_iNumberOfListPageWise++;				
				break;
				
			case AcroFields.FIELD_TYPE_NONE:
				// UNKNOWN
				System.out.println(" *** Key [" + m_strFieldsName[i]
						+ "] is " + "NONE" + " *** ");
				break;
				
			// Push buttons and signatures get no wrapper, but the page list below is still created
			// for their page.
			case AcroFields.FIELD_TYPE_PUSHBUTTON:
				// NO NEED OF THIS
				break;

			case AcroFields.FIELD_TYPE_RADIOBUTTON:
				obj_InteractiveField = new ASC_RadioButtonInteractive(
						m_strFieldsName[i], m_objPdfReader,obj_item);
				m_iNumberOfRadioPageWise++;								
				break;

			case AcroFields.FIELD_TYPE_SIGNATURE:
				// NO NEED OF THIS
				break;
			
			case AcroFields.FIELD_TYPE_TEXT:
				obj_InteractiveField = new ASC_TextFieldInteractive(
						m_strFieldsName[i], m_objPdfReader,obj_item);
				m_iNumberOfTextPageWise++;
				break;
				
			default:
				System.out.println(" *** Key [" + m_strFieldsName[i]
						+ "] is " + "nothing" + " *** ");
			}
			
			// The page list is created before the null check, so a page holding only skipped kinds
			// ends up with an empty list rather than null.
			if (m_listPageWise[i_pageNum-1] == null)
				m_listPageWise[i_pageNum-1] = new ArrayList();
			
			// The wrapper variable lives outside the loop and is cleared after use; without that,
			// a following push button or unknown field would add the previous wrapper a second
			// time.
			if (obj_InteractiveField != null)
				{
					m_listPageWise[i_pageNum-1].add(obj_InteractiveField);
					m_iNumberofPagesWithWidgets++;
					obj_InteractiveField = null;
				}
			}
		}
		return m_listPageWise;
	}

	/**
	 * Each call builds new wrappers and looks every item up again by name, so results of separate
	 * calls are distinct objects.
	 */
	public ASC_InteractiveField [] getRadioButtons()
	{
		ASC_InteractiveField [] objInteractiveFields = new ASC_InteractiveField [m_listKeysRadioBoxes.size()];
		
		for (int i = 0; i< m_listKeysRadioBoxes.size();i++)
			objInteractiveFields [i] = new ASC_RadioButtonInteractive((String )m_listKeysRadioBoxes.get(i),m_objPdfReader,m_objAcroFields.getFieldItem((String )m_listKeysRadioBoxes.get(i)));
		
		return objInteractiveFields;
	}
	
	public ASC_InteractiveField [] getTextFields()
	{
		ASC_InteractiveField [] objInteractiveFields = new ASC_InteractiveField [m_listKeysTextFields.size()];
		
		for (int i = 0; i< m_listKeysTextFields.size();i++)
			objInteractiveFields [i] = new ASC_TextFieldInteractive((String )m_listKeysTextFields.get(i),m_objPdfReader,m_objAcroFields.getFieldItem((String )m_listKeysTextFields.get(i)));
		
		return objInteractiveFields;
	}
	
	public ASC_InteractiveField [] getListBoxes()
	{
		ASC_InteractiveField [] objInteractiveFields = new ASC_InteractiveField [m_listKeysLists.size()];
		
		for (int i = 0; i< m_listKeysLists.size();i++)
			objInteractiveFields [i] = new ASC_ListInteractive((String )m_listKeysLists.get(i),m_objPdfReader,m_objAcroFields.getFieldItem((String )m_listKeysLists.get(i)));
		
		return objInteractiveFields;
	}
	
	public ASC_InteractiveField [] getComboBoxes()
	{
		ASC_InteractiveField [] objInteractiveFields = new ASC_InteractiveField [m_listKeysComboBoxes.size()];
		
		for (int i = 0; i< m_listKeysComboBoxes.size();i++)
			objInteractiveFields [i] = new ASC_ComboBoxInteractive((String )m_listKeysComboBoxes.get(i),m_objPdfReader,m_objAcroFields.getFieldItem((String )m_listKeysComboBoxes.get(i)));
		
		return objInteractiveFields;
	}
	
	public ASC_InteractiveField [] getCheckBoxes()
	{
		ASC_InteractiveField [] objInteractiveFields = new ASC_InteractiveField [m_listKeysCheckBoxes.size()];
		
		for (int i = 0; i< m_listKeysCheckBoxes.size();i++)
			objInteractiveFields [i] = new ASC_CheckBoxInteractive((String )m_listKeysCheckBoxes.get(i),m_objPdfReader,m_objAcroFields.getFieldItem((String )m_listKeysCheckBoxes.get(i)));
		
		return objInteractiveFields;
	}
	
	/**
	 * Copies the AcroFields key set into an array in HashMap iteration order, which need not match
	 * the order of fields in the document.
	 */
	public String [] getAllFieldNames()
	{
		// GETTING THE HASHMAP
		HashMap obj_HashMap = m_objAcroFields.getFields();
		
		// SETTING THE KEY WE NEED INTO AN SET.  
		Set obj_Set = obj_HashMap.keySet();
		
		// DECLARING THE STRING ARRAY TO HOLD ALL THE KEYS.
		String [] obj_strFieldsName	= new String[obj_Set.size()];
		
		// DECLARING AN ITERATOR TO ITERATE THE SET ELEMENTS.
		Iterator obj_HasMapIterator = obj_Set.iterator();
		
		// i IS THE NEXT FREE INDEX IN THE STRING ARRAY.
		int i = 0;
		
		// KEEP LOOPING UNTIL THE LAST ELEMENT IS REACHED.
		while (obj_HasMapIterator.hasNext()) {			
			
			// GETTING THE CURRENT HASMAP (KEY) ELEMENT.
			String obj_Key = obj_HasMapIterator.next().toString();
			
			// PUTTING THE CURRENT ELEMENT INTO THE STRING ARRAY.
			obj_strFieldsName[i] = obj_Key;
			i++;
		}
		
		return obj_strFieldsName;
	}
	
	/**
	 * This method takes the Hashmap, gets all the keys and checks their type,
	 * then adds each key to the list that matches its type.
	 */
	public void filterWidgets() {

		// With no AcroFields the key lists stay empty, and the type getters then return
		// zero-length arrays.
		if (m_objAcroFields == null)
			return;
		
		HashMap obj_HashMap = m_objAcroFields.getFields();
		Set obj_Set = obj_HashMap.keySet();
		
		// DECLARING AN ITERATOR TO ITERATE THE SET ELEMENTS.
		Iterator obj_HasMapIterator = obj_Set.iterator();

		while (obj_HasMapIterator.hasNext()) {

			// GETTING THE CURRENT HASMAP (KEY) ELEMENT.
			String obj_Key = obj_HasMapIterator.next().toString();
		
			// GETTING THE TYPE OF THE CURRENT KEY
			int i_ft = m_objAcroFields.getFieldType(obj_Key);
			
			switch (i_ft) {
			case AcroFields.FIELD_TYPE_CHECKBOX:
				m_listKeysCheckBoxes.add(obj_Key);
				break;
				
			case AcroFields.FIELD_TYPE_COMBO:
				m_listKeysComboBoxes.add(obj_Key);
				break;
				
			case AcroFields.FIELD_TYPE_LIST:
				m_listKeysLists.add(obj_Key);
				break;
				
			// Names of this type are put into no list.
			case AcroFields.FIELD_TYPE_NONE:
				// UNKNOWN
				break;
				
			case AcroFields.FIELD_TYPE_PUSHBUTTON:
				m_listKeysPushButtons.add(obj_Key);
				break;

			case AcroFields.FIELD_TYPE_RADIOBUTTON:
				m_listKeysRadioBoxes.add(obj_Key);
				break;

			case AcroFields.FIELD_TYPE_SIGNATURE:
				m_listKeysSigs.add(obj_Key);
				break;
				
			case AcroFields.FIELD_TYPE_TEXT:
				m_listKeysTextFields.add(obj_Key);
				break;
			}
		}		
	}
}
