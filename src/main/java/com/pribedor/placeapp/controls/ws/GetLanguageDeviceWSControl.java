/*
 * Sends the request for the languages offered under an app code and turns the reply into Language
 * objects. getLanguage concatenates its arguments into a SOAP envelope and hands it to fetch with
 * the GET_LANGUAGE flag. parseLanguages is static and works on the reply text alone, so it needs
 * no instance.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Language;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the languages the app offers and parses its reply.
 */
public class GetLanguageDeviceWSControl extends BaseWSControl {

    public GetLanguageDeviceWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetLangue( String thecode, String languedefault )
     */
    public boolean getLanguage(String appCode, String fallbackLang) {
        // Both strings are inserted unescaped; a null argument becomes the text "null" through
        // Java string concatenation.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetLangue><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetLangue></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_LANGUAGE, content);
        // Always true, whatever happens to the request afterwards.
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetLangue web service
     *
     * @return the items in reply order, null when the XML does not parse
     */
    public static ArrayList<Language> parseLanguages(String xml) {
        Document doc = getDomElement(xml);

        // Returning null here, while the list below may be empty, lets a caller tell an unparsable
        // reply from one with no result elements, so callers must check for null.
        if (doc == null) {
            return null;
        }

        ArrayList<Language> items = new ArrayList<Language>();
        NodeList results = doc.getElementsByTagName("result");

        for (int i = 0; i < results.getLength(); i++) {
            NodeList result = results.item(i).getChildNodes();
            // One Language is added per result element even when it has neither LangueCode nor
            // LangueTitle; children with other names, such as whitespace text nodes, are skipped.
            Language item = new Language();

            for (int j = 0; j < result.getLength(); j++) {
                Node node = result.item(j);

                if (node.getNodeName().equals("LangueCode")) {
                    item.setCode(node.getTextContent());
                } else if (node.getNodeName().equals("LangueTitle")) {
                    item.setTitle(node.getTextContent());
                }
            }
            items.add(item);
        }

        return items;
    }
}
