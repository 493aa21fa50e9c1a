package com.talvaria.tools.dsx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLContext;
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMSource;

/**
 * 		This class is a part of the XML DSX Assembler tool suite.
 * 		Loads and saves JDOM and W3C documents, and turns data objects into XML and back with
 * 		Castor's default introspection (no mapping file). Castor always works on a W3C DOM here.
 **/
public class XML_Handler
{
	private static final XMLContext context = new XMLContext();

	/**
	 * load an XML file into a JDOM document
	 * @param path absolute path of the XML file
	 * @return Document
	 * @throws Exception
	 */
	public static Document loadJDOMDoc(String path) throws Exception
	{
		return new SAXBuilder().build(new File(path));
	}

	/**
	 * save a JDOM document, pretty printed, in the given encoding; text other than white space
	 * between elements is written as it is
	 * @param path absolute path of the XML file
	 * @param doc
	 * @param encoding e.g. "UTF-8"
	 * @throws Exception
	 */
	public static void saveJDOMDoc(String path, Document doc, String encoding) throws Exception
	{
		Format format = Format.getPrettyFormat();
		format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
		format.setEncoding(encoding);
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path), encoding);
		try
		{
			new XMLOutputter(format).output(doc, writer);
		}
		finally
		{
			writer.close();
		}
	}

	/**
	 * load an XML file into a W3C document
	 * @param path absolute path of the XML file
	 * @return org.w3c.dom.Document
	 * @throws Exception
	 */
	public static org.w3c.dom.Document loadW3CDoc(String path) throws Exception
	{
		return newDocumentBuilder().parse(new File(path));
	}

	/**
	 * save a W3C document as UTF-8
	 * @param path absolute path of the XML file
	 * @param doc
	 * @param indent pretty print, as saveJDOMDoc does (every caller passes true)
	 * @throws Exception
	 */
	public static void saveW3CDoc(String path, org.w3c.dom.Document doc, boolean indent) throws Exception
	{
		saveJDOMDoc(path, new DOMBuilder().build(doc), "UTF-8");
	}

	/**
	 * convert a JDOM document to a W3C document
	 * @param jdomDoc
	 * @return org.w3c.dom.Document
	 * @throws Exception
	 */
	public static org.w3c.dom.Document jdom_2_w3c(Document jdomDoc) throws Exception
	{
		// JDOM's DOMOutputter reaches into JDK internals by reflection, which Java 17 refuses;
		// an identity transform builds the W3C document instead.
		DOMResult result = new DOMResult();
		TransformerFactory.newInstance().newTransformer().transform(new JDOMSource(jdomDoc), result);
		return (org.w3c.dom.Document)result.getNode();
	}

	/**
	 * unmarshal an object of the given class from a W3C node (a document or an element)
	 * @param cls class of the root object
	 * @param node
	 * @return Object
	 * @throws Exception
	 */
	public static Object doUnmarshal(Class cls, org.w3c.dom.Node node) throws Exception
	{
		Unmarshaller unmarshaller = context.createUnmarshaller();
		unmarshaller.setClass(cls);
		unmarshaller.setValidation(false);
		unmarshaller.setWhitespacePreserve(true);
		return unmarshaller.unmarshal(node);
	}

	/**
	 * marshal an object into a JDOM document
	 * @param obj
	 * @return Document
	 * @throws Exception
	 */
	public static Document marshalObject(Object obj) throws Exception
	{
		org.w3c.dom.Document w3cDoc = newDocumentBuilder().newDocument();
		Marshaller marshaller = context.createMarshaller();
		marshaller.setValidation(false);
		marshaller.setNode(w3cDoc);
		marshaller.marshal(obj);
		// Castor builds DOM level 1 nodes (xsi:type is a plain attribute name); an identity
		// transform gives namespace aware nodes, so that JDOM keeps the xsi prefix.
		DOMResult result = new DOMResult();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(w3cDoc), result);
		return new DOMBuilder().build((org.w3c.dom.Document)result.getNode());
	}

	/**
	 * marshal an object and write it, pretty printed, to a UTF-8 XML file
	 * @param obj
	 * @param path absolute path of the XML file
	 * @throws Exception
	 */
	public static void writeObjectToXMLFile(Object obj, String path) throws Exception
	{
		saveJDOMDoc(path, marshalObject(obj), "UTF-8");
	}

	private static DocumentBuilder newDocumentBuilder() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}
}
