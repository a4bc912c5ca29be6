/*
 * Shows group documents as an expandable list: each header is a document category and its children
 * are that category's documents, with mDocuments.get(i) holding the documents of
 * mCategories.get(i). Headers behave as an accordion, where tapping one collapses the previously
 * selected header, expands the tapped one and colors it with the light theme colors; tapping the
 * selected header again collapses it and clears the selection. A document row opens
 * GroupDocDetailActivity, and its attachment area opens the file URL through an app chooser. The
 * context must be a BaseActivity, because the row click casts it to one to read the nav title.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.GroupDocDetailActivity;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.etam.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntranetGroupDocAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<List<GroupDocument>> mDocuments;
	private List<GroupDocumentCategory> mCategories;
	private ExpandableListView mListView;
	private int colorBackground1, colorText1, colorBackground2, colorText2;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	private String stringPostBy, stringView;
	/**
	 * Index of the header drawn with the light colors; -1 means none. It starts at 0, which only
	 * colors the first header, while expansion is left to the list view.
	 */
	private int mSelectedGroup = 0;
	
	public IntranetGroupDocAdapter(Context context, ExpandableListView listView, List<GroupDocumentCategory> cats, List<List<GroupDocument>> docs) {
		mContext = context;
		mDocuments = docs;
		mCategories = cats;
		mListView = listView;
		initData();
	}
	
	@Override
	public GroupDocument getChild(int groupPosition, int childPosititon) {
		// The two lists must stay parallel, since a category index with no matching document list
		// throws here.
		return mDocuments.get(groupPosition).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_intranet_doc, parent, false);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tvCreator = (TextView) convertView.findViewById(R.id.tv_creator);
			viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			viewHolder.tvAttachment = (TextView)convertView.findViewById(R.id.tv_filename);
			viewHolder.layoutAttachment = convertView.findViewById(R.id.layout_attachment);
			viewHolder.btnView = (Button) convertView.findViewById(R.id.btn_view);
			// This styling runs only when a row is first inflated; recycled rows keep it.
			viewHolder.btnView.setBackgroundDrawable(Utils.createRoundedConerDrawable(colorBackground2, 5));
			viewHolder.btnView.setTextColor(colorText2);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final GroupDocument item = getChild(groupPosition, childPosition);
		viewHolder.tvTitle.setText(item.getName());
		viewHolder.btnView.setText(stringView);
		viewHolder.tvCreator.setText(stringPostBy + " " + item.getCreatorName());
		// Cleared on every bind so a recycled row shows no earlier file name.
		viewHolder.tvAttachment.setText("");
		viewHolder.tvDescription.setText(item.getDescription());
		viewHolder.tvTime.setText(mDateFormater.format(new Date(item.getCreatedDate())));
		viewHolder.btnView.setText(stringView);

		// Listeners are replaced on every bind so a recycled row acts on its current child, and
		// the child is fetched again at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupDocDetailActivity.class);
				intent.putExtra("document", getChild(groupPosition, childPosition));
				// Throws ClassCastException when the adapter was given a context that is not a
				// BaseActivity.
				intent.putExtra("title", ((BaseActivity)mContext).getNavTitle());
				mContext.startActivity(intent);
			}
		});
		// Uses the document captured at bind time; its file URL is parsed only when tapped.
		viewHolder.layoutAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(item.getFileUrl()));
					mContext.startActivity(Intent.createChooser(intent, "Choose application")); 
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mDocuments.get(groupPosition).size();
	}

	@Override
	public GroupDocumentCategory getGroup(int groupPosition) {
		return mCategories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mCategories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The header layout's root must be a TextView, because the view is cast to one below.
			convertView = inflater.inflate(R.layout.item_intranet_group_form_section, parent, false);
		}
		((TextView)convertView).setText(getGroup(groupPosition).getTitle());
		if(groupPosition == mSelectedGroup){
			((TextView)convertView).setBackgroundColor(colorBackground1);
			((TextView)convertView).setTextColor(colorText1);
		}
		else{
			((TextView)convertView).setBackgroundColor(colorBackground2);
			((TextView)convertView).setTextColor(colorText2);
		}
		convertView.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				// Example: with header 0 selected, tapping 2 collapses 0, expands 2 and selects 2;
				// tapping 2 again collapses it and sets -1; a later tap on 1 skips the collapse
				// because nothing is selected.
				if(mSelectedGroup != groupPosition){
					if(mSelectedGroup >= 0)
						mListView.collapseGroup(mSelectedGroup);
					mSelectedGroup = groupPosition;
					mListView.expandGroup(groupPosition);
				}
				else {
					mSelectedGroup = -1;
					mListView.collapseGroup(groupPosition);
				}
				// Redraws the headers so the light and normal colors follow the new selection.
				IntranetGroupDocAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are positions, so they do not identify items across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Loads the two labels and two color pairs; each pair falls back to the fixed colors on its
	 * own when its config entry is missing or invalid.
	 */
	private void initData()
	{
		TranslationsTableAdapter taTranslations = new TranslationsTableAdapter(mContext);
		stringView = taTranslations.getTranslation("view_comment", "View Comment").getValue();
		stringPostBy = taTranslations.getTranslation("post_by","Post by").getValue();
		//colors
		try {
			colorBackground1 = Color.parseColor("#"+IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBackLight"));
			colorText1 = Color.parseColor("#"+IntranetDashboardFragment.CONFIGS.get("IntraColorTitleTextLight"));
		} catch (Exception e) {
			colorBackground1 = 0xff0101bc;
			colorText1 = Color.WHITE;
		} 
		try {
			colorBackground2 = Color.parseColor("#"+IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBack"));
			colorText2 = Color.parseColor("#"+IntranetDashboardFragment.CONFIGS.get("IntraColorTitleText"));
		} catch (Exception e) {
			colorBackground2 = 0xff0101bc;
			colorText2 = Color.WHITE;
		} 
	}
	public class ViewHolder {

		TextView tvTitle;
		TextView tvDescription;
		TextView tvTime;
		TextView tvCreator;
		TextView tvAttachment;
		View layoutAttachment;
		Button btnView;
	}
}
