/*
 * Application subclass that holds process-wide values through getter and setter pairs: an XML file
 * name, a respID, and a current DOM Element and Document. The fields are plain references with no
 * checks, so each getter returns null until its setter has been called.
 */
package org.pridefen.red;

import android.app.Application;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CAPIStructure extends Application {
    String xmlFilename;
    String respID;

    Element eleRow;
    Document gdoc;

    String serverName = "";
    String databaseName = "";
    String userName = "";
    String password = "";

    public void setXMLFileName(String strFilename) {
        xmlFilename = strFilename;
    }

    public String getXMLFileName() {
        return xmlFilename;
    }

    public void setRespID(String strID) {
        respID = strID;
    }

    public String getRespID() {
        return respID;
    }

    public Element getDataRow() {
        return eleRow;
    }

    public void setDataRow(Element strRecord) {
        eleRow = strRecord;
    }


    public Document getDataset() {
        return gdoc;
    }

    public void setDataSet(Document docuSet) {
        gdoc = docuSet;
    }
}
