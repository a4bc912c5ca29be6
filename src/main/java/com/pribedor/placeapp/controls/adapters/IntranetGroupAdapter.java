/*
 * Lists intranet groups as rows with name, description and a View button that opens
 * GroupDashboardActivity with the bound group as the "group" extra. Button colors come from the
 * static CONFIGS map of IntranetDashboardFragment, and a ViewHolder keeps each row's views so the
 * button is styled and labelled only when a row is first inflated.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.etam.R;

import java.util.List;

public class IntranetGroupAdapter extends ArrayAdapter<IntranetGroup>{

	private int mBtnBgColor, mBtnTextColor, mBtnConerRadius;
	
	public IntranetGroupAdapter(Context context, List<IntranetGroup> groups) {
		super(context, R.layout.item_intranet_allcontact, groups);
		try {
			// A missing key makes the string "#null", which parseColor rejects; either failure
			// sets both colors to the fixed fallbacks, even if the other was valid.
			mBtnBgColor = Color.parseColor("#"+IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBack"));
			mBtnTextColor = Color.parseColor("#"+IntranetDashboardFragment.CONFIGS.get("IntraColorTitleText"));
		} catch (Exception e) {
			mBtnBgColor = 0xFF0101BC;
			mBtnTextColor = Color.WHITE;
		}
		// The corner radius is 5dp converted to pixels for this device.
		mBtnConerRadius = (int) Utils.convertDpToPixel(5, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
	      if(convertView == null){
	    	  // Rows use item_intranet_group; the layout passed to super is not what this getView
	    	  // inflates.
	    	  convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_intranet_group, parent, false);
	    	  viewHolder = new ViewHolder();
	    	  viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
	          viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
	          viewHolder.btnView = (Button) convertView.findViewById(R.id.btn_view);
	          // The label is looked up in the translations table once per inflated row; recycled
	          // rows keep it.
	          viewHolder.btnView.setText(new TranslationsTableAdapter(getContext()).getTranslation("view", "View").getValue());
	          viewHolder.btnView.setTextColor(mBtnTextColor);
	          viewHolder.btnView.setBackgroundDrawable(Utils.createRoundedConerDrawable(mBtnBgColor, mBtnConerRadius));
	          convertView.setTag(viewHolder);
	      }
	      else {
	          viewHolder = (ViewHolder) convertView.getTag();
	      }
	      IntranetGroup group = getItem(position);
	      viewHolder.tvName.setText(group.getName());
	      viewHolder.tvDescription.setText(group.getDescription());
	      // The listener is replaced on every bind, so a recycled row opens its current group.
	      viewHolder.btnView.setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		  Intent intent = new Intent(getContext(), GroupDashboardActivity.class);
	    		  intent.putExtra("group", group);
	    		  getContext().startActivity(intent);
	    	  }
	      });
	      return convertView;
	}
	
	private class ViewHolder{
		TextView tvName, tvDescription;
		Button btnView;
	}

}
