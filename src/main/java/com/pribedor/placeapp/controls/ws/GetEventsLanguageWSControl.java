package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the events of one category and parses the event lists' replies.
 */
public class GetEventsLanguageWSControl extends BaseWSControl {

    public GetEventsLanguageWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetEventLanguage( long articleid, long categoryid, String languedefault, String langue )
     */
    public boolean getEvents(long articleId, long categoryId, String fallbackLang, String language) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetEventLanguage><tem:articleid>" +
                articleId +
                "</tem:articleid><tem:categoryid>" +
                categoryId +
                "</tem:categoryid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault><tem:langue>" +
                language +
                "</tem:langue></tem:PlaceApplicationGetEventLanguage></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_LANGUAGE, content);
        return true;
    }

    /**
     * Parse the XML content of the event lists (PlaceApplicationGetEventLanguage, PlaceApplicationGetPlaceEvent and
     * PlaceApplicationGetEventHomeLangueHomeV2 share it)
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static ArrayList<Event> parseEvents(String xml) {
        ArrayList<Event> items = new ArrayList<Event>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                Event item = new Event();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("EventId")) {
                        item.setID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("EventPhoto")) {
                        item.setPhoto(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        return items;
    }
}
