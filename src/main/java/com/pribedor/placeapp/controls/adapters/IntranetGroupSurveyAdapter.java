/*
 * Lists surveys in two fixed groups of an ExpandableListView: group 0 shows the newForm list and
 * group 1 the myForm list, each under a translated header. The group index decides which list
 * getChild reads, the button label, and which activity a row tap opens. Header taps run a
 * single-selection toggle on mSelectedGroup, and initData loads the labels and colors once, in the
 * constructor.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsReportActivity;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.etam.R;

import java.util.List;

public class IntranetGroupSurveyAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * mNewSurvey backs group 0 and mMySurvey backs group 1; the constructor takes the new list
	 * before the own list.
	 */
	private List<Form> mMySurvey, mNewSurvey;
	private ExpandableListView mListView;
	private int colorBackground1, colorText1;
	private int colorBackground2, colorText2;
	/**
	 * Group titles and button labels, all set once by initData.
	 */
	private String				stringNewForm, stringMyForm, stringResponse, stringView;

	public IntranetGroupSurveyAdapter(ExpandableListView listView, Context ctx, List<Form> newForm,
			List<Form> myForm) {
		this.mContext = ctx;
		mMySurvey = myForm;
		mNewSurvey = newForm;
		this.mListView = listView;
		initData();
	}

	/**
	 * Index of the highlighted header, or -1 once it has been tapped shut; starting at 0
	 * highlights the first header without this adapter expanding it.
	 */
	private int mSelectedGroup = 0;

	@Override
	public Form getChild(int groupPosition, int childPosititon) {
		// Any position other than 0 reads mMySurvey; getGroupCount returning 2 keeps 1 as the only
		// other value.
		return (groupPosition == 0) ? mNewSurvey.get(childPosititon) : mMySurvey.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_intranet_group_survey, parent, false);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_date);
			holder.btnView = (Button) convertView.findViewById(R.id.btn_view);
			// Colors are fixed for the adapter's lifetime, so the button is styled once at
			// inflation.
			holder.btnView.setBackgroundDrawable(Utils.createRoundedConerDrawable(colorBackground2, 5));
			holder.btnView.setTextColor(colorText2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Form item = getChild(groupPosition, childPosition);
		holder.tvTitle.setText(item.getTitle());
		// Group 0 rows show the response label and group 1 rows the view label; the date is
		// cleared in both so a recycled row never keeps old text.
		if(groupPosition == 0){
			holder.btnView.setText(stringResponse);
			holder.tvTime.setText("");
		}else{
			holder.btnView.setText(stringView);
			holder.tvTime.setText("");
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches pass the Form under "survey"; group 0 opens the questions screen
				// and group 1 opens the report screen.
				if (groupPosition == 0) {// New survey
					Intent i = new Intent(mContext, GroupSurveyQuestionsActivity.class);

					i.putExtra("survey", getChild(groupPosition, childPosition));

					mContext.startActivity(i);
				} else {// My survey
					Intent i = new Intent(mContext, GroupSurveyQuestionsReportActivity.class);

					i.putExtra("survey", getChild(groupPosition, childPosition));

					mContext.startActivity(i);
				}
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupPosition == 0 ? mNewSurvey.size() : mMySurvey.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupPosition == 0 ? stringNewForm : stringMyForm;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_intranet_group_form_section, parent, false);
		}
		((TextView) convertView).setText(getGroup(groupPosition));
		if (groupPosition == mSelectedGroup) {
			((TextView) convertView).setBackgroundColor(colorBackground1);
			((TextView) convertView).setTextColor(colorText1);
		} else {
			((TextView) convertView).setBackgroundColor(colorBackground2);
			((TextView) convertView).setTextColor(colorText2);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With group 0 selected, tapping 1 collapses 0 and expands 1; tapping 1 again sets
				// -1 and collapses it, so the next tap expands without collapsing anything.
				if (mSelectedGroup != groupPosition) {
					if (mSelectedGroup >= 0)
						mListView.collapseGroup(mSelectedGroup);
					mSelectedGroup = groupPosition;
					mListView.expandGroup(groupPosition);
				} else {
					mSelectedGroup = -1;
					mListView.collapseGroup(groupPosition);
				}
				// Redraws the headers so their colors follow the new selection.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		Button btnView;
	}

	private void initData() {
		TranslationsTableAdapter taTranslations = new TranslationsTableAdapter(mContext);
		stringNewForm = taTranslations.getTranslation("New_survey", "New Survey").getValue();
		stringMyForm = taTranslations.getTranslation("result", "Result").getValue();
		stringResponse = taTranslations.getTranslation("response", "Response").getValue();
		stringView = taTranslations.getTranslation("view", "View").getValue();
		// A missing key makes parseColor throw on "#null", and any failure resets both colors of
		// the pair to the fallback.
		try {
			colorBackground1 = Color.parseColor("#"
					+ IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBackLight"));
			colorText1 = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleTextLight"));
		} catch (Exception e) {
			colorBackground1 = 0xff0101bc;
			colorText1 = Color.WHITE;
		}
		try {
			colorBackground2 = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBack"));
			colorText2 = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleText"));
		} catch (Exception e) {
			colorBackground2 = 0xff0101bc;
			colorText2 = Color.WHITE;
		}
	}
}
