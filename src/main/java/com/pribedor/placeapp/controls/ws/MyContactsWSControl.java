/*
 * Sends one PlaceApplicationGetContact request through the inherited fetch. Separately,
 * parseContacts turns a reply's result elements into MyContact items; the two share no state.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the place's contacts and parses its reply.
 */
public class MyContactsWSControl extends BaseWSControl {

    public MyContactsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetContact( String articleid, String thecode, String languedefault )
     */
    public boolean getContacts(String funSpotId, String appCode, String fallbackLang) {
        // Elements go in the order articleid, thecode, languedefault, as in the signature above;
        // funSpotId fills articleid.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetContact><tem:articleid>" +
                funSpotId +
                "</tem:articleid><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetContact></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_MY_CONTACTS, content);
        // true follows the fetch call unconditionally.
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetContact web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<MyContact> parseContacts(String xml) {
        List<MyContact> items = new ArrayList<MyContact>();

        // A null document skips the loop, giving an empty list.
        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                // Whitespace or text children fall through both branches and are ignored.
                NodeList result = results.item(i).getChildNodes();
                MyContact item = new MyContact();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("ContactId")) {
                        // Long.parseLong turns "42" into 42, but throws NumberFormatException for
                        // "", " 42" or any text that is not a decimal long. That exception leaves
                        // the method, so no list is returned at all.
                        item.setId(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("ContactName")) {
                        item.setName(node.getTextContent());
                    }
                }
                // Added even without an id or name, so each result gives one item; its id stays at
                // MyContact's default when ContactId is absent.
                items.add(item);
            }
        }

        return items;
    }
}
