/*
 * Loads the member's events, or the open group's events when GroupDashboardActivity.GROUP is set,
 * and shows them in a list under a calendar that stays hidden until setIsShowCalendar(true). A
 * reply replaces mEvents, and showEvents refills mShownEvents from it. It runs again on each
 * reply, mode switch and day pick, in calendar mode keeping only the events that overlap
 * mSelectedDay. The row adapter reads mShownEvents, and a tap sends a copy of that list with the
 * tapped position to EventDetailsActivity. The request is cancelled in onDestroy.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.EventDetailsActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetEventWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the member's events, or the events of GroupDashboardActivity.GROUP when a group is open.
 * In calendar mode it shows the events of the day picked in the calendar. Tapping an event opens
 * EventDetailsActivity on the events shown.
 */
public class IntranetEventFragment extends BaseFragment implements WebServiceCommunicatorListener,
        CalendarView.OnDateChangeListener {

    private SessionManager mSessionManager;
    private TranslationsTableAdapter mTATranslations;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private CalendarView mCalendarView;
    private IntranetEventWSControl mControl;
    private ArrayAdapter<IntranetEvent> mAdapter;
    /**
     * Every event from the last reply, replaced as a whole on each reply. showEvents filters from
     * it.
     */
    private List<IntranetEvent> mEvents = new ArrayList<IntranetEvent>();
    /**
     * The events on screen: all of them in list mode, the picked day's in calendar mode.
     */
    private List<IntranetEvent> mShownEvents = new ArrayList<IntranetEvent>();
    /**
     * false until setIsShowCalendar switches it, so the fragment starts in list mode.
     */
    private boolean isShowCalendar = false;
    /**
     * The day picked in the calendar, at midnight; today until another is picked.
     */
    private Calendar mSelectedDay;
    /**
     * Formats event days as dd/MM/yyyy, set up in initComponents.
     */
    private SimpleDateFormat mDateFormater;
    /**
     * Translated labels for the row texts. "from" and "to" fall back to an empty text.
     */
    private String mStringHour, mStringFrom, mStringTo;
    /**
     * As in the home feed: the placeholder shows while loading, on failure and without a photo.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.bg_img_default)
            .showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_event, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = new TranslationsTableAdapter(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);
        mCalendarView = (CalendarView) getView().findViewById(R.id.calendar);
        // Hidden here, not in the layout, whose attributes a calendar hands on to the views it
        // builds inside itself.
        mCalendarView.setVisibility(View.GONE);
        mControl = new IntranetEventWSControl(getActivity(), this);
        // The locale's language is the session language, with "fr" as the default.
        mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(mSessionManager.getLanguage("fr"), "fr"));
        mStringHour = mTATranslations.getTranslation("hour", "hour").getValue();
        mStringFrom = mTATranslations.getTranslation("from", "").getValue();
        mStringTo = mTATranslations.getTranslation("to", "").getValue();

        // The adapter is bound to mShownEvents, which showEvents clears and refills but never
        // reassigns. That is why notifyDataSetChanged is enough to show new contents.
        mAdapter = new ArrayAdapter<IntranetEvent>(getActivity(), R.layout.item_intranet_home, mShownEvents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused and only their contents are reset below.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_intranet_home, parent, false);
                }
                IntranetEvent event = getItem(position);
                // The image loader fills the photo with the options above, so rows without a photo
                // show the placeholder.
                ImageLoader.getInstance().displayImage(event.getPhoto(), (ImageView) convertView.findViewById(R.id.img_photo), mOptions);
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(event.getTitle());
                // The dates read as in the home feed: one date, or "<from> <start> <to> <end>".
                String date = mDateFormater.format(new Date(event.getDateBegin()));
                // An end of 0 or an end equal to the start means a single day. Otherwise the row
                // reads the from label, the start date, the to label and the end date, separated
                // by spaces.
                if (event.getDateEnd() != 0 && event.getDateEnd() != event.getDateBegin()) {
                    date = mStringFrom + " " + date + " " + mStringTo + " " + mDateFormater.format(new Date(event.getDateEnd()));
                }
                ((TextView) convertView.findViewById(R.id.tv_content)).setText(date);
                ((TextView) convertView.findViewById(R.id.tv_content2)).setText(event.getEventCategoryName());
                ((TextView) convertView.findViewById(R.id.tv_content3)).setText(TextUtils.isEmpty(event.getEventHour())
                        ? "" : event.getEventHour() + mStringHour + event.getEventMin());
                return convertView;
            }
        };
        mListView.setAdapter(mAdapter);
        // Starts at today's date with the current time. The call below drops the time.
        mSelectedDay = Calendar.getInstance();
        // Passes today's fields back through onSelectedDayChange so mSelectedDay sits at midnight
        // before any filtering. mEvents is still empty here, so this only clears the list.
        onSelectedDayChange(mCalendarView, mSelectedDay.get(Calendar.YEAR), mSelectedDay.get(Calendar.MONTH),
                mSelectedDay.get(Calendar.DAY_OF_MONTH));

        // No open group means the member's own events. The navigation title is set only in this
        // case.
        if (GroupDashboardActivity.GROUP == null) {
            ((BaseActivity) getActivity()).setNavTitle(mTATranslations.getTranslation("intranet_event", "Events").getValue());
            mControl.getEvent(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID());
        } else {
            mControl.getGroupEvent(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId());
        }
    }

    @Override
    protected void addListener() {
        mCalendarView.setOnDateChangeListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(getActivity(), EventDetailsActivity.class);
                // A copy is sent, so refilling mShownEvents later does not touch the extra.
                // position indexes this list because the adapter shows mShownEvents in order.
                it.putExtra("items", new ArrayList<IntranetEvent>(mShownEvents));
                it.putExtra("position", position);
                it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                startActivity(it);
            }
        });
    }

    public boolean isShowCalendar() {
        return isShowCalendar;
    }

    /**
     * Switches between the list of all events and the calendar with the picked day's events.
     */
    public void setIsShowCalendar(boolean isShowCalendar) {
        this.isShowCalendar = isShowCalendar;
        // Showing or hiding the calendar is followed by a refill, since the filter depends on the
        // mode.
        mCalendarView.setVisibility(isShowCalendar ? View.VISIBLE : View.GONE);
        showEvents();
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        // clear() resets every field, including hour and minute, so set(year, month, dayOfMonth)
        // gives midnight. The month is 0-based, as CalendarView passes it.
        mSelectedDay.clear();
        mSelectedDay.set(year, month, dayOfMonth);
        showEvents();
    }

    /**
     * Fills the list: every event, or in calendar mode those from whose first day to whose last
     * day (the first when there is no end) the picked day falls.
     */
    private void showEvents() {
        mShownEvents.clear();
        long dayStart = mSelectedDay.getTimeInMillis();
        Calendar next = (Calendar) mSelectedDay.clone();
        // next is the following midnight, so the picked day is the half-open span from dayStart up
        // to next.
        next.add(Calendar.DAY_OF_MONTH, 1);
        for (IntranetEvent event : mEvents) {
            // An event with no end (0) counts as lasting from its start only.
            long end = event.getDateEnd() == 0 ? event.getDateBegin() : event.getDateEnd();
            // In calendar mode an event is kept when it starts before next and ends at or after
            // dayStart. For example, an event running from the day before the picked day to the
            // day after is kept, and one ending the day before is not.
            if (!isShowCalendar || (event.getDateBegin() < next.getTimeInMillis() && end >= dayStart)) {
                mShownEvents.add(event);
            }
        }
        // The list is refilled in place and then the adapter is notified.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);
        // Both requests sent here return events, so the flag is not checked.
        mEvents = IntranetEventWSControl.getEvent(response);
        showEvents();
    }

    @Override
    public void onDestroy() {
        // Cancels the event request when the fragment is destroyed.
        mControl.cancel();
        super.onDestroy();
    }
}
