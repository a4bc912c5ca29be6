/*
 * Builds SOAP envelopes for the intranet group operations (group list, contacts, contact search,
 * group posts and rights) and passes each one to the inherited fetch with its own
 * WebServiceCommunicator flag. The static parsers turn a reply string into objects:
 * getGroup(String) makes a list of IntranetGroup, and getGroupRight makes a single right code. The
 * send methods depend only on their arguments, and the parsers use no instance state. Free text
 * (search keys, message bodies, file names) goes through escapeXml. Codes and ids are concatenated
 * as given.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetGroupWSControl extends BaseWSControl {

    /**
     * Context and listener go straight to BaseWSControl, and this class declares no fields of its
     * own, so each request depends only on its arguments and the inherited state.
     */
    public IntranetGroupWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * Escapes XML special characters so user text cannot alter the SOAP envelope.
     */
    private static String escapeXml(String value) {
        // htmlEncode rewrites &, <, >, double and single quotes as entities, so Tom & <Jo> becomes
        // Tom &amp; &lt;Jo&gt;. A null value is returned as null, and string concatenation then
        // writes the four letters null into the element.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * The long memberid is written in decimal, so 42 becomes <tem:memberid>42</tem:memberid>. The
     * true result only shows that fetch was called and returned; it says nothing about the reply.
     */
    public boolean getGroup(String appCode, long memberid) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupList><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberid +
                "</tem:memberid></tem:IntranetGroupList></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP, content);
        return true;
    }

    /**
     * Parse the XML content of the IntranetGroupList web service
     * 
     * @return the group list
     */
    public static List<IntranetGroup> getGroup(String xml) {
        // The list is created on every call, so it is empty rather than null when getDomElement
        // gives no document or the reply has no result element.
        List<IntranetGroup> items = new ArrayList<IntranetGroup>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            // getElementsByTagName matches every element named exactly result at any depth, in
            // document order, so each one becomes its own IntranetGroup.
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                // Only direct children are examined. Whitespace between elements is a text node
                // named #text, which matches no branch and is skipped.
                NodeList result = results.item(i).getChildNodes();
                IntranetGroup item = new IntranetGroup();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    // Names are compared case-sensitively, and an unknown name is ignored. A name
                    // repeated inside one result calls its setter again, so the later value is the
                    // one passed last.
                    if (node.getNodeName().equals("IntraGroupeId")) {
                        item.setId(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraCatEventId")) {
                        // The IntraCatEventId text is stored as the group version.
                        // Integer.parseInt throws NumberFormatException on blank or non-integer
                        // text such as 3.0, so the exception leaves getGroup and no list is
                        // returned; the same holds for the four other version fields below.
                        item.setGroupVersion(Integer.parseInt(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeIsForm")) {
                        // Only the exact text true sets a flag, so True, TRUE or 1 give false.
                        // Every IntraGroupeIs field uses this same test.
                        item.setShowForm("true".equals(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeIsDoc")) {
                        item.setShowDocument("true".equals(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeIsEvent")) {
                        item.setShowEvent("true".equals(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeIsMember")) {
                        item.setShowMember("true".equals(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeIsMessage")) {
                        item.setShowMessage("true".equals(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeIsPhoto")) {
                        item.setShowPhoto("true".equals(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeIsSurvey")) {
                        item.setShowSurvey("true".equals(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeName")) {
                        item.setName(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraGroupeDesc")) {
                        item.setDescription(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraGroupeFormVersion")) {
                        item.setFormVerion(Integer.parseInt(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeSurveyVersion")) {
                        item.setSurveyVersion(Integer.parseInt(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeDocVersion")) {
                        item.setDocumentVersion(Integer.parseInt(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupePhotoVersion")) {
                        item.setPhotoVersion(Integer.parseInt(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraGroupeType")) {
                        item.setType(node.getTextContent());
                    }

                }
                // The item is added even when none of its children matched, so the list length
                // always equals the number of result elements found.
                items.add(item);
            }
        }

        return items;
    }

    /**
     * memberid is written before groupeid here, while searchContact and getRight write groupeid
     * first. begin and end are sent unchanged in decimal as thebegin and theend, for example 0 and
     * 20.
     */
    public boolean getContact(String appCode, String groupID, long memberId, int begin, int end) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetContact><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberId +
                "</tem:memberid><tem:groupeid>" +
                groupID +
                "</tem:groupeid>" +
                "<tem:thebegin>" +
                begin +
                "</tem:thebegin>" +
                "<tem:theend>" +
                end +
                "</tem:theend>" +
                "</tem:IntranetGroupeGetContact></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_CONTACT, content);
        return true;
    }

    /**
     * Only key is escaped; appCode and groupID are inserted as given. For example, a key of R&D is
     * sent as R&amp;D inside thesearch.
     */
    public boolean searchContact(String appCode, String groupID, long memberId, String key) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeSearchContact><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:groupeid>" +
                groupID +
                "</tem:groupeid><tem:memberid>" +
                memberId +
                "</tem:memberid>" +
                "<tem:thesearch>" +
                escapeXml(key) +
                "</tem:thesearch>" +
                "</tem:IntranetGroupeSearchContact></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SEARCH_CONTACT, content);
        return true;
    }

    /**
     * messageID is sent as pereid, and language as lalangue after groupeid. message and filename
     * are escaped, but filecode is not. IntranetMessageWSControl.postGroupMessage builds this same
     * envelope with the same flag but takes language after groupID, so the two methods need their
     * arguments in different orders.
     */
    public boolean postMessage(String appCode, String language, String messageID, String creatorID, String groupID,
            String message, String filename, String filecode) {
        // IntranetGroupePostMessage

        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupePostMessage><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:pereid>" +
                messageID +
                "</tem:pereid><tem:creatorid>" +
                creatorID +
                "</tem:creatorid><tem:groupeid>" +
                groupID +
                "</tem:groupeid><tem:lalangue>" +
                language +
                "</tem:lalangue><tem:message>" +
                escapeXml(message) +
                "</tem:message><tem:filename>" +
                escapeXml(filename) +
                "</tem:filename><tem:filecode>" +
                filecode +
                "</tem:filecode>" +
                "</tem:IntranetGroupePostMessage></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_POST_MESSAGE, content);
        return true;
    }

    /**
     * Sends code, group and member as thecode, groupeid and memberid. getGroupRight below is
     * documented as the parser for this same IntranetGroupGetRight operation.
     */
    public boolean getRight(String appCode, String groupID, long memberId) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupGetRight><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:groupeid>" +
                groupID +
                "</tem:groupeid><tem:memberid>" +
                memberId +
                "</tem:memberid>" +
                "</tem:IntranetGroupGetRight></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_RIGHT, content);
        return true;
    }

    /**
     * Parse the XML content of the IntranetGroupGetRight web service
     * 
     * @return the group right, "SP" when the response cannot be parsed or holds no right
     */
    public static String getGroupRight(String xml) {
        Document doc = getDomElement(xml);
        // "SP" is kept when the XML does not parse into a Document, or has no result element
        // with a child.
        String result = "SP";

        // The length check runs before item(0) is used, so results.item(0) below cannot be null.
        // The second getElementsByTagName call reads the same document and gives the same
        // elements.
        if (doc != null && doc.getElementsByTagName("result").getLength() > 0) {
            NodeList results = doc.getElementsByTagName("result");

            Node aNode = results.item(0);
            NodeList childNodes = aNode.getChildNodes();
            // item(0) is the first child node of any kind. For <result>X</result> it is the text
            // node X, so X is returned. If whitespace comes before a child element, that
            // whitespace is returned instead. An empty result element gives null here, and the
            // default is kept.
            Node firstNode = childNodes.item(0);

            if (firstNode != null) {
                result = firstNode.getTextContent();
            }
        }

        return result;
    }
}
