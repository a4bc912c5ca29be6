/*
 * Builds one detail page per IntranetEvent for a ViewPager and resizes each event photo once it
 * has loaded. The constructor reads button and text colors from the config table, the translated
 * labels, a date formatter and a default photo size, and every page then shares them.
 * instantiateItem inflates a page, initViews fills it from the event at that position and wires
 * its calendar and file buttons, and the page is added to the pager and returned as its own key.
 * The adapter is also the image loading listener, so onLoadingComplete gives each loaded photo's
 * ImageView an aspect-fitted size. mCalendarStart is one Calendar reused for every date formatted.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.etam.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class IntranetEventDetailPagerAdapter extends PagerAdapter implements ImageLoadingListener{

	private Context mContext;
	private List<IntranetEvent> mEvents;
	private DisplayImageOptions mOptions;
	private TranslationsTableAdapter mTranslationsTableAdapter;
	/**
	 * Each color is parsed from a config hex string; mButtonColor has no fallback and stays 0 when
	 * color_nav is missing.
	 */
	private int mButtonColor, mTextColor, mButtonTextColor;
	
	private SimpleDateFormat mDateFormater;
	/**
	 * Shared scratch Calendar: each date is set into it and formatted at once, so no value in it
	 * belongs to a particular page.
	 */
	private Calendar mCalendarStart;
	private String mStringCalendar, mStringFile, mStringHour, mStringFrom ,mStringTo;
	private LinearLayout.LayoutParams mDefaultImageLayout;
	
	public IntranetEventDetailPagerAdapter(Context context, List<IntranetEvent> events){
		mContext = context;
		mEvents = events;
		// Images are cached in memory and on disc, and the same default drawable is shown while
		// loading, on failure and for an empty URI.
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnLoading(R.drawable.bg_img_default)
		.showImageOnFail(R.drawable.bg_img_default)
		.showImageForEmptyUri(R.drawable.bg_img_default)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		mTranslationsTableAdapter = new TranslationsTableAdapter(context);
		ConfigsTableAdapter cfDatabaseAdapter = new ConfigsTableAdapter(context);
		// Config values are stored without the leading '#', which is added here; a malformed value
		// makes Color.parseColor throw out of the constructor.
		String value = cfDatabaseAdapter.getConfig("color_nav");
		if(value != null)
			mButtonColor = Color.parseColor("#" + value);
		value = cfDatabaseAdapter.getConfig("color_text");
		if(value != null)
			mTextColor = Color.parseColor("#" + value);
		else 
			mTextColor = Color.BLACK;
		value = cfDatabaseAdapter.getConfig("color_nav_text");
		if(value != null)
			mButtonTextColor = Color.parseColor("#" + value);
		else
			mButtonTextColor = Color.BLACK;
		SessionManager session = new SessionManager(context);
		// Dates are shown as day/month/year; the locale language comes from the session, with "fr"
		// as its default.
		mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(session.getLanguage("fr"), "fr"));
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		
		TranslationsTableAdapter tbAdapter = new TranslationsTableAdapter(mContext);
		mStringCalendar = tbAdapter.getTranslation("add_calendar", "Add to Calendar").getValue();
		mStringFile = tbAdapter.getTranslation("item_file", "View File").getValue();
		mStringHour = tbAdapter.getTranslation("hour", "hour").getValue();
		// "from" and "to" default to empty strings, so without translations a date range starts
		// with a space and has two spaces between its dates.
		mStringFrom = tbAdapter.getTranslation("from", "").getValue();
		mStringTo = tbAdapter.getTranslation("to", "").getValue();
		// The photo fills the screen width minus a 20dp margin at a 3:2 ratio until a bitmap
		// arrives; e.g. a 1080px screen at density 3 gives w = 1080 - 60 = 1020 and height 680.
		int w = IApplication.SCREEN_WIDTH - (int)Utils.convertDpToPixel(20, context);
		mDefaultImageLayout = new LinearLayout.LayoutParams(w, w*2/3);
	}

	@Override
	public int getCount() {
		return mEvents.size();
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view that instantiateItem returned, so it can be removed from the
		// pager directly.
		container.removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public Object instantiateItem(View container, int position) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fragment = inflater.inflate(R.layout.intranet_event_details_page, (ViewPager)container, false);
		//Init the widgets
		initViews(fragment, position);
		((ViewPager)container).addView(fragment);
		return fragment;
	}

	private void initViews(View view, final int position){
		IntranetEvent event = mEvents.get(position);
		TextView tvEventTitle = (TextView) view.findViewById(R.id.tv_event_title);
		tvEventTitle.setText(event.getTitle());
		tvEventTitle.setTextColor(mTextColor);
		
		TextView tvEventCat = (TextView) view.findViewById(R.id.tv_event_cat);
		tvEventCat.setText(event.getEventCategoryName());
		
		ImageView ivEventPhoto = (ImageView) view.findViewById(R.id.iv_event_photo);
		View layoutPhoto = view.findViewById(R.id.layout_news_photo);
		// The default size is set on every bind; onLoadingComplete later replaces it with one that
		// matches the bitmap's aspect ratio.
		ivEventPhoto.setLayoutParams(mDefaultImageLayout);
		// A null or empty photo URL hides the whole photo block; otherwise loading is asynchronous
		// and reports back to this adapter.
		if(event.getPhoto() == null || event.getPhoto().length()== 0){
			layoutPhoto.setVisibility(View.GONE);
		}
		else{
			layoutPhoto.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(event.getPhoto(), ivEventPhoto, mOptions, this);
		}
		
		TextView tvEventDescription = (TextView)view.findViewById(R.id.tv_event_description);
		tvEventDescription.setText(event.getEventDesc());
		tvEventDescription.setTextColor(mTextColor);
		
		TextView tvEventTime = (TextView) view.findViewById(R.id.tv_event_time);
		TextView tvEventTime2 = (TextView) view.findViewById(R.id.tv_event_time2);
		tvEventTime.setTextColor(mTextColor);
		tvEventTime2.setTextColor(mTextColor);
		
		//Time
		if(event.getDateEnd() != 0 && event.getDateEnd() != event.getDateBegin()){
			mCalendarStart.setTimeInMillis(event.getDateBegin());
			tvEventTime.setText(mStringFrom + " " +mDateFormater.format(mCalendarStart.getTime()));
			mCalendarStart.setTimeInMillis(event.getDateEnd());
			tvEventTime.append(" " + mStringTo + " " +mDateFormater.format(mCalendarStart.getTime()));
		}
		else{
			mCalendarStart.setTimeInMillis(event.getDateBegin());
			tvEventTime.setText(mDateFormater.format(mCalendarStart.getTime()));
		}
		// Hour, label and minutes are joined without spaces, e.g. "14" + "h" + "30" gives "14h30";
		// with no hour the second time line is left as the layout had it.
		if(!TextUtils.isEmpty(event.getEventHour())){
			tvEventTime2.setText(event.getEventHour() + mStringHour + event.getEventMin());
		}
		
		Button btnAddToCalendar = (Button)view.findViewById(R.id.btn_add_to_calendar);
		btnAddToCalendar.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		btnAddToCalendar.setTextColor(mButtonTextColor);
		btnAddToCalendar.setText(mStringCalendar);
		btnAddToCalendar.setVisibility(View.VISIBLE);
		btnAddToCalendar.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The event is read again by position at click time, so the click uses what the
				// list holds then.
				IntranetEvent event = mEvents.get(position);
				// An event without an end (0) ends when it begins.
				long end = event.getDateEnd() == 0 ? event.getDateBegin() : event.getDateEnd();
				Intent intent;
				try{
					// On API 14 and up the event is first inserted through the calendar events
					// content URI; if that start fails, an ACTION_EDIT with the event MIME type is
					// tried. Older versions use only ACTION_EDIT. All paths pass the same begin,
					// end, title and description extras.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						try{
							intent = new Intent(Intent.ACTION_INSERT)
									.setData(Uri.parse("content://com.android.calendar/events"))
									.putExtra("beginTime", event.getDateBegin())
									.putExtra("endTime", end)
									.putExtra("title", event.getTitle())
									.putExtra("description",
											event.getEventDesc());
							mContext.startActivity(intent);
						}catch (Exception e) {
							intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", event.getDateBegin());
							intent.putExtra("endTime", end);
							intent.putExtra("title", event.getTitle());
							intent.putExtra("description",
									event.getEventDesc());
							mContext.startActivity(intent);
						}
					} else {
						intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", event.getDateBegin());
						intent.putExtra("endTime", end);
						intent.putExtra("title", event.getTitle());
						intent.putExtra("description",
								event.getEventDesc());
						mContext.startActivity(intent);
					}
				}catch (Exception e) {
					Translation translation = mTranslationsTableAdapter.getTranslation("authorize_calendar");
					if(translation != null)
						Toast.makeText(mContext, translation.getValue(), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button btnFile = (Button) view.findViewById(R.id.btn_file);
		btnFile.setText(mStringFile);
		btnFile.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		btnFile.setTextColor(mButtonTextColor);
		// The file button appears only for a non-empty file string, which is opened as a URI with
		// ACTION_VIEW; a failure shows the exception message.
		if(event.getFile() != null && event.getFile().length() != 0){
			btnFile.setVisibility(View.VISIBLE);
			btnFile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						IntranetEvent event = mEvents.get(position);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getFile()));
						mContext.startActivity(myIntent);
					}catch (Exception e) {
						Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		else{
			btnFile.setVisibility(View.GONE);
		}
	}
	/**
     * Return the {@link IntranetEvent} associated with a specified position.
     */
    public IntranetEvent getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < mEvents.size() ? mEvents.get(position)
                : null;
    }
    
    public void addItem(IntranetEvent intranetEvent) {
		// Appends to the shared list but does not notify; the caller must call
		// notifyDataSetChanged for the pager to see the new count.
		mEvents.add(intranetEvent);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are their own keys, so identity of the view is the match.
		return view.equals(object);
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores what it receives.
		return null;
	}
	@Override
	public void startUpdate(View container) {
		
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}
	/**
	 * The view is stretched to the margin-reduced screen width and its height scaled by the
	 * bitmap's ratio with integer division; e.g. w = 1020 and an 800x600 bitmap give nh = 1020 *
	 * 600 / 800 = 765. FIT_XY then fills that exact box.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap passingBitmap) {
		int nh;
		//Resize bitmap to fit image view width
		int w = IApplication.SCREEN_WIDTH - (int)Utils.convertDpToPixel(20, mContext);
		int h = passingBitmap.getHeight();
		nh = ( w * h / passingBitmap.getWidth());		
		LinearLayout.LayoutParams resizeLayoutParam = new LinearLayout.LayoutParams(w, nh);
		view.setLayoutParams(resizeLayoutParam);
		view.requestLayout();
		((ImageView)view).setImageBitmap(passingBitmap);
		((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	
}
