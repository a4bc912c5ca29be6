/*
 * Feeds an expandable list with one or two groups: when today's events list is non-empty, group 0
 * holds those events and group 1 holds the home entries; otherwise a single group holds the home
 * entries. getGroupCount makes that choice, and getChild, getChildrenCount and getGroup all repeat
 * the same "group 0 and more than one group" test, so those three must stay in step with it. Both
 * kinds of child share one row layout, and getChildView fills it by the runtime type of the child.
 * Because rows are recycled, it resets visibility and backgrounds on every bind. The constructor
 * loads the hour, from and to labels once through initTranslations, while getGroup reads the
 * translation table on every call.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.objects.IntranetHome;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.etam.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The Class IntranetHomeAdapter.
 */
public class IntranetHomeAdapter extends BaseExpandableListAdapter {

	/** The mHome. */
	private List<IntranetHome> mHome;

	/** The mTodayEvents. */
	private List<IntranetEvent> mTodayEvents;

	/**
	 * Both placeholder cases and the empty-URI case show bg_img_default. Bitmaps are cached in
	 * memory and on disk, and large images are downsampled by powers of two.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(
					R.drawable.bg_img_default).showImageForEmptyUri(
					R.drawable.bg_img_default).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	/** The mContext. */
	private Context mContext;

	/** The mDateFormater. */
	private SimpleDateFormat mDateFormater;

	/** The m hour. */
	private String mStringHour;

	/**
	 * Prefix placed before the begin date when an event spans a range of dates.
	 */
	private String mStringFrom;

	/**
	 * Placed between the begin and end dates of a ranged event.
	 */
	private String mStringTo;

	/**
	 * Background for event rows and group headers, resolved once from resources so each bind does
	 * not look it up again.
	 */
	private int mGroupColorBg;

	/**
	 * Instantiates a new intranet home adapter.
	 * 
	 * @param context
	 *            the context
	 * @param todayEvent
	 *            the today event
	 * @param home
	 *            the home
	 */
	public IntranetHomeAdapter(Context context, List<IntranetEvent> todayEvent,
			List<IntranetHome> home) {
		mContext = context;
		mTodayEvents = todayEvent;
		mHome = home;
		// The locale's language comes from the session, with "fr" passed to getLanguage and "fr"
		// as the country. The pattern itself is purely numeric.
		mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(
				new SessionManager(context).getLanguage("fr"), "fr"));
		mGroupColorBg = context.getResources().getColor(R.color.intranet_group_bg_tab_normal);
		
