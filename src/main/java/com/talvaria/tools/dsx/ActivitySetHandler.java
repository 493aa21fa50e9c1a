/*
 * Converts the binary blobs held by an activity set's steps into readable XML inside the
 * activity-set file, and converts them back. disassembleActivitySet walks each step of a
 * DActivitySet and decodes its activity blob into exported activity-container XML. It also decodes
 * the input and output mapping blobs into name/data lists, splices all of these into the already
 * written XML in place of their blob-data elements, and saves the file. assembleActivitySet
 * reverses this: it pulls the readable parts out, rebuilds IActivity objects and maps keyed by
 * step name, unmarshals the remaining XML into a DActivitySet, writes the re-encoded bytes into
 * the matching steps and overwrites the same file. Steps are matched by the text of their name
 * element.
 */
package com.talvaria.tools.dsx;

import com.datasweep.plantops.common.dataobjects.DActivitySet;
import com.datasweep.plantops.common.dataobjects.DActivitySetStep;
import com.datasweep.plantops.common.dataobjects.DActivitySetStepBlobData;
import com.talvaria.activity.IActivity;
import com.talvaria.activityset.xml.ActivityContainerExporter;
import com.talvaria.activityset.xml.ActivityContainerImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

public class ActivitySetHandler {

  /**
   * Shared logger used by both directions; every failure here is logged rather than returned.
   */
  public static Logger log = Logger.getLogger("DSXTool");

