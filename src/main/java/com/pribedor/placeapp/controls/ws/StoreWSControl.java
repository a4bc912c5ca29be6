/*
 * Builds SOAP requests for a store's themes, sub-themes, items and delivery countries, and parses
 * the replies. Each request method writes its arguments into an envelope and hands it to fetch
 * with a WebServiceFlag. The listener given to the constructor later gets the reply with that same
 * flag and picks the matching static parse method. The parse methods share one pattern: every
 * "result" element becomes one object, and its child elements fill that object's fields by name.
 * No parse method reads the stored store id.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Country;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the requests for a store's categories, sub-categories and items and for the countries the
 * cart delivers to, and parses their replies. It keeps the id of the store it works for, so that
 * replies can be told apart.
 */
public class StoreWSControl extends BaseWSControl {

    /**
     * Only setStoreId writes this and only getStoreId reads it. Every request method sends the
     * storeId argument passed to it instead.
     */
    private int mStoreId;

    /**
     * lsn is the listener that later receives each reply, tagged with the flag of the request that
     * produced it.
     */
    public StoreWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    public void setStoreId(int storeId) {
        mStoreId = storeId;
    }

    /**
     * @return the store set last, 0 before any
     */
    public int getStoreId() {
        return mStoreId;
    }

    /**
     * PlaceApplicationGetThemeV2( int storeid, String langue, String languedefault )
     */
    public boolean getStoreCategory(int storeId, String language, String fallbackLang) {
        // Arguments are spliced into the envelope as given. For example, storeId 12, language "fr"
        // and fallbackLang "en" produce
        // <tem:storeid>12</tem:storeid><tem:langue>fr</tem:langue><tem:languedefault>en</tem:languedefault>.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetThemeV2><tem:storeid>" +
                storeId +
                "</tem:storeid><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetThemeV2></soapenv:Body></soapenv:Envelope>";

        // GET_STORE_CATEGORY is the flag a listener checks in order to pass the reply to
        // parseStoreCategories.
        fetch(WebServiceCommunicator.WebServiceFlag.GET_STORE_CATEGORY, content);
        // Always returns true. Whether the request succeeded is reported only through the
        // listener.
        return true;
    }

    /**
     * PlaceApplicationGetSubThemeV2( int storeid, long themeid, String langue, String languedefault )
     */
    public boolean getStoreSubCategory(int storeId, long categoryId, String language, String fallbackLang) {
        // categoryId is sent as themeid, the same id that parseStoreCategories reads from ThemeId.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetSubThemeV2><tem:storeid>" +
                storeId +
                "</tem:storeid><tem:themeid>" +
                categoryId +
                "</tem:themeid><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetSubThemeV2></soapenv:Body></soapenv:Envelope>";

        // A listener matches GET_STORE_SUB_CATEGORY and passes the reply to
        // parseStoreSubCategories.
        fetch(WebServiceCommunicator.WebServiceFlag.GET_STORE_SUB_CATEGORY, content);
        return true;
    }

    /**
     * PlaceApplicationGetItemV2( int storeid, long subthemeid, String langue, String languedefault )
     */
    public boolean getStoreItems(int storeId, long subCategoryId, String language, String fallbackLang) {
        // subCategoryId is sent as subthemeid, the id that parseStoreSubCategories reads from
        // SubThemeId.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetItemV2><tem:storeid>" +
                storeId +
                "</tem:storeid><tem:subthemeid>" +
                subCategoryId +
                "</tem:subthemeid><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetItemV2></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_STORE_ITEM, content);
        return true;
    }

    /**
     * PlaceApplicationCountryList( String thekey, long storeid, String langue, String languedefault )
     */
    public boolean getCountries(String key, long storeId, String language, String fallbackLang) {
        // Unlike the other requests, this one sends key first, and its storeId is a long.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationCountryList><tem:thekey>" +
                key +
                "</tem:thekey><tem:storeid>" +
                storeId +
                "</tem:storeid><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationCountryList></soapenv:Body></soapenv:Envelope>";

        // A listener matches GET_COUNTRY and passes the reply to parseStoreCountries.
        fetch(WebServiceCommunicator.WebServiceFlag.GET_COUNTRY, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetThemeV2 web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<StoreCategory> parseStoreCategories(String xml) {
        // The list exists before parsing starts, so a reply that does not parse yields an empty
        // list rather than null.
        List<StoreCategory> items = new ArrayList<StoreCategory>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            // getElementsByTagName searches the whole document at any depth, in document order.
            // Every element named "result" therefore yields one item, wherever it sits in the
            // envelope.
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                // Child nodes include whitespace text nodes named "#text". These match no branch
                // below and are skipped.
                NodeList result = results.item(i).getChildNodes();
                // A fresh item for each result keeps fields from leaking between results. A field
                // missing from the reply keeps the item's default, and a repeated child overwrites
                // the earlier one.
                StoreCategory item = new StoreCategory();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("ThemeId")) {
                        // Text "42" gives 42L. Blank or non-numeric text throws
                        // NumberFormatException, which ends the whole parse with no list returned.
                        item.setID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("ThemeStoreId")) {
                        // Parsed as an int, so a value outside the int range also throws.
                        item.setStoreID(Integer.parseInt(node.getTextContent()));
                    } else if (node.getNodeName().equals("ThemeLogo")) {
                        item.setLogo(node.getTextContent());
                    }
                }
                // The item is added even when none of its children matched a known name.
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetSubThemeV2 web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<StoreSubCategory> parseStoreSubCategories(String xml) {
        List<StoreSubCategory> items = new ArrayList<StoreSubCategory>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                StoreSubCategory item = new StoreSubCategory();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("SubThemeId")) {
                        // Same parsing rules as parseStoreCategories: non-numeric ids throw,
                        // unknown children are skipped.
                        item.setID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("SubThemeStoreId")) {
                        item.setStoreID(Integer.parseInt(node.getTextContent()));
                    } else if (node.getNodeName().equals("SubThemeThemeId")) {
                        // SubThemeThemeId gives the id of the theme this sub-theme belongs to.
                        item.setCategoryID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("SubThemeLogo")) {
                        item.setLogo(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetItemV2 web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static List<StoreItem> parseStoreItem(String xml) {
        List<StoreItem> items = new ArrayList<StoreItem>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                StoreItem item = new StoreItem();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    // Only the logo is read. Every other child of a result is ignored.
                    if (node.getNodeName().equals("ItemLogo")) {
                        item.setLogo(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Parse the XML content of the PlaceApplicationCountryList web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static ArrayList<Country> parseStoreCountries(String xml) {
        // Declared as ArrayList rather than List, unlike the other parse methods.
        ArrayList<Country> items = new ArrayList<Country>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                Country item = new Country();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("CountryId")) {
                        // Non-numeric CountryId text throws NumberFormatException out of this
                        // method.
                        item.setId(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("CountryName")) {
                        item.setName(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        return items;
    }
}