		// This must run after mContext is assigned, because initTranslations builds its table
		// adapter from mContext.
		initTranslations();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChild(int , int)
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Group 0 means events only when two groups exist. With a single group, every group index
		// maps to mHome.
		if (groupPosition == 0 && getGroupCount() > 1) {
			return mTodayEvents.get(childPosititon);
		} else {

			return mHome.get(childPosititon);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The ids repeat across groups, so child 0 of the events group and child 0 of the home
		// group both get id 0. hasStableIds returns false to match.
		return childPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosititon,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row is inflated and its views are cached in a ViewHolder.
		// Otherwise the recycled row's holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_intranet_home, parent, false);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tvContent2 = (TextView) convertView
					.findViewById(R.id.tv_content2);
			holder.tvContent3 = (TextView) convertView
					.findViewById(R.id.tv_content3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row is chosen by the item's type rather than by group position, so it stays correct
		// whichever group the item came from.
		Object item = getChild(groupPosition, childPosititon);
		if (item instanceof IntranetEvent) {
			IntranetEvent event = (IntranetEvent) item;

			ImageLoader.getInstance().displayImage(event.getPhoto(), holder.imageView, mOptions);
			holder.tvTitle.setText(event.getTitle());
			holder.tvContent.setText(mDateFormater.format(new Date(event
					.getDateBegin())));
			// An end of 0 or an end equal to the begin shows a single date. Any other end shows
			// "<from> begin <to> end", with the two labels coming from the translation table.
			if (event.getDateEnd() == 0
					|| event.getDateEnd() == event.getDateBegin()) {
				holder.tvContent.setText(mDateFormater.format(new Date(event
						.getDateBegin())));
			} else {
				holder.tvContent.setText(mStringFrom + " "
						+ mDateFormater.format(new Date(event.getDateBegin())));
				holder.tvContent.append(" "
						+ mStringTo
						+ " "
						+ mDateFormater.format(new Date(event.getDateEnd())));
			}
			holder.tvContent2.setText(event.getEventCategoryName());
			// The hour, the translated hour label and the minute are concatenated with no spaces
			// between them.
			holder.tvContent3.setText(event.getEventHour() + mStringHour
					+ event.getEventMin());
			// These two lines are re-shown here because a recycled home row may have hidden them.
			holder.tvContent2.setVisibility(View.VISIBLE);
			holder.tvContent3.setVisibility(View.VISIBLE);
			((ViewGroup)convertView).getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
			// Event rows take the group colour with a transparent first child. Home rows, further
			// down, set the opposite, so that neither row type keeps the other's look after
			// recycling.
			convertView.setBackgroundColor(mGroupColorBg);
		} else {
			IntranetHome home = (IntranetHome) item;

			holder.tvTitle.setText(home.getTitle());
			holder.tvContent.setText(home.getDesc());
			// Home rows show only a title and a description, so the category and time lines are
			// removed from the layout.
			holder.tvContent2.setVisibility(View.GONE);
			holder.tvContent3.setVisibility(View.GONE);

			
			ImageLoader.getInstance().displayImage(home.getUrlPhoto(), holder.imageView, mOptions);
			
			((ViewGroup)convertView).getChildAt(0).setBackgroundResource(R.drawable.intranet_search_bg);
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// This must mirror getChild's branch; otherwise the list would request positions outside
		// the list being read.
		if (groupPosition == 0 && getGroupCount() > 1) {
			return mTodayEvents.size();
		} else {
			return mHome.size();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public String getGroup(int groupPosition) {
		// Only the events group has a title, and the home group returns null. A new
		// TranslationsTableAdapter is created on each call.
		if (groupPosition == 0 && getGroupCount() > 1) {
			TranslationsTableAdapter taTranslations = new TranslationsTableAdapter(
					mContext);
			return taTranslations.getTranslation("today", "Today").getValue();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		// A null or empty events list gives a single group, so the home list is then reached
		// through group 0.
		if (mTodayEvents != null && mTodayEvents.size() != 0) {
			return 2;
		} else {
			return 1;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupView(int,
	 * boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_intranet_event_group, parent, false);
			
			// The colour is set only when the header is inflated; recycled headers keep it.
			convertView.setBackgroundColor(mGroupColorBg);
		}
		// The group layout's root must be a TextView, or this cast throws.
		TextView tvGroup = ((TextView) convertView);

		tvGroup.setText(getGroup(groupPosition));
		// only the today events group, when present, shows its title
		if (getGroupCount() == 1 || groupPosition == 1) {
			tvGroup.setVisibility(View.GONE);
		} else {
			tvGroup.setVisibility(View.VISIBLE);
		}
		// consume clicks so the group header does not collapse
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		// Ids come from positions, as the getters above show, so they are not stable across data
		// changes.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Loads the hour, from and to translations.
	 */
	private void initTranslations() {

		// Each label is looked up by key and kept in a field for getChildView to use.
		TranslationsTableAdapter taTranslations = new TranslationsTableAdapter(
				mContext);

		mStringHour = taTranslations.getTranslation("hour", "hour").getValue();

		mStringFrom = taTranslations.getTranslation("from", "").getValue();
		mStringTo = taTranslations.getTranslation("to", "").getValue();
	}

	/**
	 * The Class ViewHolder.
	 */
	private class ViewHolder {

		/** The image photo. */
		ImageView imageView;

		/** The title. */
		TextView tvTitle;

		/** The tv content. */
		TextView tvContent;

		/** The category name. */
		TextView tvContent2;

		/** The event time. */
		TextView tvContent3;
	}
}
