/*
 * Requests the coupons of one article and reads the reply into Coupon objects holding an id and a
 * photo. getCoupons starts the request through the inherited fetch, which reports to the listener
 * given at construction. parseCoupons is called separately on the reply text.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the place's coupons and parses its reply.
 */
public class GetCouponsWSControl extends BaseWSControl {

    public GetCouponsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetCoupon( long articleid, String languedefault )
     */
    public boolean getCoupons(long articleId, String fallbackLang) {
        // Only the article id and the fallback language are sent; there is no key and no current
        // language.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetCoupon><tem:articleid>" +
                articleId +
                "</tem:articleid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetCoupon></soapenv:Body></soapenv:Envelope>";

        // True is returned for every call; the request's outcome arrives at the listener.
        fetch(WebServiceCommunicator.WebServiceFlag.GET_COUPON, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetCoupon web service
     *
     * @return the items in reply order, empty when the XML does not parse
     */
    public static ArrayList<Coupon> parseCoupons(String xml) {
        ArrayList<Coupon> items = new ArrayList<Coupon>();

        Document doc = getDomElement(xml);

        if (doc != null) {
            // Matches result elements at any depth, in document order. A reply without them gives
            // an empty list.
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                NodeList result = results.item(i).getChildNodes();
                Coupon item = new Coupon();

                // Whitespace text children, kept by getDomElement, are named #text and match no
                // branch.
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("CouponId")) {
                        // Empty or non-numeric CouponId text throws NumberFormatException, and the
                        // whole parse fails.
                        item.setID(Long.parseLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("CouponPhoto")) {
                        item.setPhoto(node.getTextContent());
                    }
                }
                // Every result yields a coupon, even one lacking both fields.
                items.add(item);
            }
        }

        return items;
    }
}
