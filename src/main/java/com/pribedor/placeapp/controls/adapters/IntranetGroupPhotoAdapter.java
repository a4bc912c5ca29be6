/*
 * Shows photos grouped by document category in an ExpandableListView, with one header per
 * GroupDocumentCategory and one row per GroupPhoto. The two lists are parallel, so the photos for
 * category i sit at index i of mPhotos. initData runs once in the constructor to load the
 * translated labels and the header and button colors that every later getGroupView and
 * getChildView call reuses. Header taps collapse the previously selected group before expanding
 * the tapped one, tracked in mSelectedGroup, and row taps open GroupPhotoDetailActivity.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.GroupPhotoDetailActivity;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.etam.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntranetGroupPhotoAdapter extends BaseExpandableListAdapter {
	
	/**
	 * One formatter renders every row's date as day/month/year, using the device's default locale
	 * and time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater= new SimpleDateFormat("dd/MM/yyyy");
	private Context mContext;
	/**
	 * Indexed by group first, so getChildrenCount and getChild need an inner list for every
	 * category index below mCategories.size().
	 */
	private List<List<GroupPhoto>> mPhotos;
	private List<GroupDocumentCategory> mCategories;
	private ExpandableListView mListView;
	/**
	 * The "1" pair colors the selected header; the "2" pair colors the other headers and the row
	 * buttons.
	 */
	private int colorBackground1, colorText1;
	private int colorBackground2, colorText2;
	/**
	 * Shared by every photo: images are cached in memory and on disk, the default background shows
	 * while loading, on failure or for an empty URI, and bitmaps are downsampled by powers of two.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default)
			.showImageForEmptyUri(R.drawable.bg_img_default).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	private String stringView;
	/**
	 * Keeps a trailing space so the creator name can be appended directly.
	 */
	private String mStringPostBy;
	public IntranetGroupPhotoAdapter(Context context, ExpandableListView listView,
			List<GroupDocumentCategory> categories, List<List<GroupPhoto>> photos) {
		this.mContext = context;
		this.mPhotos = photos;
		this.mCategories = categories;
		this.mListView = listView;
		initData();
	}

	/**
	 * Index of the highlighted header, or -1 once the open group has been tapped shut; starting at
	 * 0 draws the first header highlighted, though this adapter never expands it on its own.
	 */
	private int mSelectedGroup = 0;

	@Override
	public GroupPhoto getChild(int groupPosition, int childPosititon) {
		return mPhotos.get(groupPosition).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated and are cached on its tag;
		// recycled rows only have their content rebound below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_intranet_photo, parent, false);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvPostby = (TextView) convertView.findViewById(R.id.tv_postby);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.btnView = (Button) convertView.findViewById(R.id.btn_viewcomment);
			// The button style depends only on colors fixed at construction, so setting it once at
			// inflation survives recycling.
			holder.btnView.setBackgroundDrawable(Utils.createRoundedConerDrawable(colorBackground2, 5));
			holder.btnView.setTextColor(colorText2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GroupPhoto item = getChild(groupPosition, childPosition);
		holder.tvTitle.setText(item.getName());
		holder.tvPostby.setText(mStringPostBy + item.getCreatorName());
		holder.btnView.setText(stringView);
		holder.tvDescription.setText(item.getPhotoDesc());
		holder.tvTime.setText(mDateFormater.format(new Date(item.getPhotoDate())));
		holder.btnView.setText(stringView); 
		
		ImageLoader.getInstance().displayImage(item.getPhotoUrl(), holder.imgPhoto, mOptions);
		// The listener is replaced on every bind, so a recycled row opens the photo at its current
		// position rather than an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every photo opens the detail screen. The context must be a BaseActivity here, or
				// the cast throws.
				Intent intent= new Intent(mContext, GroupPhotoDetailActivity.class);
				intent.putExtra("photo", getChild(groupPosition, childPosition));
				intent.putExtra("title", ((BaseActivity)mContext).getNavTitle());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mPhotos.get(groupPosition).size();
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
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The section layout is cast to TextView below, so its root must be a TextView.
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_intranet_group_form_section, parent, false);
		}
		((TextView) convertView).setText(getGroup(groupPosition).getTitle());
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
				// With group 0 selected, tapping group 1 collapses 0, selects 1 and expands it;
				// tapping 1 again sets -1 and collapses it, and a later tap on 0 skips the
				// collapse because nothing is selected.
				if (mSelectedGroup != groupPosition) {
					if (mSelectedGroup >= 0)
						mListView.collapseGroup(mSelectedGroup);
					mSelectedGroup = groupPosition;
					mListView.expandGroup(groupPosition);
				} else {
					mSelectedGroup = -1;
					mListView.collapseGroup(groupPosition);
				}
				// Redraws the headers so the highlight follows the new mSelectedGroup.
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
		TextView tvTitle, tvPostby;
		TextView tvTime;
		ImageView imgPhoto;
		TextView tvDescription;
		View layoutAttachment;
		Button btnView;
	}

	private void initData() {
		// Labels are read only here, so later translation changes appear only in a newly built
		// adapter.
		TranslationsTableAdapter taTranslations = new TranslationsTableAdapter(mContext);
		stringView = taTranslations.getTranslation("view_comment", "View Comment").getValue();
		mStringPostBy=taTranslations.getTranslation("post_by", "Post by").getValue()+" ";
		// A missing key turns the string into "#null" and parseColor throws; any failure resets
		// both colors of the pair to the fallback, even if the first one parsed.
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
