package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;

/**
 * The events of the app's places, in order.
 */
public class PlaceEventsTableAdapter extends EventsHomeTableAdapter {

    public PlaceEventsTableAdapter(Context context) {
        super(context, "place_events");
    }
}
