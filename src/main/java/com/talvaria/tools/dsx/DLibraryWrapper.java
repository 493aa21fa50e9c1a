package com.talvaria.tools.dsx;

import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DLibrary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.w3c.dom.NodeList;

/**
 * 		This class is a part of the XML DSX Assembler tool suite. 
 * 		This is the wrapper class for Libraries.
 **/
public class DLibraryWrapper 
{
	/**
	 * Separates routine code from note text in the decoded blob; text holding this sequence splits
	 * at its first occurrence.
	 */
	public static final String SUB_SEP = "~~!~~";
	private DLibrary dLibrary;
	private String subroutineContent;
	private String notes;
	public String getSubroutineContent() {
		return subroutineContent;
	}
	public void setSubroutineContent(String subroutineContent) {
		this.subroutineContent = subroutineContent;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public DLibrary getDLibrary() {
		return dLibrary;
	}
	public void setDLibrary(DLibrary library) {
		dLibrary = library;
	}
	
	/**
	 * to create an object of this wrapper class return a DLibraryWrapper object
	 * @param objSubroutine
	 * @return DLibraryWrapper
	 * @throws Exception
	 */
	public static DLibraryWrapper getDLibraryWrapper(DKeyed objSubroutine) throws Exception
	{
		/************
		 * FORMAT
		 * routine_code + SUB_SEP + note_text
		 */
		String subroutine = null;
		String notes = null;
		DLibrary dLib = (DLibrary)objSubroutine;
		byte[] blobData = dLib.getBlobData();
		
		DLibraryWrapper dLibWrapper = new DLibraryWrapper();
		dLibWrapper.setDLibrary(dLib);
		
		if (blobData != null)
		{	
			// The streams are closed also when a read fails.
			try (DataInputStream dis = new DataInputStream(new BufferedInputStream(
					new GZIPInputStream(new ByteArrayInputStream(blobData)))))
			{
				// The blob is gzip data holding a 4-byte length followed by that many UTF-8 bytes.
				int len = dis.readInt();
				byte[] bytes = new byte[len];
				// A single read may return fewer bytes than len, leaving the tail zero-filled.
				dis.read(bytes, 0, len) ;
				String routineAndNotes = new String(bytes, "UTF-8");
				int index = routineAndNotes.indexOf(DLibraryWrapper.SUB_SEP);
				// Without a separator the whole text is routine code and notes become empty.
				if(index >= 0)
				{
					subroutine = routineAndNotes.substring(0, index);
					notes = routineAndNotes.substring(index + DLibraryWrapper.SUB_SEP.length());
				}
				else 
				{
					subroutine = routineAndNotes;
					notes = "";
				}
				
				//replace blob data that has subroutine and notes in it
				//with null
				dLib.setBlobData(null);
				//set the wrapper data now
				dLibWrapper.setSubroutineContent(subroutine);
				dLibWrapper.setNotes(notes);
			} 
			catch (Exception ex)
			{
				throw ex;
			}
		}
		// A null blob returns a wrapper with the DLibrary alone, without routine and notes.
		return dLibWrapper;
	}
	
	
	/**
	 * convert the dLibraryWrapper to JDOM element
	 * @param doc
	 * @return Element
	 * @throws Exception
	 */
	public static Element toDSXJDomElement(Document doc) throws Exception
	{
		Element dLibraryRootElement = null;
		try
		{
			org.w3c.dom.Document w3cDoc = XML_Handler.jdom_2_w3c(doc);
			org.w3c.dom.Element w3cDocElement = w3cDoc.getDocumentElement();
			
			//get the DLibrary, notes, subroutine-content elements
			NodeList nodeList_DLibrary = w3cDocElement.getElementsByTagName("DLibrary");
			NodeList nodeList_notes = w3cDocElement.getElementsByTagName("notes");
			NodeList nodeList_subroutine_content = w3cDocElement.getElementsByTagName("subroutine-content");
			
			//unmarshal DLibrary obj
			DLibrary objDLibrary = (DLibrary)XML_Handler.doUnmarshal(DLibrary.class, nodeList_DLibrary.item(0));
			
			//subroutine-content
			String subroutine_content = "";
			try
			{
				// A missing element or empty text leaves the default empty string.
				subroutine_content = nodeList_subroutine_content.item(0).getFirstChild().getNodeValue();
			}
			catch (Exception e){}
			//notes
			String strNotes = "";
			try
			{
				strNotes = nodeList_notes.item(0).getFirstChild().getNodeValue();
			}
			catch (Exception e){}
			
			// convert subroutine and notes to blob data
			//create the blob data by combining subroutine-content and notes
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream zos = new GZIPOutputStream(baos);
			BufferedOutputStream bos = new BufferedOutputStream(zos);
			DataOutputStream dos = new DataOutputStream(bos);
			// Rebuilds the format read by getDLibraryWrapper: for example "x" and "n" give
			// "x~~!~~n", with the byte length written before it.
			String subAndNotes = subroutine_content+SUB_SEP+strNotes;
			byte[] bytes = subAndNotes.getBytes("UTF-8");
			dos.writeInt(bytes.length);
			dos.write(bytes);
			dos.flush();
			// Closing finishes the gzip trailer, so baos is complete only after this call.
			dos.close();
			
			
			//create a jdom element for blob data using the byteClassObj
			byteClass byteClassObj = new byteClass();
			byteClassObj.setBlobData(baos.toByteArray());
			// byteClass is marshalled only to get a blob-data element in the usual blob encoding.
			Document jdomDoc = XML_Handler.marshalObject(byteClassObj);
			//get the blob-data element under the root
			Element blobDataElement = jdomDoc.getRootElement().getChild("blob-data");
			//detach it from the root
			blobDataElement = (Element)blobDataElement.detach();
			
			//create JDOM element for DLibrary
			Document dLibraryDoc = XML_Handler.marshalObject(objDLibrary);
			
			//detach the root element
			dLibraryRootElement = dLibraryDoc.detachRootElement();			
			//remove notes and subroutine-content elements
			dLibraryRootElement.removeChild("notes");
			// These wrapper-only children are removed so the result has the plain DLibrary shape
			// plus blob-data.
			dLibraryRootElement.removeChild("subroutine-content");
			//add blob data to it, unless the wrapper has neither routine nor notes: then the
			//library had no blob data
			if (nodeList_subroutine_content.getLength() > 0 || nodeList_notes.getLength() > 0)
				dLibraryRootElement.addContent(blobDataElement);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		return dLibraryRootElement;
	}	
}
