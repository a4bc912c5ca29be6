package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.List;

/**
 * Builds the request for the events the home shows and parses its reply.
 */
public class GetEventsHomeWSControl extends BaseWSControl {

    public GetEventsHomeWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetEventHomeLangueHomeV2( long articleid, String langue, int thenumber )
     */
    public boolean getEvents(long articleId, String language, int count) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetEventHomeLangueHomeV2><tem:articleid>" +
                articleId +
                "</tem:articleid><tem:langue>" +
                language +
                "</tem:langue><tem:thenumber>" +
                count +
                "</tem:thenumber></tem:PlaceApplicationGetEventHomeLangueHomeV2></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_HOME, content);
        return true;
    }

    /**
     * Parse the XML content of the PlaceApplicationGetEventHomeLangueHomeV2 web service, which has the
     * shape of the event lists.
     *
     * @param home true for the home's events, the only ones this control asks for
     * @return the events in reply order, empty when the XML does not parse
     */
    public static List<Event> parseEvents(String xml, boolean home) {
        return GetEventsLanguageWSControl.parseEvents(xml);
    }
}
