/*
 * Requests the places for an app code in a chosen language with a fallback, and parses the reply
 * into Place objects. getPlace sends a concatenated SOAP envelope through fetch with the GET_PLACE
 * flag. parsePlaces reads four child elements of each result, two of them as numbers.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the app's places and parses its reply.
 */
public class GetPlaceWSControl extends BaseWSControl {

    public GetPlaceWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetPlacesPlace( String thecode, String langue, String languedefault )
     */
    public boolean getPlace(String appCode, String language, String fallbackLang) {
        // Element order is thecode, langue, languedefault, so language comes before fallbackLang
        // here, while GetNewsWSControl puts languedefault first.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetPlacesPlace><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetPlacesPlace></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_PLACE, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetPlacesPlace web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static ArrayList<Place> parsePlaces(String xml) {
        ArrayList<Place> items = new ArrayList<Place>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                // Each result yields exactly one Place, appended even when none of the four
                // elements is present.
                Place item = new Place();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("PlaceArticleId")) {
                        // PlaceArticleId and PlaceCategoryId both go through Long.parseLong, so an
                        // empty or non-numeric value throws NumberFormatException out of this
                        // method.
                        item.setArticleID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("PlaceImage")) {
                        item.setImage(node.getTextContent());
                    } else if (node.getNodeName().equals("PlaceCategoryId")) {
                        item.setPlaceCatelogyID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("PlaceCategoryLogo")) {
                        // PlaceImage and PlaceCategoryLogo are stored as raw text, which is an
                        // empty string when the element is empty.
                        item.setGroupLogo(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        return items;
    }
}
