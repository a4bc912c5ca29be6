/*
 * Requests the mixed event and news items for the home and parses them into EventNews objects with
 * id, type, title, description, photo and page URL. getEventNews concatenates its arguments into a
 * SOAP envelope that fetch sends with GET_EVENT_NEWS_HOME. parseEventNews is static and reads six
 * child elements of each result.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the home slider's items and parses its reply into EventNews.
 */
public class HomeEventNewsWSControl extends BaseWSControl {

    public HomeEventNewsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetHomeEventNews( String articleid, String langue, String languedefault )
     */
    public boolean getEventNews(String articleId, String language, String fallbackLang) {
        // articleId, language and fallbackLang fill articleid, langue and languedefault in that
        // order; getEventNews("3", "fr", "en") sends langue fr and languedefault en.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetHomeEventNews><tem:articleid>" +
                articleId +
                "</tem:articleid><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetHomeEventNews></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_NEWS_HOME, content);
        // Always true; the request's outcome is not reflected here.
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetHomeEventNews web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<EventNews> parseEventNews(String xml) {
        List<EventNews> items = new ArrayList<EventNews>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                // One EventNews is added per result element, whether or not any of the six
                // elements appear.
                EventNews item = new EventNews();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("EventNewsId")) {
                        // An empty or non-numeric EventNewsId throws NumberFormatException, so no
                        // list is returned for that reply.
                        item.setId(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("EventNewsType")) {
                        // The type is kept as the element's raw text; nothing here checks its
                        // value.
                        item.setType(node.getTextContent());
                    } else if (node.getNodeName().equals("EventNewsTitle")) {
                        item.setTitle(node.getTextContent());
                    } else if (node.getNodeName().equals("EventNewsDescription")) {
                        item.setDescription(node.getTextContent());
                    } else if (node.getNodeName().equals("EventNewsPhoto")) {
                        item.setPhoto(node.getTextContent());
                    } else if (node.getNodeName().equals("EventNewsUrl")) {
                        // An item without a page has an empty element.
                        item.setNewsUrl(node.getTextContent().length() > 0 ? node.getTextContent() : null);
                    }
                }
                // The other text fields keep an empty element as an empty string; only the URL is
                // turned into null.
                items.add(item);
            }
        }

        return items;
    }
}
