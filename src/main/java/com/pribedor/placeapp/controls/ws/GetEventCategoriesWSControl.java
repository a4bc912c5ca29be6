/*
 * Requests the event categories of one article in a language and parses the reply into
 * EventCategory objects holding an id and a logo. getEventCategories hands its envelope to the
 * inherited fetch, which reports to the listener given at construction. parseEventCategories is
 * applied separately to the reply XML.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the categories of the place's events and parses its reply.
 */
public class GetEventCategoriesWSControl extends BaseWSControl {

    public GetEventCategoriesWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetEventCategory( long articleid, String languedefault, String langue )
     */
    public boolean getEventCategories(long articleId, String fallbackLang, String language) {
        // languedefault comes before langue here, following the parameter order of the service
        // call.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetEventCategory><tem:articleid>" +
                articleId +
                "</tem:articleid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault><tem:langue>" +
                language +
                "</tem:langue></tem:PlaceApplicationGetEventCategory></soapenv:Body></soapenv:Envelope>";

        // True is returned for every call, whatever the outcome; that outcome reaches the
        // listener.
        fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_CATEGORY, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetEventCategory web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<EventCategory> parseEventCategories(String xml) {
        List<EventCategory> items = new ArrayList<EventCategory>();

        Document doc = getDomElement(xml);

        // Unreadable XML and a reply without result elements both give an empty list, so callers
        // cannot tell the two apart.
        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                EventCategory item = new EventCategory();

                // Whitespace text nodes appear among the children because getDomElement keeps
                // them. They match neither name.
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("EventCategoryId")) {
                        // Empty or non-numeric EventCategoryId text throws NumberFormatException
                        // out of the parser.
                        item.setId(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("EventCategoryLogo")) {
                        item.setLogo(node.getTextContent());
                    }
                }
                // Each result adds a category, with default fields for any child it lacks. A
                // repeated child keeps the last value.
                items.add(item);
            }
        }

        return items;
    }
}
