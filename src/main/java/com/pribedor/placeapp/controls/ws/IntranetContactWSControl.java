/*
 * Builds the SOAP requests a member uses to read, browse, add, remove and search contacts, and
 * parses any contact-list reply into IntranetContact objects. Each request method concatenates the
 * app code, the member's id and its own arguments into an envelope, passes it to fetch with its
 * own flag, and returns true. Only searchContact sends its free-text argument through escapeXml
 * before inserting it. getContacts is static and reads eleven child elements of each result, all
 * as text.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the envelopes for the member's contacts (his own list, all members, add, remove, search)
 * and parses contact lists.
 */
public class IntranetContactWSControl extends BaseWSControl {

    public IntranetContactWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * Escapes XML special characters so user text cannot alter the SOAP envelope.
     */
    private static String escapeXml(String value) {
        // TextUtils.htmlEncode replaces <, >, &, ' and " with entities, so "A&B" becomes
        // "A&amp;B"; a null input stays null and appears as "null" once concatenated.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * The member's own contacts, in one reply. The operation is IntranetUpdateContact, the
     * SOAPAction WebServiceCommunicator gives INTRANET_GET_MY_CONTACT.
     */
    public boolean getMyContact(String appCode, long memberId) {
        // memberId is a long written as decimal text; appCode is inserted as given.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetUpdateContact><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberId +
                "</tem:memberid></tem:IntranetUpdateContact></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MY_CONTACT, content);
        return true;
    }

    /**
     * The members the member can add, items begin to end (1-based, inclusive).
     */
    public boolean getAllContact(String appCode, long memberId, int begin, int end) {
        // With 1-based inclusive bounds, pages of 20 are begin 1 and end 20, then 21 to 40. The
        // bounds are sent unchecked, so an end below begin goes to the service as is.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGetContact><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberId +
                "</tem:memberid><tem:thebegin>" +
                begin +
                "</tem:thebegin><tem:theend>" +
                end +
                "</tem:theend></tem:IntranetGetContact></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_ALL_CONTACT, content);
        return true;
    }

    /**
     * Sends IntranetAddContact for contactId. contactId is a String, matching getContacts, which
     * keeps IntraContactId as text.
     */
    public boolean addContact(String appCode, long memberId, String contactId) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetAddContact><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberId +
                "</tem:memberid><tem:contactid>" +
                contactId +
                "</tem:contactid></tem:IntranetAddContact></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_ADD_CONTACT, content);
        return true;
    }

    /**
     * Same envelope as addContact under the IntranetRemoveContact operation and the
     * INTRANET_REMOVE_CONTACT flag; contactId is inserted as given.
     */
    public boolean removeContact(String appCode, long memberId, String contactId) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetRemoveContact><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberId +
                "</tem:memberid><tem:contactid>" +
                contactId +
                "</tem:contactid></tem:IntranetRemoveContact></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_REMOVE_CONTACT, content);
        return true;
    }

    /**
     * Only the search key is entity-escaped.
     */
    public boolean searchContact(String appCode, long memberId, String key) {
        // For searchContact(code, 5, "Tom <x>") the thesearch element holds "Tom &lt;x&gt;".
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetSearchContact><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberId +
                "</tem:memberid><tem:thesearch>" +
                escapeXml(key) +
                "</tem:thesearch></tem:IntranetSearchContact></soapenv:Body></soapenv:Envelope>";

        // Keys of any length, including an empty one, are sent unchecked.
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_SEARCH_CONTACT, content);
        return true;
    }

    /**
     * Parse the XML content of a contact list reply (the member's contacts, all members, a search,
     * a group's members)
     *
     * @return the contact list, a new ArrayList, empty when the XML does not parse
     */
    public static List<IntranetContact> getContacts(String xml) {
        List<IntranetContact> items = new ArrayList<IntranetContact>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                // One IntranetContact is added per result element, in document order, even when
                // none of the expected elements is present.
                IntranetContact item = new IntranetContact();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("IntraContactId")) {
                        // Unlike the other parsers in this package, the id is kept as text and is
                        // not parsed as a number here.
                        item.setId(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraContactFirstName")) {
                        item.setFirstName(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraContactLastName")) {
                        item.setLastName(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraContactFunction")) {
                        item.setFunction(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraContactCategory")) {
                        // The category arrives as a name and is stored as text through
                        // setCategoryName.
                        item.setCategoryName(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraContactCompany")) {
                        item.setCompany(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraContactPhoto")) {
                        item.setPhoto(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraContactTel")) {
                        item.setTel(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraContactTel2")) {
                        // IntraContactTel2 is matched separately from IntraContactTel because
                        // equals compares whole names.
                        item.setTel2(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraContactEmail")) {
                        item.setEmail(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraContactDeviceType")) {
                        // Children with other names, including whitespace text nodes, fall through
                        // every check; a repeated element calls its setter again, the last one
                        // last.
                        item.setDeviceType(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        // A reply with no result elements also gives an empty list, so callers cannot tell it from
        // an unparsable one.
        return items;
    }
}
