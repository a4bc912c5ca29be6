/*
 * Sends the IntranetHomeContent request for a member and a begin/end pair through fetch, and turns
 * its reply into IntranetHome items. getHome(String, long, int, int) only builds and sends the
 * envelope. The static getHome(String) reads each result element of the reply through
 * getDomElement and creates one item per element, in document order. Dates go through
 * getSOAPDateLong and the admin flag through Boolean.parseBoolean; all other fields are stored as
 * text.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetHome;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetHomeWSControl extends BaseWSControl {

    public IntranetHomeWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * memberID, begin and end are written in decimal. For example, begin 0 and end 20 give
     * <tem:thebegin>0</tem:thebegin><tem:theend>20</tem:theend>. The true result only means that
     * fetch returned.
     */
    public boolean getHome(String appCode, long memberID, int begin, int end) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetHomeContent><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberID +
                "</tem:memberid><tem:thebegin>" +
                begin +
                "</tem:thebegin><tem:theend>" +
                end +
                "</tem:theend></tem:IntranetHomeContent></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_HOME, content);
        return true;
    }

    /**
     * Parse the XML content of the IntranetHomeContent web service
     * 
     * @return the home list
     */
    public static List<IntranetHome> getHome(String xml) {
        // A null document from getDomElement leaves this list empty. The list is never null.
        List<IntranetHome> items = new ArrayList<IntranetHome>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                // One item is created for each result element, even if none of its children match.
                // Such an item keeps whatever values IntranetHome starts with.
                IntranetHome item = new IntranetHome();

                // Only direct children are read. Whitespace text nodes are named #text and fall
                // through every branch.
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("IntraHomeCurrentId")) {
                        item.setHomeID(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraGroupeId")) {
                        item.setGroupID(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraHomeAdmin")) {
                        // Boolean.parseBoolean ignores case, so TRUE and True both give true,
                        // while 1 or an empty element give false. This is looser than the exact
                        // true comparison used by the group parser.
                        item.setHomeAdmin(Boolean.parseBoolean(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraHomeType")) {
                        item.setType(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraHomeDate")) {
                        // The date text is converted by getSOAPDateLong, the same helper the
                        // message parser uses for IntraMessageDate.
                        item.setDate(getSOAPDateLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraHomeTitle")) {
                        item.setTitle(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraHomeDesc")) {
                        item.setDesc(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraHomePhoto")) {
                        item.setUrlPhoto(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraProfile")) {
                        item.setProfileType(node.getTextContent());
                    }

                }
                items.add(item);
            }
        }

        return items;
    }
}
