/*
 * Requests the ads hierarchy: the themes, the sub-themes of a theme, the ads of a sub-theme and
 * the images of an ad. It also turns each reply into objects. Each get method builds its envelope
 * by string concatenation and hands it, with its flag, to the inherited fetch. fetch starts the
 * request on a communicator of its own, which reports to the listener given at construction. The
 * static parsers are separate: a caller passes them the reply XML, and each returns one object per
 * result element.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AdsImage;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the requests for the ads (themes, their sub-themes, their ads and each ad's images) and
 * parses their replies.
 */
public class AnnonceoWSControl extends BaseWSControl {

    /**
     * The listener receives the outcome of every request this control sends.
     */
    public AnnonceoWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationAdsThemeList( String thekey, String langue, String languedefault )
     */
    public boolean getThemeList(String key, String language, String fallbackLang) {
        // The envelope is the whole request body; the flag passed to fetch selects the service
        // call it is posted under.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationAdsThemeList><tem:thekey>" +
                key +
                "</tem:thekey><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationAdsThemeList></soapenv:Body></soapenv:Envelope>";

        // True is returned whatever happens to the request; its outcome reaches the listener
        // instead.
        fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_THEMS, content);
        return true;
    }

    /**
     * PlaceApplicationAdsSubThemeList( String thekey, long themeid, String langue, String languedefault )
     */
    public boolean getSubThemeList(String key, long themeId, String language, String fallbackLang) {
        // themeId is written as its decimal text; for example, 42 becomes
        // <tem:themeid>42</tem:themeid>.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationAdsSubThemeList><tem:thekey>" +
                key +
                "</tem:thekey><tem:themeid>" +
                themeId +
                "</tem:themeid><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationAdsSubThemeList></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_SUBTHEMES, content);
        return true;
    }

    /**
     * PlaceApplicationAdsList( String thekey, long subthemeid, String languedefault )
     */
    public boolean getAdsList(String key, long subThemeId, String fallbackLang) {
        // This call carries no langue element, only languedefault.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationAdsList><tem:thekey>" +
                key +
                "</tem:thekey><tem:subthemeid>" +
                subThemeId +
                "</tem:subthemeid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationAdsList></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_LIST, content);
        return true;
    }

    /**
     * PlaceApplicationGetAnnonceImage( long adsid, String languedefault )
     */
    public boolean getImages(long adsId, String fallbackLang) {
        // Unlike the other three requests, this one carries no key, only the ad id and
        // languedefault.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetAnnonceImage><tem:adsid>" +
                adsId +
                "</tem:adsid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetAnnonceImage></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_IMAGES, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationAdsThemeList web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<SubTheme> parseThemes(String xml) {
        List<SubTheme> items = new ArrayList<SubTheme>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            // getElementsByTagName matches result elements at any depth, in document order, so the
            // list follows the reply's order. A reply with no result element gives an empty list.
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                // Themes are read into SubTheme objects with only their id and logo; the theme id
                // stays at its default.
                SubTheme item = new SubTheme();

                // The children include whitespace text nodes, because getDomElement keeps them.
                // Their name is #text, so they match no branch.
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("AdsThemeId")) {
                        // Empty, padded or non-numeric id text makes Long.parseLong throw
                        // NumberFormatException, which escapes the parser.
                        item.setID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("AdsThemeLogo")) {
                        item.setLogo(node.getTextContent());
                    }
                }
                // A result with none of the known children still adds an item with default fields.
                // A repeated child overwrites the earlier value.
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Parse the XML content of the PlaceApplicationAdsSubThemeList web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<SubTheme> parseSubThemes(String xml) {
        List<SubTheme> items = new ArrayList<SubTheme>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                SubTheme item = new SubTheme();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("AdsSubThemeId")) {
                        item.setID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("AdsSubThemeThemeId")) {
                        // The parent theme id comes from the reply, not from the request's
                        // themeId.
                        item.setThemeID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("AdsSubThemeLogo")) {
                        item.setLogo(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Parse the XML content of the PlaceApplicationAdsList web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<AdsItem> pareAdsList(String xml) {
        List<AdsItem> items = new ArrayList<AdsItem>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                AdsItem item = new AdsItem();

                // Children other than AdsId and AdsImage, and whitespace text nodes, are skipped.
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("AdsId")) {
                        item.setId(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("AdsImage")) {
                        item.setImage(node.getTextContent());
                    }
                }
                // Each result adds one item, even if it lacks both fields.
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetAnnonceImage web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<AdsImage> parseImage(String xml) {
        List<AdsImage> items = new ArrayList<AdsImage>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                AdsImage item = new AdsImage();

                // Only AdsImageName is read; every other child is skipped.
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("AdsImageName")) {
                        item.setName(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        return items;
    }
}
