package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

/**
 * Builds the request for the events of the app's places. Its reply has the shape of the event
 * lists (GetEventsLanguageWSControl.parseEvents).
 */
public class GetPlaceEventsWSControl extends BaseWSControl {

    public GetPlaceEventsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * PlaceApplicationGetPlaceEvent( long articleid, String languedefault )
     */
    public boolean getEvents(long articleId, String fallbackLang) {
        String content =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetPlaceEvent><tem:articleid>" +
                articleId +
                "</tem:articleid><tem:languedefault>" +
                fallbackLang +
                "</tem:languedefault></tem:PlaceApplicationGetPlaceEvent></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT, content);
        return true;
    }
}
