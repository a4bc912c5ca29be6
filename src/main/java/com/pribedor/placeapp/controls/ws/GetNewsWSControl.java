/*
 * Requests news items for either the full news list or the home, and parses both replies with one
 * parser. The two request methods differ in operation name, in their third element (languedefault
 * versus thenumber) and in the flag given to fetch; each concatenates its arguments into a SOAP
 * envelope. parseNews is static and serves both replies, reading each result's NewsId and
 * NewsPhoto.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the requests for the news page's list and the home's news, and parses their replies.
 */
public class GetNewsWSControl extends BaseWSControl {

    public GetNewsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetNews( String articleid, String languedefault, String langue )
     */
    public boolean getNews(String funSpotId, String fallbackLang, String language) {
        // funSpotId fills the articleid element; getNews("12", "en", "fr") sends articleid 12,
        // languedefault en and langue fr. Values are inserted unescaped.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetNews><tem:articleid>" +
                funSpotId +
                "</tem:articleid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault><tem:langue>" +
                language +
                "</tem:langue></tem:PlaceApplicationGetNews></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_NEWS, content);
        return true;
    }

    /**
     * PlaceApplicationGetNewsHomeHome( String articleid, String langue, int thenumber )
     */
    public boolean getNewsHome(String articleId, String language, int count) {
        // count is written as a decimal number, so getNewsHome("12", "en", 5) sends thenumber 5; a
        // zero or negative count is sent unchanged.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetNewsHomeHome><tem:articleid>" +
                articleId +
                "</tem:articleid><tem:langue>" +
                language +
                "</tem:langue><tem:thenumber>" +
                count +
                "</tem:thenumber></tem:PlaceApplicationGetNewsHomeHome></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_NEWS_HOME, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetNews and PlaceApplicationGetNewsHomeHome web services
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<News> parseNews(String xml) {
        List<News> items = new ArrayList<News>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            // getElementsByTagName finds result elements at any depth in document order, so the
            // list keeps the reply's order.
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                News item = new News();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("NewsId")) {
                        // An empty or non-numeric NewsId makes Long.parseLong throw
                        // NumberFormatException, and the method then returns no list.
                        item.setID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("NewsPhoto")) {
                        item.setPhoto(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        return items;
    }
}
