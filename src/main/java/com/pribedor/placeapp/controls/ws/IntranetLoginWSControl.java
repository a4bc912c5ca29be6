/*
 * Builds the login, forgotten-password, password-change, config and verification requests as SOAP
 * envelopes, and sends each through fetch with its own WebServiceCommunicator flag. Static helpers
 * read the replies. Email and password values go through escapeXml, while codes, ids, device ids
 * and languages are inserted as given. The numeric helpers parse the first child of the first
 * matching element with Long.parseLong and return 0 when there is no document or no such element.
 * parseConfigs collects the children of the first result element into an ordered map.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetLoginWSControl extends BaseWSControl {

    public IntranetLoginWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * Escapes XML special characters so user text cannot alter the SOAP envelope.
     */
    private static String escapeXml(String value) {
        // Single quotes are encoded too, so p&ss'1 is sent as p&amp;ss&#39;1. A null value stays
        // null.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * IntranetConnect( String thecode, String thedeviceid, String email, String
     * password, String thedevicetype )
     */
    public boolean login(String appCode, String email, String password, String mobileId) {
        // The device type is always the fixed text AD. mobileId is inserted unescaped as
        // thedeviceid, while email and password are escaped.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetConnect><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:thedeviceid>" +
                mobileId +
                "</tem:thedeviceid><tem:email>" +
                escapeXml(email) +
                "</tem:email><tem:password>" +
                escapeXml(password) +
                "</tem:password><tem:thedevicetype>AD</tem:thedevicetype></tem:IntranetConnect></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_LOGIN, content);
        return true;
    }

    /**
     * Retrieve the member id from the first result node
     * 
     * @return the member id, 0 when there is none
     */
    public static long getMemberId(String xml) {
        // Stays 0 only when there is no document or no result element. If a result exists, its
        // first child must be present and hold a decimal long. An empty element makes
        // getFirstChild return null and the call fails. Text such as 12a throws
        // NumberFormatException instead of returning 0.
        long result = 0;

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            if (results.getLength() > 0) {
                result = Long.parseLong(results.item(0).getFirstChild().getTextContent());
            }
        }

        return result;
    }

    /**
     * IntranetGetPassword( String thecode, String email, String langue )
     */
    public boolean forgotPassword(String appCode, String email, String langue) {
        // Only email is escaped; langue and appCode go in as given.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGetPassword><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:email>" +
                escapeXml(email) +
                "</tem:email><tem:langue>" +
                langue +
                "</tem:langue></tem:IntranetGetPassword></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_FORGOT_PASSWORD, content);
        return true;
    }

    /**
     * IntranetChangePassword( String thecode, long memberid, String langue,
     * String pwd, String oldpwd )
     */
    public boolean changePasssword(String appCode, long memberId, String langue, String oldPassword, String newPassword) {
        // The arguments arrive as oldPassword then newPassword, but the envelope writes
        // newPassword into pwd first and oldPassword into oldpwd second. This matches the javadoc
        // order, so swapping the two parameters at a call site would send them reversed.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetChangePassword><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberId +
                "</tem:memberid><tem:langue>" +
                langue +
                "</tem:langue><tem:pwd>" +
                escapeXml(newPassword) +
                "</tem:pwd><tem:oldpwd>" +
                escapeXml(oldPassword) +
                "</tem:oldpwd></tem:IntranetChangePassword></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_CHANGE_PASSWORD, content);
        return true;
    }

    /**
     * IntranetGetConfig( String thecode )
     */
    public boolean getConfigs(String appCode) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGetConfig><tem:thecode>" +
                appCode +
                "</tem:thecode></tem:IntranetGetConfig></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_CONFIG, content);
        return true;
    }

    /**
     * Parse the XML content of the IntranetGetConfig web service
     * 
     * @return the config values by node name
     */
    public static Map<String, String> parseConfigs(String xml) {
        // LinkedHashMap keeps entries in the order their nodes appear in the reply.
        Map<String, String> values = new LinkedHashMap<String, String>();

        Document doc = getDomElement(xml);

        // A reply without a result element, such as a fault, gives no values.
        if (doc != null && doc.getElementsByTagName("result").getLength() > 0) {
            Node result = doc.getElementsByTagName("result").item(0);
            NodeList nodes = result.getChildNodes();

            // Every child node becomes an entry, not only elements, so whitespace between elements
            // is stored under the key #text. A name that repeats keeps its first position in the
            // map but takes the last value.
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                values.put(node.getNodeName(), node.getTextContent());
            }
        }

        return values;
    }

    /**
     * Retrieve the IntranetGetPassword result node
     */
    public static long getIntranetPasswordResult(String xml) {
        long result = 0;

        Document doc = getDomElement(xml);

        if (doc != null) {
            // This is the only helper that looks for the IntranetGetPasswordResponse element
            // instead of result. It reads the text of that element's first child, including all
            // text beneath it. A missing child or non-numeric text makes the call throw, as in
            // getMemberId.
            NodeList results = doc.getElementsByTagName("IntranetGetPasswordResponse");

            if (results.getLength() > 0) {
                result = Long.parseLong(results.item(0).getFirstChild().getTextContent());
            }
        }

        return result;
    }

    /**
     * IntranetVerif( String thecode, long memberid )
     */
    public boolean intranetVerif(String appCode, long memberID) {
        // memberID is written in decimal as memberid, and appCode is inserted as given.
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetVerif><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:memberid>" +
                memberID +
                "</tem:memberid></tem:IntranetVerif></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_VARIF, content);
        return true;
    }

    /**
     * Retrieve the IntranetVerif result node
     */
    public static long getIntranetVerif(String xml) {
        long result = 0;

        Document doc = getDomElement(xml);

        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");

            if (results.getLength() > 0) {
                // The reading is the same as in getMemberId: the first child of the first result
                // element, parsed as a long. The value stays 0 when no document or no result
                // element exists.
                result = Long.parseLong(results.item(0).getFirstChild().getTextContent());
            }
        }

        return result;
    }
}
