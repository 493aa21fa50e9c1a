package com.talvaria.tools.dsx;

import com.datasweep.plantops.common.dataobjects.DForm;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.talvaria.eventmanager.sheet.EventSheet;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 		This class is a part of the XML DSX Assembler tool suite. 
 * 		This is the wrapper class for DForms which has EventSheets data inside forms table blobs.
 **/
public class DEventSheetWrapper 
{
	private DForm dform;
	private EventSheet eventSheet;
	public DForm getDform() {
		return dform;
	}
	public void setDform(DForm dform) {
		this.dform = dform;
	}
	public EventSheet getEventSheet() {
		return eventSheet;
	}
	public void setEventSheet(EventSheet eventSheet) {
		this.eventSheet = eventSheet;
	}
	
	/**
	 * to create an object of this wrapper class
	 * return a DEventSheetWrapper object with EventSheet object inside
	 * @param objForm
	 * @return DEventSheetWrapper
	 * @throws Exception
	 */
	public static DEventSheetWrapper getEventSheetWrapper(DKeyed objForm) throws Exception
	{
		DEventSheetWrapper eventSheetWrapper = new DEventSheetWrapper();
		try
		{			
			// The object must be a DForm, or the cast throws ClassCastException.
			byte[] blobData = ((DForm)objForm).getBlobData();
			eventSheetWrapper.dform = (DForm)objForm;
	        // When blob data is null the wrapper holds the form without a sheet.
	        if (blobData != null)
	        {
				eventSheetWrapper.eventSheet = EventSheet.fromByteArray(blobData);
				
				/**
				 * set blob data to null because 
				 * eventSheet will hold this data
				 */
				eventSheetWrapper.dform.setBlobData(null);
			}
		}
		catch (Exception any)
		{
			throw any;
		}
		
		return eventSheetWrapper;
	}
	
	/**
	 * convert the dForm (with Event Sheet blob data inside)to JDOM element
	 * @param doc
	 * @return Element
	 * @throws Exception
	 */
	public static Element toDSXJDomElement(Document doc) throws Exception
	{
		Element retElement = null;
		try
		{
			org.w3c.dom.Document w3cDoc = XML_Handler.jdom_2_w3c(doc);
			// The document is expected to hold a wrapper produced by getEventSheetWrapper, with
			// the sheet kept outside the form.
			DEventSheetWrapper eventSheetWrapper = (DEventSheetWrapper)XML_Handler.doUnmarshal(DEventSheetWrapper.class, w3cDoc);
			
			DForm dForm = eventSheetWrapper.dform;
			
			//replace blob data in this with blob data inside EventSheet; a form without a sheet
			//had no blob data
			if (eventSheetWrapper.eventSheet != null)
				dForm.setBlobData(eventSheetWrapper.eventSheet.toByteArray());
			
			//now marshal it to a new JDOM element to be returned
			Document document = XML_Handler.marshalObject(dForm);
			
			// Detaching leaves the root free to be added to another document.
			retElement = document.detachRootElement();
		}
		catch (Exception any)
		{
			throw any;
		}
		
		return retElement;
		
	}
}