  /**
   * Precondition: xmlFileAbsPath must already hold the XML of this same activity set, with a
   * "steps" element per step carrying a "name" child. A step whose blob is null is skipped without
   * logging. A step whose blob is empty keeps its raw blob-data.
   */
  @SuppressWarnings({ "unchecked", "unused", "rawtypes", "static-access" })
  public static void disassembleActivitySet(DActivitySet dActivitySet, String xmlFileAbsPath) throws Exception {
    // If active set contains activity container, it will be written as an
    // internal XML field blob and flushed out to a new XML file (ActivitySetName_ActiveSetStepName_ActivityConfigXMLFileName)

    File objXMLFile = new File(xmlFileAbsPath);
    // The document is loaded once, and the three replacement helpers all mutate this in-memory
    // copy. It is written back only after the loop, so nothing reaches disk until every step has
    // been processed.
    Document activitySetJDomDoc = XML_Handler.loadJDOMDoc(xmlFileAbsPath);

    DActivitySetStep[] dActivitySetSteps = dActivitySet.getSteps();
    log.info("ActivitySet " + dActivitySet.getName() + " has " + dActivitySetSteps.length + " steps");

    for (int ss = 0; ss < dActivitySetSteps.length; ss++) {
      DActivitySetStep dActSetStep = dActivitySetSteps[ss];

      DActivitySetStepBlobData activityBlob = dActSetStep.getActivityBlob();
      if (activityBlob != null) {
        byte[] blobData = activityBlob.getBlobData();
        if (blobData != null && blobData.length > 0) {
          log.info("ActivitySet " + dActivitySet.getName() + "/" + dActSetStep.getName() + " " + activityBlob.getName()
              + " blobData " + blobData.length);

          // When the importer returns null, nothing is exported, nothing is logged and the step's
          // activity-blob keeps its original blob-data in the XML.
          IActivity anIActivityObj = ActivityContainerImporter.fromByteArrayToActivity(blobData);
          if (anIActivityObj != null) {
            String activityBlobFileName = dActivitySet.getName() + "_" + dActSetStep.getName() + "_ACTIVITY_"
                + activityBlob.getName() + ".xml";
            File activityBlobFile = new File(objXMLFile.getParentFile(), activityBlobFileName);
            // The file is named ActivitySetName_StepName_ACTIVITY_BlobName.xml next to the
            // activity-set XML, and any existing file with that name is overwritten. The stream
            // is closed also when save throws.
            boolean saved;
            try (FileOutputStream fos = new FileOutputStream(activityBlobFile)) {
              saved = ActivityContainerExporter.save(fos, anIActivityObj);
            }
            // When save reports false, the activity-blob element is left untouched, so that step
            // stays in binary form.
            if (saved) {
              log.info("ActivityContainerExporter.save " + anIActivityObj.getClass().getName() + " to "
                  + activityBlobFile.getAbsolutePath());
              // REPLACE activity-blob XML data with the content of the exported activity XML file
              disassembleActivityBlob(activitySetJDomDoc, activityBlobFile, dActSetStep.getName(),
                  activityBlob.getName());
            } else {
              log.error("ERROR - ActivityContainerExporter.save  " + activityBlobFileName + " FAILED ");
            }
          }
        } else {
          log.info("INFO: activitySet " + dActivitySet.getName() + "/" + dActSetStep.getName() + " "
              + activityBlob.getName() + " has no blob data ");
        }
      }

      DActivitySetStepBlobData inputMappingBlob = dActSetStep.getInputMappingBlob();
      if (inputMappingBlob != null) {
        byte[] blobData = inputMappingBlob.getBlobData();
        if (blobData != null && blobData.length > 0) {
          // The input-mapping-blob has to be obtained as Map anyway
          Map inputMap = ActivityContainerImporter.fromByteArrayToMap(blobData);
          if (inputMap != null) {
            // Builds mappingItems with one mapping per key, holding name = key and data =
            // value.toString(). For example, the map {qty=5} becomes a mapping with name "qty" and
            // data "5". Because values are written as text, assembleMappingItems later rebuilds
            // them as Strings and not as their original types. Element order follows the map's key
            // iteration order.
            Element mappingItemsElement = new Element("mappingItems");
            Set inputMapSet = inputMap.keySet();
            Iterator iter = inputMapSet.iterator();
            while (iter.hasNext()) {
              String configItemName = iter.next().toString();
              Element itemElement = new Element("mapping");
              Element nameElement = new Element("name");
              nameElement.setText(configItemName);
              Element valueElement = new Element("data");
              valueElement.setText(inputMap.get(configItemName).toString());
              itemElement.addContent(nameElement);
              itemElement.addContent(valueElement);
              mappingItemsElement.addContent(itemElement);
            }
            // REPLACE input-mapping-blob XML data with human readable ready
            disassembleInputMappingBlob(activitySetJDomDoc, dActSetStep.getName(), inputMappingBlob.getName(),
                mappingItemsElement);
          }
        } else {
          log.info("INFO: activitySet " + dActivitySet.getName() + "/" + dActSetStep.getName() + " "
              + inputMappingBlob.getName() + " has no blob data ");
        }
      }

      DActivitySetStepBlobData outputMappingBlob = dActSetStep.getOutputMappingBlob();
      if (outputMappingBlob != null) {
        byte[] blobData = outputMappingBlob.getBlobData();
        if (blobData != null && blobData.length > 0) {
          Map outputMap = ActivityContainerImporter.fromByteArrayToMap(blobData);
          // Logs the concrete map class (or null) before it is flattened, since the type is lost
          // once values become text.
          log.info("outputMap " + (outputMap != null ? outputMap.getClass().getName() : null));
          if (outputMap != null) {
            Element mappingItemsElement = new Element("mappingItems");
            Set outputMapSet = outputMap.keySet();
            Iterator iter = outputMapSet.iterator();
            while (iter.hasNext()) {
              String configItemName = iter.next().toString();
              Element itemElement = new Element("mapping");
              Element nameElement = new Element("name");
              nameElement.setText(configItemName);
              Element valueElement = new Element("data");
              valueElement.setText(outputMap.get(configItemName).toString());
              itemElement.addContent(nameElement);
              itemElement.addContent(valueElement);
              mappingItemsElement.addContent(itemElement);
            }
            // REPLACE output-mapping-blob XML data with human readable ready
            disassembleOutputMappingBlob(activitySetJDomDoc, dActSetStep.getName(), outputMappingBlob.getName(),
                mappingItemsElement);
          }
        } else {
          log.info("ActivitySet " + dActivitySet.getName() + "/" + dActSetStep.getName() + " "
              + outputMappingBlob.getName() + " has no blob data ");
        }
      }
    }
    // any substitutions done, save the modified ActivitySet XML file
    XML_Handler.saveJDOMDoc(xmlFileAbsPath, activitySetJDomDoc, "UTF-8");
  }

