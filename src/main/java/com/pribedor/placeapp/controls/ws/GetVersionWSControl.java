package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;

/**
 * The control of the app's update check (PlaceApplicationIsUpdate). The services only hold one;
 * they send no request through it.
 */
public class GetVersionWSControl extends BaseWSControl {

    public GetVersionWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }
}
