/*
 * Shows languages as single-line text rows in the language_item layout, using the language title
 * as the label. Every row uses one text colour, read once from the "color_text" config at
 * construction; black is used when that config is absent.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.objects.Language;
import com.sollatra.etam.R;

import java.util.List;

public class LanguageAdapter extends ArrayAdapter<Language>{
	public LanguageAdapter(Context context,
			List<Language> objects) {
		super(context, R.layout.language_item, objects);

		// The config stores the colour without a leading '#', so it is prefixed before parsing.
		// For example, "FF0000" becomes "#FF0000", which is red. Color.parseColor throws
		// IllegalArgumentException on a malformed value.
		String textColor = new ConfigsTableAdapter(getContext()).getConfig("color_text");
		if (textColor != null) {
			mTextColor = Color.parseColor("#"+textColor);
		}else{
			mTextColor = Color.BLACK;
		}
	}

	private int mTextColor;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title = null;
		// The language_item layout's root must be a TextView, since both new and recycled rows are
		// cast to one.
		if (convertView == null) {

			title = (TextView) LayoutInflater.from(getContext()).inflate(
					R.layout.language_item, parent, false);
			
			
		} else {
			
			title = (TextView) convertView;
		}
		
		// The colour is applied on every bind, so recycled rows are always repainted.
		title.setTextColor(mTextColor);
		title.setText(getItem(position).getTitle());

		return title;
	}

}