  /**
   * Finds each steps element whose name equals stepName and whose activity-blob name equals
   * activityBlobName. It replaces that element's blob-data with the root element of the exported
   * file. Every steps element must have a name child, or getValue fails on null.
   * assembleActivitySet later looks for a child named activity-container-export-set, so the
   * exported root is expected to carry that name.
   */
  @SuppressWarnings("unchecked")
  private static void disassembleActivityBlob(Document activitySetJDomDoc, File blobDataFile, String stepName,
      String activityBlobName) throws Exception {
    Element rootElement = activitySetJDomDoc.getRootElement();
    List<Element> stepElements = rootElement.getChildren("steps");
    if (stepElements == null || stepElements.size() == 0) {
      return;
    }

    for (int ss = 0; ss < stepElements.size(); ss++) {
      Element aStepElement = stepElements.get(ss);
      String thisStepName = aStepElement.getChild("name").getValue();

      if (thisStepName.equals(stepName)) {
        // Within this activeStep Element, search for activity-blob as JDOM
        // Element
        Element activityBlobElement = aStepElement.getChild("activity-blob");
        if (activityBlobElement != null) {
          if (activityBlobElement.getChild("name").getValue().equals(activityBlobName)) {
            Element blobDataElement = activityBlobElement.getChild("blob-data");
            if (blobDataElement != null) {
              activityBlobElement.removeChild("blob-data");
              Document activityContainerExportSetJDomDoc = XML_Handler.loadJDOMDoc(blobDataFile.getAbsolutePath());
              Element aCESRootElement = activityContainerExportSetJDomDoc.getRootElement();
              // detach() removes the root from the freshly loaded document; a JDOM element must
              // have no parent before it can be added elsewhere.
              activityBlobElement.addContent(aCESRootElement.detach());
            }
          }
        }
      }
    }
    // The exported file is deleted even when no matching element was found, so in that case the
    // exported XML exists nowhere afterwards.
    blobDataFile.delete(); // remove the temporary file
  }

  /**
   * Same matching as disassembleActivityBlob, but the step's input-mapping-blob has its blob-data
   * replaced by the prepared mappingItems element. When no name matches, mappingElement is simply
   * not used.
   */
  @SuppressWarnings("unchecked")
  private static void disassembleInputMappingBlob(Document activitySetJDomDoc, String stepName,
      String inputMappingBlobName, Element mappingElement) throws Exception {
    Element rootElement = activitySetJDomDoc.getRootElement();
    List<Element> stepElements = rootElement.getChildren("steps");
    if (stepElements == null || stepElements.size() == 0) {
      return;
    }

    for (int ss = 0; ss < stepElements.size(); ss++) {
      Element aStepElement = stepElements.get(ss);
      String thisStepName = aStepElement.getChild("name").getValue();

      if (thisStepName.equals(stepName)) {
        // Within this activeStep Element, search for input-mapping-blob as JDOM
        // Element
        Element inputMappingBlobElement = aStepElement.getChild("input-mapping-blob");
        if (inputMappingBlobElement != null) {
          if (inputMappingBlobElement.getChild("name").getValue().equals(inputMappingBlobName)) {
            Element blobDataElement = inputMappingBlobElement.getChild("blob-data");
            if (blobDataElement != null) {
              inputMappingBlobElement.removeChild("blob-data");
              inputMappingBlobElement.addContent(mappingElement);
            }
          }
        }
      }
    }
  }

  /**
   * Output-mapping counterpart of disassembleInputMappingBlob; it matches on the
   * output-mapping-blob element's name and swaps its blob-data for mappingElement.
   */
  @SuppressWarnings("unchecked")
  private static void disassembleOutputMappingBlob(Document activitySetJDomDoc, String stepName,
      String outputMappingBlobName, Element mappingElement) throws Exception {
    Element rootElement = activitySetJDomDoc.getRootElement();
    List<Element> stepElements = rootElement.getChildren("steps");
    if (stepElements == null || stepElements.size() == 0) {
      return;
    }

    for (int ss = 0; ss < stepElements.size(); ss++) {
      Element aStepElement = stepElements.get(ss);
      String thisStepName = aStepElement.getChild("name").getValue();

      if (thisStepName.equals(stepName)) {
        // Within this activeStep Element, search for output-mapping-blob as JDOM
        // Element
        Element outputMappingBlobElement = aStepElement.getChild("output-mapping-blob");
        if (outputMappingBlobElement != null) {
          if (outputMappingBlobElement.getChild("name").getValue().equals(outputMappingBlobName)) {
            Element blobDataElement = outputMappingBlobElement.getChild("blob-data");
            if (blobDataElement != null) {
              outputMappingBlobElement.removeChild("blob-data");
              outputMappingBlobElement.addContent(mappingElement);
            }
          }
        }
      }
    }
  }

