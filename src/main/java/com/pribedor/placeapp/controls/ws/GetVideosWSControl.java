/*
 * Requests the videos for an article id and parses the reply into Video objects with two ids, a
 * file and a thumbnail. getVideos concatenates funSpotId and the fallback language into a SOAP
 * envelope that fetch sends with GET_VIDEO. parseVideos is static and works only on the reply
 * text.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the place's videos and parses its reply.
 */
public class GetVideosWSControl extends BaseWSControl {

    public GetVideosWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetVideo( String articleid, String languedefault )
     */
    public boolean getVideos(String funSpotId, String fallbackLang) {
        // funSpotId is a String written into articleid as is, so getVideos("42", "en") sends
        // articleid 42 and languedefault en.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetVideo><tem:articleid>" +
                funSpotId +
                "</tem:articleid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetVideo></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_VIDEO, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetVideo web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static ArrayList<Video> parseVideos(String xml) {
        ArrayList<Video> items = new ArrayList<Video>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                // Each result gives one Video in document order, even with none of the four
                // elements present; other children, including whitespace text nodes, fail every
                // name check and are skipped.
                Video item = new Video();

                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("VideoId")) {
                        item.setID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("VideoArticleId")) {
                        // VideoId and VideoArticleId are both parsed as long; an empty or
                        // non-numeric value throws NumberFormatException from this method.
                        item.setArticleID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("VideoFile")) {
                        item.setVideo(node.getTextContent());
                    } else if (node.getNodeName().equals("VideoThumbnail")) {
                        // VideoFile and VideoThumbnail are kept as raw text; if an element
                        // repeats, its setter is called once per occurrence, the last one last.
                        item.setThumbnail(node.getTextContent());
                    }
                }
                items.add(item);
            }
        }

        return items;
    }
}
