/*
 * Checks the signed-in home feed, the events tab with its calendar, the event detail pager and the
 * event XML parser, all under Robolectric. Home and event tests start from signIn and reach the
 * current tab through two fragment managers: first the main content fragment, then its child in
 * frm_intranet_content. The feed is an expandable list in which group 0 holds today's events and
 * group 1 holds the paged items. tapChild turns a group and child into the flat position that
 * performItemClick needs, and nextStarted waits for the intent the tap starts. Calendar days are
 * picked by real touch events on the week row, which is located by date arithmetic.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.CalendarView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.intranet.GroupDocDetailActivity;
import com.pribedor.placeapp.activities.intranet.GroupPhotoDetailActivity;
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.activities.MainActivity;
import com.pribedor.placeapp.activities.intranet.EventDetailsActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.GroupFormQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsActivity;
import com.pribedor.placeapp.controls.adapters.IntranetHomeAdapter;
import com.pribedor.placeapp.controls.ws.IntranetEventWSControl;
import com.pribedor.placeapp.fragments.intranet.IntranetEventFragment;
import com.pribedor.placeapp.fragments.intranet.IntranetHomeFragment;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.pribedor.placeapp.objects.IntranetHome;
import com.sollatra.etam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeEventTest extends AppTestBase {

    /** The dashboard's current tab. */
    private static Fragment tab(MainActivity activity) {
        // The main activity's content fragment holds the intranet screen, and that fragment's
        // child manager holds the tab now shown; a missing outer fragment makes this throw.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frm_main_content)
                .getChildFragmentManager().findFragmentById(R.id.frm_intranet_content);
    }

    private static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            // Rows are either events or home items, and any other type fails the cast.
            titles.add(item instanceof IntranetEvent ? ((IntranetEvent) item).getTitle() : ((IntranetHome) item).getTitle());
        }
        return titles;
    }

    private static List<Object> children(IntranetHomeAdapter adapter, int group) {
        List<Object> children = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            children.add(adapter.getChild(group, i));
        }
        return children;
    }

    private static Intent nextStarted(MainActivity activity) throws InterruptedException {
        // A lambda cannot assign a local variable, so a one-slot array carries the intent out.
        // Robolectric removes each intent as it returns it, so the poll keeps the first non-null
        // one.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Taps the feed's row of the group's child. */
    private static void tapChild(ExpandableListView list, int group, int child) {
        // The group and child are packed into one long, then converted to the flat row the
        // ListView sees, which also counts group headers and the expanded children above.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    private static IntranetHomeAdapter homeAdapter(ExpandableListView list) {
        return (IntranetHomeAdapter) list.getExpandableListAdapter();
    }

    private static ExpandableListView openHome(MainActivity activity) throws InterruptedException {
        assertTrue(tab(activity) instanceof IntranetHomeFragment);
        ExpandableListView list = tab(activity).getView().findViewById(R.id.list);
        // Two groups, with children in the second, means that today's events and the first feed
        // page have both arrived.
        waitFor(() -> homeAdapter(list).getGroupCount() == 2 && homeAdapter(list).getChildrenCount(1) > 0);
        return list;
    }

    @Test
    public void homeShowsTodaysEventsAndTheFirstPage() throws Exception {
        MainActivity activity = signIn();
        ExpandableListView list = openHome(activity);
        IntranetHomeAdapter adapter = homeAdapter(list);

        assertEquals("Today", adapter.getGroup(0));
        // Today's events sit in group 0, in order, ahead of the feed.
        assertEquals(Arrays.asList("Art fair", "Morning run"), titles(children(adapter, 0)));
        List<String> items = titles(children(adapter, 1));
        // Only the first page of 15 is shown before any scrolling.
        assertEquals(15, items.size());
        assertEquals("Item 01", items.get(0));
        assertEquals("Item 15", items.get(14));
    }

    @Test
    public void tappingAnItemOpensItByItsType() throws Exception {
        MainActivity activity = signIn();
        ExpandableListView list = openHome(activity);

        // Tapping an event in group 0 passes the whole list of today's events along with the
        // tapped position, so the detail pager can page between them; position 1 is the second
        // event.
        tapChild(list, 0, 1);
        Intent it = nextStarted(activity);
        assertEquals(EventDetailsActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(1, it.getIntExtra("position", -1));
        assertEquals(Arrays.asList("Art fair", "Morning run"), titles((List<?>) it.getSerializableExtra("items")));
        assertEquals("Home", it.getStringExtra("title"));

        // ev: the event is fetched first.
        tapChild(list, 1, 0);
        it = nextStarted(activity);
        assertEquals(EventDetailsActivity.class.getName(), it.getComponent().getClassName());
        // A fetched feed event arrives alone in the items list, with its group id and the isHome
        // flag set.
        assertEquals(Arrays.asList("Board meeting"), titles((List<?>) it.getSerializableExtra("items")));
        assertEquals("1", it.getStringExtra("group_id"));
        assertTrue(it.getBooleanExtra("isHome", false));

        tapChild(list, 1, 1);
        it = nextStarted(activity);
        assertEquals(GroupFormQuestionsActivity.class.getName(), it.getComponent().getClassName());
        // A form row passes a Form under the form extra; a survey row uses the survey extra, and
        // its profile type is kept.
        Form form = (Form) it.getSerializableExtra("form");
        assertEquals(1, form.getId());
        assertEquals("Item 02", form.getTitle());

        tapChild(list, 1, 2);
        it = nextStarted(activity);
        assertEquals(GroupSurveyQuestionsActivity.class.getName(), it.getComponent().getClassName());
        form = (Form) it.getSerializableExtra("survey");
        assertEquals(2, form.getId());
        assertEquals("SP", form.getProfileType());

        // ms, dc, ph: the message, document or photo is fetched first.
        tapChild(list, 1, 3);
        it = nextStarted(activity);
        assertEquals(MessageDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("The board meets on Thursday", ((IntranetMessage) it.getSerializableExtra("message")).getContent());

        tapChild(list, 1, 4);
        it = nextStarted(activity);
        assertEquals(GroupDocDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("March minutes", ((GroupDocument) it.getSerializableExtra("document")).getName());

        tapChild(list, 1, 5);
        it = nextStarted(activity);
        assertEquals(GroupPhotoDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("Barbecue", ((GroupPhoto) it.getSerializableExtra("photo")).getName());
    }

    @Test
    public void feedPagesOnWhenScrolledToItsEnd() throws Exception {
        MainActivity activity = signIn();
        ExpandableListView list = openHome(activity);
        IntranetHomeAdapter adapter = homeAdapter(list);

        // The next page starts after the last item.
        list.setSelection(list.getCount() - 1);
        // Selecting the last flat row, the feed's end, is expected to load the second page, which
        // holds only the last 2 items.
        waitFor(() -> adapter.getChildrenCount(1) == 17);
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 17; i++) {
            // %02d pads to two digits, so the expected titles run from Item 01 to Item 17, showing
            // that the second page follows the first with no gap or repeat.
            expected.add(String.format("Item %02d", i));
        }
        assertEquals(expected, titles(children(adapter, 1)));
    }

    @Test
    public void eventsListThenTheCalendarDay() throws Exception {
        MainActivity activity = signIn();
        View eventTab = activity.findViewById(R.id.tab_event);
        eventTab.performClick();
        waitFor(() -> tab(activity) instanceof IntranetEventFragment);
        IntranetEventFragment fragment = (IntranetEventFragment) tab(activity);
        ListView list = fragment.getView().findViewById(R.id.list);
        // In list mode the events tab holds every listed event, not just today's.
        waitFor(() -> list.getCount() > 0);
        assertFalse(fragment.isShowCalendar());
        assertEquals(Arrays.asList("Art fair", "Morning run", "Quiz night", "Summer camp"), shownTitles(list));

        // A second tap on the tab shows the calendar, on today.
        eventTab.performClick();
        assertTrue(fragment.isShowCalendar());
        CalendarView calendar = fragment.getView().findViewById(R.id.calendar);
        // The calendar is measured only after layout settles, and a nonzero height shows that it
        // is really displayed.
        waitFor(() -> !calendar.isLayoutRequested());
        assertTrue(calendar.getHeight() > 0);
        // In calendar mode the list narrows to the selected day, which starts as today.
        assertEquals(Arrays.asList("Art fair", "Morning run"), shownTitles(list));
        // pickDay(1) selects tomorrow and pickDay(3) the day three days ahead, and each filters
        // the list to that day's events.
        pickDay(calendar, 1);
        assertEquals(Arrays.asList("Art fair"), shownTitles(list));
        pickDay(calendar, 3);
        assertEquals(Arrays.asList("Quiz night"), shownTitles(list));

        list.performItemClick(null, 0, 0);
        // Tapping the filtered list passes only the shown day's events, so position 0 is the one
        // event listed.
        Intent it = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(Arrays.asList("Quiz night"), titles((List<?>) it.getSerializableExtra("items")));
        assertEquals(0, it.getIntExtra("position", -1));

        // A third tap hides the calendar and brings back all 4 events.
        eventTab.performClick();
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.calendar).getVisibility());
        assertEquals(4, list.getCount());
    }

    @Test
    public void anOpenGroupShowsItsEvents() throws Exception {
        MainActivity activity = signIn();
        // With the static GROUP set, the events tab lists that group's events instead of the
        // member's.
        GroupDashboardActivity.GROUP = new IntranetGroup();
        GroupDashboardActivity.GROUP.setId("1");
        try {
            activity.findViewById(R.id.tab_event).performClick();
            waitFor(() -> tab(activity) instanceof IntranetEventFragment);
            ListView list = tab(activity).getView().findViewById(R.id.list);
            waitFor(() -> list.getCount() > 0);
            assertEquals(Arrays.asList("Board meeting"), shownTitles(list));
        } finally {
            // The reset runs in finally so that later tests, which expect no open group, are not
            // affected even if an assertion fails.
            GroupDashboardActivity.GROUP = null;
        }
    }

    private static List<String> shownTitles(ListView list) {
        List<Object> items = new ArrayList<>();
        // getItemAtPosition reads from the adapter, so rows that are off screen are included too.
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i));
        }
        return titles(items);
    }

    /** Picks the day so many days from today with a tap on it, its month shown. */
    private static void pickDay(CalendarView calendar, int days) throws InterruptedException {
        LocalDate day = LocalDate.now().plusDays(days);
        // setDate moves to the day without animation and centres its month, so the week rows are
        // in place before the tap.
        calendar.setDate(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), false, true);
        waitFor(() -> !calendar.isLayoutRequested());
        // Row n of the list is the nth week from the calendar's first day's; a row holds the
        // week's number, then its 7 days.
        LocalDate min = Instant.ofEpochMilli(calendar.getMinDate()).atZone(ZoneId.systemDefault()).toLocalDate();
        ListView weeks = weeks(calendar);
        // Days from the minimum date, plus the minimum date's own column, give the offset from the
        // start of its week, and dividing by 7 gives the week row. The first visible position is
        // subtracted because getChildAt counts only rows on screen. For example, with min in
        // column 3 and the day 10 days later, (10 + 3) / 7 = row 1.
        View week = weeks.getChildAt((int) ((ChronoUnit.DAYS.between(min, day) + column(calendar, min)) / 7)
                - weeks.getFirstVisiblePosition());
        // The row is split into 8 equal cells, the week number and then 7 days, so column c is
        // tapped at the centre of cell c + 1, at (1.5 + c) / 8 of the width; column 0 is tapped at
        // 1.5/8.
        float x = week.getWidth() * (1.5f + column(calendar, day)) / 8;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot and time make the row see a tap and select that day.
        week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, week.getHeight() / 2f, 0));
        week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, week.getHeight() / 2f, 0));
    }

    /** The day's place in the calendar's week, from 0. */
    private static int column(CalendarView calendar, LocalDate day) {
        // DayOfWeek runs from Monday as 1 to Sunday as 7, while Calendar runs from Sunday as 1 to
        // Saturday as 7; value % 7 + 1 converts the first to the second, and subtracting the first
        // day of the week modulo 7 gives the column. For example, Sunday becomes 7 % 7 + 1 = 1,
        // and with Monday (2) first, (1 - 2 + 7) % 7 = 6, the last column.
        return (day.getDayOfWeek().getValue() % 7 + 1 - calendar.getFirstDayOfWeek() + 7) % 7;
    }

    /** The calendar's list of weeks. */
    private static ListView weeks(View view) {
        // A depth-first search that returns the first ListView found, either the view itself or a
        // descendant, and null when there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView weeks = weeks(((ViewGroup) view).getChildAt(i));
            if (weeks != null) {
                return weeks;
            }
        }
        return null;
    }

    private static IntranetEvent event(String title, long begin, long end, String photo, String file) {
        IntranetEvent event = new IntranetEvent();
        event.setTitle(title);
        event.setDateBegin(begin);
        event.setDateEnd(end);
        event.setPhoto(photo);
        event.setFile(file);
        // Every event gets the same hour and minute, which the detail page renders as 20hour15.
        event.setEventHour("20");
        event.setEventMin("15");
        return event;
    }

    /** The page the pager shows, once laid out. */
    private static View currentPage(ViewPager pager) throws InterruptedException {
        // After layout each page sits at its own left offset, so the page whose left edge equals
        // the pager's scroll position is the one shown; null is returned if none matches.
        waitFor(() -> !pager.isLayoutRequested());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void detailPagesFromTheGivenPosition() throws Exception {
        Calendar day = Calendar.getInstance();
        // clear zeroes every field, seconds and milliseconds included, so begin is an exact value
        // that the add-to-calendar intent can be compared against.
        day.clear();
        day.set(2030, Calendar.JULY, 1, 9, 0);
        long begin = day.getTimeInMillis();
        // The same Calendar is reused for the end, six days and eight hours after begin.
        day.set(2030, Calendar.JULY, 7, 17, 0);
        // The first event has no end (0), a photo and no file; the second has an end, an empty
        // photo and a file, so the two pages cover each variant.
        ArrayList<IntranetEvent> items = new ArrayList<>(Arrays.asList(
                event("Open day", begin, 0, "http://place.example/upload/events/run.jpg", null),
                event("Summer camp", begin, day.getTimeInMillis(), "", "http://place.example/upload/events/camp.pdf")));
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.sollatra.etam", EventDetailsActivity.class.getName())
                .putExtra("items", items).putExtra("position", 1).putExtra("title", "Events");
        EventDetailsActivity activity = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("Events", ((TextView) activity.findViewById(R.id.tv_nav_title)).getText().toString());
        // Position 1 makes the pager start on the second event.
        assertEquals(1, pager.getCurrentItem());

        View page = currentPage(pager);
        assertEquals("Summer camp", ((TextView) page.findViewById(R.id.tv_event_title)).getText().toString());
        // With an end, both dates show, each after a space.
        assertEquals(" 01/07/2030  07/07/2030", ((TextView) page.findViewById(R.id.tv_event_time)).getText().toString());
        assertEquals("20hour15", ((TextView) page.findViewById(R.id.tv_event_time2)).getText().toString());
        // An empty photo hides the photo area.
        assertEquals(View.GONE, page.findViewById(R.id.layout_news_photo).getVisibility());

        page.findViewById(R.id.btn_add_to_calendar).performClick();
        Intent it = shadowOf(activity).getNextStartedActivity();
        // Add to calendar starts an insert intent carrying the event's begin time and title.
        assertEquals(Intent.ACTION_INSERT, it.getAction());
        assertEquals(begin, it.getLongExtra("beginTime", 0));
        assertEquals("Summer camp", it.getStringExtra("title"));
        page.findViewById(R.id.btn_file).performClick();
        it = shadowOf(activity).getNextStartedActivity();
        // The file button starts a view intent on the event's file URL.
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals(Uri.parse("http://place.example/upload/events/camp.pdf"), it.getData());

        // Switching without animation shows the first event's page.
        pager.setCurrentItem(0, false);
        page = currentPage(pager);
        // With an end of 0 only the begin date shows, a photo shows its area, and a null file
        // hides the file button.
        assertEquals("01/07/2030", ((TextView) page.findViewById(R.id.tv_event_time)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_news_photo).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_file).getVisibility());

        activity.findViewById(R.id.btn_nav_left).performClick();
        // The left nav button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventParserReadsTheDates() {
        // Three results cover a UTC time, an end with a +02:00 offset, fractional seconds, an
        // empty end tag and a result with no end tag at all.
        List<IntranetEvent> events = IntranetEventWSControl.getEvent("<r><result><IntraEventTitle>A</IntraEventTitle>"
                + "<IntraEventDateBegin>2026-05-01T18:30:00Z</IntraEventDateBegin>"
                + "<IntraEventDateEnd>2026-05-03T18:30:00+02:00</IntraEventDateEnd></result>"
                + "<result><IntraEventTitle>B</IntraEventTitle><IntraEventDateBegin>2026-05-01T18:30:00.5Z</IntraEventDateBegin>"
                + "<IntraEventDateEnd></IntraEventDateEnd></result>"
                + "<result><IntraEventDateBegin>2026-05-01T18:30:00Z</IntraEventDateBegin></result></r>");
        assertTrue(events instanceof ArrayList);
        assertEquals(3, events.size());
        assertEquals(1777660200000L, events.get(0).getDateBegin());
        // The end is the same wall time two days later but two hours ahead of UTC, so it lies two
        // days minus 7200000 ms after the begin.
        assertEquals(1777660200000L + 2 * 86400000L - 7200000L, events.get(0).getDateEnd());
        // The .5 seconds add 500 ms to the same instant.
        assertEquals(1777660200500L, events.get(1).getDateBegin());
        // No end date, empty or absent, reads as 0.
        assertEquals(0, events.get(1).getDateEnd());
        assertEquals(0, events.get(2).getDateEnd());
        // Truncated XML yields an empty list rather than an exception.
        assertTrue(IntranetEventWSControl.getEvent("<result><IntraEventTitle>").isEmpty());
    }
}