  /**
   * Expects a file in the shape written by disassembleActivitySet. The file is overwritten with a
   * freshly marshalled DActivitySet, so its layout after saving comes from the marshaller and not
   * from the input. When the root has no steps elements, the method returns without touching the
   * file.
   */
  @SuppressWarnings({ "unchecked", "rawtypes", "unused" })
  public static void assembleActivitySet(File activitySetXMLFile) throws Exception {
    log.info("ActivitySetHandler.assembleActivitySet " + activitySetXMLFile.getAbsolutePath());
    Document activitySetJDomDoc = XML_Handler.loadJDOMDoc(activitySetXMLFile.getAbsolutePath());

    Element rootElement = activitySetJDomDoc.getRootElement();
    List<Element> stepElements = rootElement.getChildren("steps");
    if (stepElements == null || stepElements.size() == 0) {
      return;
    }

    // Temporary store any modified DActivitySetStepBlob from DActivitySet xml file
    HashMap<String, IActivity> iActivityStore = new HashMap<String, IActivity>();
    // The stores bridge two passes. Blob bytes can only be set on DActivitySetStep objects, which
    // exist only after the cleaned XML is unmarshalled, so the first pass collects decoded values
    // by step name and the second pass applies them. If two steps share a name, the later one's
    // value wins.
    HashMap<String, Map> outputConfigStore = new HashMap<String, Map>();
    HashMap<String, Map> inputConfigStore = new HashMap<String, Map>();

    for (int ss = 0; ss < stepElements.size(); ss++) {
      Element aStepElement = stepElements.get(ss); // activity-step.name
      String thisStepName = aStepElement.getChild("name").getValue();

      // within this activeStep, check for DActivitySetStepBlob (activity-blob)
      Element activityBlobElement = aStepElement.getChild("activity-blob");
      if (activityBlobElement != null) {
        Element activityContainerExportSetElement = activityBlobElement.getChild("activity-container-export-set");
        if (activityContainerExportSetElement != null) {
          // unmarshal back the IActivity object
          Content detachedContent = activityContainerExportSetElement.detach();
          // Detaching makes the export set free to become the root of its own document. It also
          // removes it from the activity-set XML, so the unmarshaller never sees it.
          Document blobRootDoc = new Document();
          blobRootDoc.setRootElement((Element) detachedContent);

          // The temporary file is named by the current millisecond time in the same folder as the
          // activity-set file. It is closed and deleted after import, also when openActivity
          // throws.
          String timeStr = "" + (new java.util.Date()).getTime();
          String tempFileName = activitySetXMLFile.getParentFile().getAbsolutePath() + Helper.FILE_SEP + timeStr
              + ".xml";
          XML_Handler.saveJDOMDoc(tempFileName, blobRootDoc, "UTF-8");
          // We had created the XML file, so we can use it.
          log.info("Calling ActivityContainerImporter.openActivity " + tempFileName);
          File tempFile = new File(tempFileName);
          FileInputStream tempFIS = new FileInputStream(tempFileName);
          IActivity anIActivity;
          try {
            // The importer reads from a stream, which is why the element was first saved to a
            // temporary file.
            anIActivity = ActivityContainerImporter.openActivity(tempFIS);
          } finally {
            tempFIS.close();
            tempFile.delete(); // clean up
          }
          if (anIActivity != null) {
            log.info("Step " + thisStepName + " contains " + anIActivity.getClass().getName());
            // The empty blob-data child restores the element shape the unmarshaller expects. Its
            // real bytes are set in the second pass from iActivityStore.
            iActivityStore.put(thisStepName, anIActivity);
            // Put back an empty blob-data placeholder
            Element blobDataElement = new Element("blob-data");
            activityBlobElement.addContent(blobDataElement);
          } else {
            log.error("ERROR: ActivityContainerImporter.openActivity cannot open " + tempFileName);
            // On failure the export set is already detached and no blob-data is put back. The step
            // is then left out of iActivityStore, the shared error flag is raised, and assembly
            // continues with the remaining steps.
            DSXAssembler.hasError = true;
          }
        }
      }
      // convert the mapping items back into a Map
      Element outputMappingBlobElement = aStepElement.getChild("output-mapping-blob");
      if (outputMappingBlobElement != null) {
        // A null result means there was no mappingItems element or it had no mapping children.
        // Then no placeholder is added and the step's mapping blob is not replaced.
        Map outputMap = assembleMappingItems(outputMappingBlobElement);
        if (outputMap != null) {
          outputConfigStore.put(thisStepName, outputMap);
          // Put back an empty blob-data placeholder
          Element blobDataElement = new Element("blob-data");
          outputMappingBlobElement.addContent(blobDataElement);
        }
      }

      // convert the mapping items back into a Map
      Element inputMappingBlobElement = aStepElement.getChild("input-mapping-blob");
      if (inputMappingBlobElement != null) {
        Map inputMap = assembleMappingItems(inputMappingBlobElement);
        if (inputMap != null) {
          inputConfigStore.put(thisStepName, inputMap);
          // Put back an empty blob-data placeholder
          Element blobDataElement = new Element("blob-data");
          inputMappingBlobElement.addContent(blobDataElement);
        }
      }

    }
    // The unmarshaller works on W3C DOM, so the edited JDOM tree is converted first.
    org.w3c.dom.Document w3cDoc = XML_Handler.jdom_2_w3c(activitySetJDomDoc);

    // unmarshal into DActivitySet object
    DActivitySet dActivitySet = (DActivitySet) XML_Handler.doUnmarshal(DActivitySet.class, w3cDoc);
    // The file on disk has not been rewritten yet at this point, so a failed unmarshal leaves the
    // readable version in place.
    if (dActivitySet == null) {
      throw new Exception("CANNOT UNMARSHAL DActivitySet from XML " + activitySetXMLFile.getAbsolutePath());
    }

    DActivitySetStep[] steps = dActivitySet.getSteps();
    for (int ss = 0; ss < steps.length; ss++) {
      DActivitySetStep aDActivitySetStep = steps[ss];
      String thisStepName = aDActivitySetStep.getName();
      // for each DActivitySetStep, if identified, replace the ActivityBlob
      Object mustBeIActivity = iActivityStore.get(thisStepName);
      // Only steps found in iActivityStore get new activity bytes; the others keep whatever blob
      // data the unmarshalled XML gave them. A stored step came from an activity-blob element, so
      // getActivityBlob is expected to be non-null here.
      if (mustBeIActivity != null) {
        byte[] byteContent = ActivityContainerExporter.toByteArray((IActivity) mustBeIActivity);
        DActivitySetStepBlobData activityBlob = aDActivitySetStep.getActivityBlob();
        activityBlob.setBlobData(byteContent);
      }

      Object mustBeOutputMap = outputConfigStore.get(thisStepName);
      if (mustBeOutputMap != null) {
        // The rebuilt map holds only String values. For example, a mapping qty/"5" is re-encoded
        // as {qty="5"} and not as the number it may once have been.
        byte[] byteContent = ActivityContainerExporter.toByteArray((Map) mustBeOutputMap);
        DActivitySetStepBlobData outputMappingBlob = aDActivitySetStep.getOutputMappingBlob();
        outputMappingBlob.setBlobData(byteContent);
      }
      Object mustBeInputMap = inputConfigStore.get(thisStepName);
      if (mustBeInputMap != null) {
        byte[] byteContent = ActivityContainerExporter.toByteArray((Map) mustBeInputMap);
        DActivitySetStepBlobData inputMappingBlob = aDActivitySetStep.getInputMappingBlob();
        inputMappingBlob.setBlobData(byteContent);
      }
    }
    // marshal back the DActivitySet object
    Document dActivitySetJDomDoc = XML_Handler.marshalObject(dActivitySet);
    // Overwrites the input file itself, so the readable form is replaced by the reassembled one.
    XML_Handler.saveJDOMDoc(activitySetXMLFile.getAbsolutePath(), dActivitySetJDomDoc, "UTF-8");
    log.info("ActivitySetHandler.assembleActivitySet modified " + activitySetXMLFile.getAbsolutePath());
  }

  /**
   * Returns a String-to-String map from mappingItems/mapping/name and data, or null when there is
   * no mappingItems element or it holds no mapping. mappingItems is detached whenever it is
   * present, even when empty, so it is never passed on to the unmarshaller. Each mapping must have
   * both name and data children. Repeated names keep the last value; for example, a=1 followed by
   * a=2 yields {a="2"}.
   */
  @SuppressWarnings("unchecked")
  private static HashMap assembleMappingItems(Element mappingBlobElement) {
    HashMap configMap = null;
    Element mappingItemsElement = mappingBlobElement.getChild("mappingItems");
    if (mappingItemsElement != null) {
      mappingItemsElement.detach();

      List<Element> mappingElements = mappingItemsElement.getChildren("mapping");
      if (mappingElements != null && mappingElements.size() > 0) {
        configMap = new HashMap();
        for (int ss = 0; ss < mappingElements.size(); ss++) {
          Element aMappingElement = mappingElements.get(ss);
          String aMappingName = aMappingElement.getChild("name").getValue();
          String aMappingData = aMappingElement.getChild("data").getValue();

          configMap.put(aMappingName, aMappingData);
        }
      }

    }
    return configMap;
  }
}
