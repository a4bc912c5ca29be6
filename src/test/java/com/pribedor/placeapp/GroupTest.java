/*
 * Drives the group screens end to end under Robolectric. A signed-in member opens the Group tab
 * and picks a row, and each test then works inside the GroupDashboardActivity that the row starts.
 * The helpers chain in order: myGroups clicks the tab and waits for the list, openGroup clicks the
 * row's view button and captures the started intent, and open builds the dashboard from that
 * intent. open then waits until the dashboard's static GROUP has an access type, so no test reads
 * GROUP too early. GROUP is one static field shared by every dashboard, so tests read the group's
 * state there, and one test checks that it is cleared once the dashboard is destroyed.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MainActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.GroupFormQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.fragments.intranet.GroupHomeFragment;
import com.pribedor.placeapp.fragments.intranet.GroupMessageFragment;
import com.pribedor.placeapp.fragments.intranet.IntranetEventFragment;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.pribedor.placeapp.objects.IntranetHome;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.sollatra.etam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class GroupTest extends AppTestBase {

    /** The list of the page now shown in the activity, once it holds at least count rows. */
    private static ListView list(android.app.Activity activity, int count) throws InterruptedException {
        // The view lookups are repeated on every poll because the fragment holding R.id.list can
        // be replaced between checks. The list must also have an adapter with at least count rows,
        // so a count of 0 only waits for the list to be bound.
        waitFor(() -> activity.findViewById(R.id.list) != null
                && ((ListView) activity.findViewById(R.id.list)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount() >= count);
        return (ListView) activity.findViewById(R.id.list);
    }

    /** Opens the signed-in screen's Group tab and lists the member's groups. */
    private static ListView myGroups(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.tab_group).performClick();
        // Waits for at least one row, so this returns only once the first group is listed.
        return list(main, 1);
    }

    /** Opens, from the Group tab, the dashboard of the group in that row, its right known. */
    private static ActivityController<GroupDashboardActivity> openGroup(int row) throws InterruptedException {
        MainActivity main = signIn();
        ListView groups = myGroups(main);
        // getView builds a fresh row view outside the list, but its view button still carries the
        // adapter's click handler, so clicking it starts the dashboard; the intent it started is
        // then handed to open.
        groups.getAdapter().getView(row, null, groups).findViewById(R.id.btn_view).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static ActivityController<GroupDashboardActivity> open(Intent intent) throws InterruptedException {
        ActivityController<GroupDashboardActivity> controller =
                Robolectric.buildActivity(GroupDashboardActivity.class, intent).setup();
        // The dashboard fills in the static GROUP's access type after it opens, and every access
        // check in these tests reads that static, so callers wait for it here.
        waitFor(() -> GroupDashboardActivity.GROUP.getAccessType() != null);
        return controller;
    }

    @Test
    public void groupTabListsTheMembersGroups() throws Exception {
        ListAdapter groups = myGroups(signIn()).getAdapter();
        // Index 0 is the group that openGroup(0) opens and index 1 the one that openGroup(1)
        // opens, so the other tests depend on this order.
        assertEquals(2, groups.getCount());
        assertEquals("Board", ((IntranetGroup) groups.getItem(0)).getName());
        assertEquals("Volunteers", ((IntranetGroup) groups.getItem(1)).getName());
    }

    @Test
    public void viewOpensTheGroupUntilItCloses() throws Exception {
        ActivityController<GroupDashboardActivity> controller = openGroup(0);
        GroupDashboardActivity dashboard = controller.get();
        assertEquals("Board", dashboard.getNavTitle());
        assertEquals("1", GroupDashboardActivity.GROUP.getId());
        assertEquals("SP", GroupDashboardActivity.GROUP.getAccessType());
        // The home fragment is the dashboard's first content, and the form tab's parent is visible
        // for this group's SP access.
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.frm_main_content) instanceof GroupHomeFragment);
        assertEquals(View.VISIBLE, ((View) dashboard.findViewById(R.id.tab_form).getParent()).getVisibility());

        // Back, then pausing, stopping and destroying the controller, must leave the static GROUP
        // null, so a later dashboard cannot read this group's state.
        dashboard.onBackPressed();
        controller.pause().stop().destroy();
        assertNull(GroupDashboardActivity.GROUP);
    }

    @Test
    public void groupHomeShowsTheGroupsItems() throws Exception {
        GroupDashboardActivity dashboard = openGroup(0).get();
        // Waiting for 2 rows only shows that loading has begun; the adapter is then expected to
        // hold all 6 items at once.
        ListView home = list(dashboard, 2);
        assertEquals(6, home.getAdapter().getCount());
        assertEquals("Item 01", ((TextView) home.getAdapter().getView(0, null, home).findViewById(R.id.tv_name)).getText().toString());

        // Position 1 is the second row, so its form carries the title Item 02; a null view is
        // passed since only the position matters here.
        home.performItemClick(null, 1, 1);
        Intent form = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(GroupFormQuestionsActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Item 02", ((Form) form.getSerializableExtra("form")).getTitle());
    }

    @Test
    public void groupMessagesAndPosting() throws Exception {
        ActivityController<GroupDashboardActivity> controller = openGroup(0);
        GroupDashboardActivity dashboard = controller.get();
        dashboard.findViewById(R.id.tab_message).performClick();
        ListView messages = list(dashboard, 1);
        assertEquals(1, messages.getAdapter().getCount());

        // The message's comments, and a new one, go through the group's services.
        messages.performItemClick(null, 0, 0);
        // Tapping the only message starts MessageDetailActivity, which is then built from that
        // captured intent so its own list and post button can be driven.
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        MessageDetailActivity comments = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        ListView commentList = list(comments, 1);
        assertEquals("I will be there", ((IntranetMessage) commentList.getAdapter().getItem(0)).getContent());
        ((EditText) comments.findViewById(R.id.edt_comment)).setText("See you");
        comments.findViewById(R.id.btn_post).performClick();
        // The comment is counted as posted once the comment list reaches 2 rows, the existing
        // reply plus the new one.
        list(comments, 2);

        // A new message from the create button is listed when the tab shows again.
        View create = dashboard.findViewById(R.id.btn_create);
        // The create button shows for this group's access; the readers test checks that it is gone
        // under LC and FR access.
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        Intent post = shadowOf(dashboard).getNextStartedActivity();
        // The create button marks its intent with is_group set to true.
        assertTrue(post.getBooleanExtra("is_group", false));
        PostMessageActivity poster = Robolectric.buildActivity(PostMessageActivity.class, post).setup().get();
        ((EditText) poster.findViewById(R.id.edt_comment)).setText("Agenda attached");
        poster.findViewById(R.id.btn_post).performClick();
        waitFor(poster::isFinishing);
        // The poster finishes once the post goes through. Pausing and resuming the dashboard
        // stands for returning to it, and the reloaded list must put the new message first, at
        // index 0.
        controller.pause().resume();
        messages = list(dashboard, 2);
        assertEquals("Agenda attached", ((IntranetMessage) messages.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void groupHomeAndMessagesPageOnWithoutRepeats() throws Exception {
        // Volunteers holds 17 home items and 17 messages: a page of 15, then the last 2.
        GroupDashboardActivity dashboard = openGroup(1).get();
        // Each row is reduced to its text, and a set of 17 texts taken from a list of 17 rows
        // shows that no page repeated an item.
        assertEquals(17, scrolledRows(dashboard, row -> ((IntranetHome) row).getTitle()).size());
        dashboard.findViewById(R.id.tab_message).performClick();
        // Switching tabs replaces the content fragment, so the second scroll waits for the message
        // fragment before it reads R.id.list.
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.frm_main_content) instanceof GroupMessageFragment);
        assertEquals(17, scrolledRows(dashboard, row -> ((IntranetMessage) row).getContent()).size());
    }

    /** Scrolls the tab's list to its end; the texts of its rows once the last page is in. */
    private static Set<String> scrolledRows(GroupDashboardActivity dashboard, Function<Object, String> text) throws InterruptedException {
        // Selecting row 14, the last row of the first page of 15, scrolls to the list's end, which
        // is expected to load the remaining 2 rows.
        list(dashboard, 15).setSelection(14);
        ListView rows = list(dashboard, 17);
        assertEquals(17, rows.getCount());
        // A HashSet keeps only distinct texts, so a page fetched twice would leave fewer than 17
        // entries even when the list shows 17 rows.
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < rows.getCount(); i++) {
            texts.add(text.apply(rows.getItemAtPosition(i)));
        }
        return texts;
    }

    @Test
    public void membersAndSearch() throws Exception {
        GroupDashboardActivity dashboard = openGroup(0).get();
        dashboard.findViewById(R.id.tab_member).performClick();
        ListView members = list(dashboard, 2);
        assertEquals(2, members.getAdapter().getCount());

        ListAdapter all = members.getAdapter();
        ((EditText) dashboard.findViewById(R.id.edt_search)).setText("dur");
        dashboard.findViewById(R.id.btn_search).performClick();
        // The search result arrives as a different adapter, so the wait compares adapter identity
        // against the one saved before the search.
        waitFor(() -> members.getAdapter() != all);
        // Of the two members, only one matches the search text dur.
        assertEquals(1, members.getAdapter().getCount());
        assertEquals("Paul", ((IntranetContact) members.getAdapter().getItem(0)).getFirstName());
    }

    @Test
    public void eventsTabSwitchesListAndCalendar() throws Exception {
        GroupDashboardActivity dashboard = openGroup(0).get();
        ImageView tab = (ImageView) dashboard.findViewById(R.id.tab_event);
        // The first tap on the event tab opens the events fragment in list mode.
        tab.performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.frm_main_content) instanceof IntranetEventFragment);
        IntranetEventFragment events = (IntranetEventFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.frm_main_content);
        assertFalse(events.isShowCalendar());

        // Each later tap toggles calendar mode and swaps the tab's icon to match; the icon is
        // checked through the resource id that Robolectric records for the drawable.
        tab.performClick();
        assertTrue(events.isShowCalendar());
        assertEquals(R.drawable.intranet_tab_group_event_calendar_blu, shadowOf(tab.getDrawable()).getCreatedFromResId());
        tab.performClick();
        assertFalse(events.isShowCalendar());
        assertEquals(R.drawable.intranet_tab_group_event_blu, shadowOf(tab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void readersAndOutsidersCannotPost() throws Exception {
        // Volunteers: Anna reads (LC); the group shows no documents.
        GroupDashboardActivity dashboard = openGroup(1).get();
        assertEquals("LC", GroupDashboardActivity.GROUP.getAccessType());
        // Under LC access the document tab's parent is hidden, and the create button stays gone
        // even after the messages load.
        assertEquals(View.GONE, ((View) dashboard.findViewById(R.id.tab_document).getParent()).getVisibility());
        dashboard.findViewById(R.id.tab_message).performClick();
        list(dashboard, 1);
        assertEquals(View.GONE, dashboard.findViewById(R.id.btn_create).getVisibility());

        // Sports, which she is not in: FR.
        IntranetGroup sports = new IntranetGroup();
        // This group is built here and is absent from the member's list; it is passed in the group
        // extra, and message display is switched on so the message tab can open.
        sports.setId("3");
        sports.setName("Sports");
        sports.setShowMessage(true);
        dashboard = open(new Intent().putExtra("group", sports)).get();
        // A group the member is not in comes back with FR access.
        assertEquals("FR", GroupDashboardActivity.GROUP.getAccessType());
        dashboard.findViewById(R.id.tab_message).performClick();
        // A count of 0 waits only until the message list has an adapter, since this group may list
        // nothing.
        list(dashboard, 0);
        assertEquals(View.GONE, dashboard.findViewById(R.id.btn_create).getVisibility());
    }
}
