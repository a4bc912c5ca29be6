package com.pribedor.placeapp.listeners;

import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

/**
 * Receives the life cycle of a web-service request started through a BaseWSControl.
 */
public interface WebServiceCommunicatorListener {

    void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag);

    void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error);

    void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response);
}
