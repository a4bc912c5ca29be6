/*
 * Sends one PlaceApplicationNotifyThemeListForm request through the inherited fetch. Separately,
 * parseTheme reads a reply's result elements into NotifyTheme items, one per result, in reply
 * order.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.NotifyTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the themes the place notifies about and parses its reply.
 */
public class NotifyWSControl extends BaseWSControl {

    public NotifyWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationNotifyThemeListForm( String articleid, String langue, String languedefault )
     */
    public boolean getThemeList(String articleId, String language, String fallbackLang) {
        // articleId, language and fallbackLang fill articleid, langue and languedefault in that
        // order; unlike the contacts request, no app code is sent.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationNotifyThemeListForm><tem:articleid>" +
                articleId +
                "</tem:articleid><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationNotifyThemeListForm></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_NOTIFY_THEMES, content);
        // true is returned once fetch has been called, whatever the request's outcome.
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationNotifyThemeListForm web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<NotifyTheme> parseTheme(String xml) {
        List<NotifyTheme> items = new ArrayList<NotifyTheme>();

        // A null document skips the loop, so the list comes back empty.
        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                NotifyTheme item = new NotifyTheme();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    // Names are compared exactly and case-sensitively; any other child, including
                    // whitespace text nodes, is ignored.
                    if (node.getNodeName().equals("NotifyThemeId")) {
                        // "7" gives 7, while empty or non-numeric text makes Long.parseLong throw
                        // NumberFormatException out of parseTheme, losing the items already read.
                        item.setId(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("NotifyThemeName")) {
                        item.setName(node.getTextContent());
                    }
                }
                // Added even when neither element was present, leaving that theme's id and name at
                // NotifyTheme's defaults.
                items.add(item);
            }
        }

        return items;
    }
}
