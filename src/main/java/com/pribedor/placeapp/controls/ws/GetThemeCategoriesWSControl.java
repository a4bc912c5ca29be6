/*
 * Requests the theme categories for a key and language, and parses the reply into ThemeCategory
 * objects that carry only an id. getThemeCategories concatenates its arguments into a SOAP
 * envelope and hands it to fetch with GET_THEME_CATEGORY. parseThemeCategories is static and reads
 * each result's ThemeCategoryId.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.ThemeCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the theme categories of the place's "my apps" and parses its reply.
 */
public class GetThemeCategoriesWSControl extends BaseWSControl {

    public GetThemeCategoriesWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetAppThemeList( String thekey, String langue, String languedefault )
     */
    public boolean getThemeCategories(String key, String language, String fallbackLang) {
        // key, language and fallbackLang fill thekey, langue and languedefault in that order,
        // unescaped; a null becomes the text "null".
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetAppThemeList><tem:thekey>" +
                key +
                "</tem:thekey><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetAppThemeList></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_THEME_CATEGORY, content);
        // Always true; it does not report the request's outcome.
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetAppThemeList web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static ArrayList<ThemeCategory> parseThemeCategories(String xml) {
        ArrayList<ThemeCategory> items = new ArrayList<ThemeCategory>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                // One ThemeCategory is added per result element; a result without ThemeCategoryId
                // still adds an item, whose id keeps the class's default.
                ThemeCategory item = new ThemeCategory();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("ThemeCategoryId")) {
                        // Any other child is ignored; an empty or non-numeric id throws
                        // NumberFormatException and no list is returned.
                        item.setID(Long.parseLong(node.getTextContent()));
                    }
                }
                items.add(item);
            }
        }

        return items;
    }
}
