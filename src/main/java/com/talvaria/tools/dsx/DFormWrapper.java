package com.talvaria.tools.dsx;

import com.datasweep.compatibility.ui.CComponent;
import com.datasweep.compatibility.ui.Form;
import com.datasweep.plantops.common.dataobjects.DForm;
import com.datasweep.plantops.common.dataobjects.DKeyed;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 		This class is a part of the XML DSX Assembler tool suite. 
 * 		This is the wrapper class for Forms.
 **/
public class DFormWrapper 
{
	private DForm dform;
	private Form form;
	public Form getForm() {
		return form;
	}
	public void setForm(Form form) {
		this.form = form;
	}
	public DForm getDform() {
		return dform;
	}
	public void setDform(DForm dform) {
		this.dform = dform;
	}
	public static DFormWrapper getDFormWrapper(DKeyed objForm) throws Exception
	{
		DFormWrapper dFormWrapper = new DFormWrapper();
		DForm dform = (DForm)objForm;
		byte[] blobData = dform.getBlobData();
		
		// The blob is cleared only when it decodes to a Form; otherwise it stays on the DForm and
		// form stays null.
		if (blobData != null)
        {
			CComponent ccObj = CComponent.fromByteArray(blobData);
			if(ccObj instanceof com.datasweep.compatibility.ui.Form)
			{
				dFormWrapper.setForm((Form)ccObj);
				dform.setBlobData(null);
			}
		}	
		dFormWrapper.setDform(dform);
		return dFormWrapper;
	}
	
	public static Element toDSXJDomElement(Document jdomDoc) throws Exception
	{
    	try
		{		
    		org.w3c.dom.Document formw3cDoc = XML_Handler.jdom_2_w3c(jdomDoc);
    		DFormWrapper dFormWrapper = (DFormWrapper)XML_Handler.doUnmarshal(DFormWrapper.class, formw3cDoc);
    		DForm dform = dFormWrapper.getDform();
			// A wrapper without a form keeps the blob data of its DForm, if it has any.
			if (dFormWrapper.getForm() != null)
			{
				dform.setBlobData(dFormWrapper.getForm().toByteArray());
			}
			
			Document dFormDoc = XML_Handler.marshalObject(dform);
			Element dFormDocElement = dFormDoc.getRootElement();
			// Cloning gives an element with no parent, ready to be added elsewhere.
			return (Element)dFormDocElement.clone();
    		
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
	
}
