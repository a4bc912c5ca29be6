/*
 * Sends the request for the app's texts in one language, with a fallback language, and turns the
 * reply into Translation objects. The listener receives the reply under GET_TRANSLATION and passes
 * it to parseTranslations. Each "result" element in the reply yields one Translation, built from
 * three text children.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the app's texts in a language and parses its reply into Translations.
 */
public class TranslationsWSControl extends BaseWSControl {

    public TranslationsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetTraductionFile( String langue, String languedefault )
     */
    public boolean getTranslation(String language, String fallbackLang) {
        // For example, language "de" and fallbackLang "en" give
        // <tem:langue>de</tem:langue><tem:languedefault>en</tem:languedefault>. Values are
        // inserted without change.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetTraductionFile><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetTraductionFile></soapenv:Body></soapenv:Envelope>";

        // Returns true no matter what, since the outcome arrives only through the listener.
        fetch(WebServiceCommunicator.WebServiceFlag.GET_TRANSLATION, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetTraductionFile web service
     *
     * @return the texts in reply order, empty when the XML does not parse
     */
    public static ArrayList<Translation> parseTranslations(String xml) {
        ArrayList<Translation> items = new ArrayList<Translation>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                // These three values are reset for each result, so a field missing from one result
                // stays null instead of taking the previous result's value.
                String id = null;
                String name = null;
                String value = null;

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("TraductionId")) {
                        // The id is kept as text, so no number parsing can fail here.
                        id = node.getTextContent();
                    } else if (node.getNodeName().equals("TraductionName")) {
                        name = node.getTextContent();
                    } else if (node.getNodeName().equals("TraductionValue")) {
                        value = node.getTextContent();
                    }
                }
                // One Translation is added per result even when all three values are still null.
                items.add(new Translation(id, name, value));
            }
        }

        return items;
    }
}
