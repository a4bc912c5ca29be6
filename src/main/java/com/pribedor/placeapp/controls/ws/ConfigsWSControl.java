package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request for the place's configs in a language and reads its name/value reply.
 */
public class ConfigsWSControl extends BaseWSControl {

    public ConfigsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetMainDatasLangue( String thecode, String langue, String languedefault )
     */
    public boolean getConfigs(String appCode, String language, String fallbackLang) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetMainDatasLangue><tem:thecode>" +
                appCode +
                "</tem:thecode><tem:langue>" +
                language +
                "</tem:langue><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetMainDatasLangue></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_CONFIG_LANGUAGE, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetMainDatasLangue web service: one result
     * element whose children are the configs, named by their config name.
     *
     * @return the (name, value) pairs in reply order, empty when the XML does not parse
     */
    public static ArrayList<IPair> parseConfigs(String xml) {
        ArrayList<IPair> configs = new ArrayList<IPair>();

        Document doc = getDomElement(xml);

        if (doc != null && doc.getElementsByTagName("result").getLength() > 0) {
            NodeList nodes = doc.getElementsByTagName("result").item(0).getChildNodes();

            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    configs.add(new IPair(node.getNodeName(), node.getTextContent()));
                }
            }
        }

        return configs;
    }
}
