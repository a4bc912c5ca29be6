package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the requests for the place's gallery, plain or themed (categories, then the pictures
 * of each), and parses their replies.
 */
public class PicturesWSControl extends BaseWSControl {

    public PicturesWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetPictures( String articleid, String languedefault )
     */
    public boolean getPictures(String articleId, String fallbackLang) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetPictures><tem:articleid>" +
                articleId +
                "</tem:articleid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetPictures></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_PICTURE, content);
        return true;
    }

    /**
     * PlaceApplicationGetGalleryPictures( String articleid, String languedefault )
     */
    public boolean getCategories(String funSpotId, String fallbackLang) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetGalleryPictures><tem:articleid>" +
                funSpotId +
                "</tem:articleid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetGalleryPictures></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_GALLERY_CATS, content);
        return true;
    }

    /**
     * PlaceApplicationPicturesForGetGallery( long galleryid, String languedefault )
     */
    public boolean getPicturesGallery(long categoryId, String fallbackLang) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationPicturesForGetGallery><tem:galleryid>" +
                categoryId +
                "</tem:galleryid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationPicturesForGetGallery></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_GALLERY_ITEMS, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetPictures web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static ArrayList<Picture> parsePictures(String xml) {
        ArrayList<Picture> items = new ArrayList<Picture>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                Picture item = new Picture();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("PictureUrl")) {
                        item.setUrl(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetGalleryPictures web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static ArrayList<GalleryCategory> parseCategories(String xml) {
        ArrayList<GalleryCategory> items = new ArrayList<GalleryCategory>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                GalleryCategory item = new GalleryCategory();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("GalleryId")) {
                        item.setId(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("GalleryLogo")) {
                        item.setLogo(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Parse the XML content of the PlaceApplicationPicturesForGetGallery web service, which has the
     * shape of the plain gallery's.
     *
     * @return the pictures in reply order, empty when the XML does not parse
     */
    public static ArrayList<Picture> parsePicturesGallery(String xml) {
        return parsePictures(xml);
    }
}
