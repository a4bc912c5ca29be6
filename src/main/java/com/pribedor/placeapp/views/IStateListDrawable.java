package com.pribedor.placeapp.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A button background from two configured colours (hex without '#'): one while pressed or
 * selected, the other otherwise.
 */
public class IStateListDrawable extends StateListDrawable {

    public IStateListDrawable(String colorNormal, String colorPressed) {
        ColorDrawable pressed = new ColorDrawable(Color.parseColor("#" + colorPressed));
        addState(new int[]{android.R.attr.state_pressed}, pressed);
        addState(new int[]{android.R.attr.state_selected}, pressed);
        addState(new int[]{}, new ColorDrawable(Color.parseColor("#" + colorNormal)));
    }
}
