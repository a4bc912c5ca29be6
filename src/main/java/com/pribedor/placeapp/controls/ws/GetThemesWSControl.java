/*
 * Requests applications either for one theme category or for every category, and parses both
 * replies into Theme objects that hold an application id. The two getThemes overloads build
 * different SOAP operations and pass different flags, GET_THEME and GET_ALL_THEME, to fetch. Their
 * replies share the static parseTheme.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Theme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the requests for the applications of the place's "my apps", of one theme category or
 * all of them, and parses their replies.
 */
public class GetThemesWSControl extends BaseWSControl {

    public GetThemesWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetThemeListApplications( String thekey, long themecategoryid, String langue )
     */
    public boolean getThemes(String key, long themeCategoryId, String language) {
        // Java picks this overload when the second argument is a number: getThemes("k", 7, "fr")
        // sends themecategoryid 7 and langue fr.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetThemeListApplications><tem:thekey>" +
                key +
                "</tem:thekey><tem:themecategoryid>" +
                themeCategoryId +
                "</tem:themecategoryid><tem:langue>" +
                language +
                "</tem:langue></tem:PlaceApplicationGetThemeListApplications></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_THEME, content);
        return true;
    }

    /**
     * PlaceApplicationGetApplicationsV2( String thecode, String thekey, String languedefault )
     */
    public boolean getThemes(String appCode, String key, String fallbackLang) {
        // Java picks this overload when the second argument is a String: getThemes("app", "k",
        // "en") sends thecode app, thekey k and languedefault en. The key moves from first to
        // second position compared with the other overload.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetApplicationsV2><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:thekey>" +
                key +
                "</tem:thekey><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetApplicationsV2></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_ALL_THEME, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetThemeListApplications and PlaceApplicationGetApplicationsV2 web
     * services
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static ArrayList<Theme> parseTheme(String xml) {
        ArrayList<Theme> items = new ArrayList<Theme>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                // Only ApplicationId is read, so each Theme leaves the parser with just its id
                // set; a result without it is still added.
                Theme item = new Theme();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("ApplicationId")) {
                        // An empty or non-numeric ApplicationId throws NumberFormatException and
                        // no list is returned.
                        item.setID(Long.parseLong(node.getTextContent()));
                    }
                }
                items.add(item);
            }
        }

        return items;
    }
}
