/*
 * Asks the service which alerts a device can subscribe to and parses the reply into AlertSetting
 * objects. getAlertDevice sends its envelope through the inherited fetch, which reports to the
 * listener given at construction. parseAlertSettings turns the reply XML into objects holding an
 * id and a name.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AlertSetting;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the alerts the device can subscribe to and parses its reply.
 */
public class GetAlertDeviceWSControl extends BaseWSControl {

    public GetAlertDeviceWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetAlertDevice( String thecode, String thedeviceid, String languedefault, String langue )
     */
    public boolean getAlertDevice(String appCode, String deviceId, String fallbackLang, String language) {
        // The envelope's elements follow the parameters in order: thecode, thedeviceid,
        // languedefault, langue.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetAlertDevice><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:thedeviceid>" +
                deviceId +
                "</tem:thedeviceid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault><tem:langue>" +
                language +
                "</tem:langue></tem:PlaceApplicationGetAlertDevice></soapenv:Body></soapenv:Envelope>";

        // True is returned for every call; the request's outcome reaches the listener.
        fetch(WebServiceCommunicator.WebServiceFlag.GET_ALERT_SETTINGS, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetAlertDevice web service
     *
     * @return the items in reply order, null when the XML does not parse
     */
    public static ArrayList<AlertSetting> parseAlertSettings(String xml) {
        Document doc = getDomElement(xml);

        // Unlike the sibling parsers, this one returns null for unreadable XML. A readable reply
        // without result elements gives an empty list, so callers can tell the two cases apart.
        if (doc == null) {
            return null;
        }

        ArrayList<AlertSetting> items = new ArrayList<AlertSetting>();
        NodeList results = doc.getElementsByTagName("result");

        for (int i = 0; i < results.getLength(); i++) {
            NodeList result = results.item(i).getChildNodes();
            AlertSetting item = new AlertSetting();

            // Whitespace text children are named #text and fall through both checks.
            for (int j = 0; j < result.getLength(); j++) {
                Node node = result.item(j);

                if (node.getNodeName().equals("AlertId")) {
                    // Empty or non-numeric AlertId text throws NumberFormatException out of the
                    // parser.
                    item.setId(Long.parseLong(node.getTextContent()));
                } else if (node.getNodeName().equals("AlertName")) {
                    item.setName(node.getTextContent());
                }
            }
            // An item is added even when neither child is present, keeping its default fields.
            items.add(item);
        }

        return items;
    }
}
