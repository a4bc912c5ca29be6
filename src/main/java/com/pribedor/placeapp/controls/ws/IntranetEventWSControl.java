/*
 * Builds SOAP envelopes for four event queries and hands each to the inherited fetch with a flag
 * naming the operation. A separate static getEvent(String) turns a reply's result elements into
 * IntranetEvent items. The request methods and the parser share no state. The flag passed to fetch
 * is the only thing, besides the operation element, that sets one request apart from another.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the requests for the member's events, today's events, a group's events and one event,
 * and parses their replies into IntranetEvent items.
 */
public class IntranetEventWSControl extends BaseWSControl {

    public IntranetEventWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * The member's events, all of them.
     */
    public boolean getEvent(String appCode, long memberID) {
        // The member id is a long, written as decimal digits: appCode "A1" and memberID 42 give
        // <tem:thecode>A1</tem:thecode><tem:memberid>42</tem:memberid> inside IntranetGetEvent.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGetEvent><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberID +
                "</tem:memberid></tem:IntranetGetEvent></soapenv:Body></soapenv:Envelope>";

        // Only this flag and the operation element set this request apart from getTodayEvent's.
        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_EVENT, content);
        // true is returned once fetch has been called; it carries no result of the request.
        return true;
    }

    /**
     * The member's events that take place today.
     */
    public boolean getTodayEvent(String appCode, long memberID) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetTodayEvent><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberID +
                "</tem:memberid></tem:IntranetTodayEvent></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_TODAY_EVENT, content);
        return true;
    }

    /**
     * One event, by the id a home item carries.
     */
    public boolean getEventDetail(String appCode, String eventId) {
        // Unlike the member queries, the id is a String placed in an eventid element, and no
        // member id is sent.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetEventAlone><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:eventid>" +
                eventId +
                "</tem:eventid></tem:IntranetGroupeGetEventAlone></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_EVENT_DETAIL, content);
        return true;
    }

    /**
     * The group's events, all of them.
     */
    public boolean getGroupEvent(String appCode, String groupID) {
        // The group id goes in a groupeid element; otherwise only the operation name differs from
        // getEventDetail's envelope.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetEvent><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:groupeid>" +
                groupID +
                "</tem:groupeid></tem:IntranetGroupeGetEvent></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_EVENT, content);
        return true;
    }

    /**
     * Parse the XML content of the event web services. A missing or empty end date gives 0.
     *
     * @return the event list, an ArrayList (passed on as a Serializable extra)
     */
    public static List<IntranetEvent> getEvent(String xml) {
        List<IntranetEvent> items = new ArrayList<IntranetEvent>();

        // When getDomElement yields null, the loop is skipped and the empty list is returned.
        Document doc = getDomElement(xml);

        if (doc != null) {
            // getElementsByTagName matches result elements at any depth in document order, so
            // items keep the reply's order.
            NodeList results = doc.getElementsByTagName("result");

            for (int i = 0; i < results.getLength(); i++) {
                // The children may include text or whitespace nodes; their names match none of the
                // branches below, so they are skipped.
                NodeList result = results.item(i).getChildNodes();
                // A fresh item per result: elements the result lacks leave its fields at
                // IntranetEvent's defaults.
                IntranetEvent item = new IntranetEvent();

                // If an element name repeats within one result, the later one overwrites the
                // earlier.
                for (int j = 0; j < result.getLength(); j++) {
                    Node node = result.item(j);

                    if (node.getNodeName().equals("IntraEventTitle")) {
                        item.setTitle(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraCatEventName")) {
                        item.setEventCategoryName(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraEventPhoto")) {
                        item.setPhoto(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraEventDesc")) {
                        item.setEventDesc(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraEventDateBegin")) {
                        // Both dates go through getSOAPDateLong, which turns the element text into
                        // a long.
                        item.setDateBegin(getSOAPDateLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraEventDateEnd")) {
                        item.setDateEnd(getSOAPDateLong(node.getTextContent()));
                    } else if (node.getNodeName().equals("IntraEventHour")) {
                        item.setEventHour(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraEventMin")) {
                        item.setEventMin(node.getTextContent());
                    } else if (node.getNodeName().equals("IntraEventFile")) {
                        item.setFile(node.getTextContent());
                    }
                }
                // The item is added even when no child matched, so each result element yields
                // exactly one item.
                items.add(item);
            }
        }

        return items;
    }
}
