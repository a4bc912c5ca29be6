/*
 * Robolectric tests drive the signed-in dashboard, the message detail and posting screens, the
 * contact tabs and the scan screen through their views, checking list contents, started intents
 * and returned results. Shared helpers click a tab, wait until the view with id list reports an
 * exact row count, and then read or tap rows through its adapter. Most tests start from signIn.
 * Started activities are read back from the activity's shadow. Where a flow returns to its caller,
 * its result is fed back with receiveResult so that the caller's handling runs too.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MainActivity;
import com.pribedor.placeapp.activities.ScanContactDetailActivity;
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.activities.intranet.PostPhotoActivity;
import com.pribedor.placeapp.controls.ws.IntranetContactWSControl;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.sollatra.etam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageContactTest extends AppTestBase {

    /** Opens the dashboard's tab; returns its list once it shows count rows. */
    private static ListView openTab(MainActivity activity, int tab, int count) throws InterruptedException {
        // The row count is the only sign that the tab's data has arrived, so the later item and
        // tap calls wait on it rather than reading a stale or empty adapter.
        activity.findViewById(tab).performClick();
        return waitRows(activity, count);
    }

    private static ListView waitRows(Activity activity, int count) throws InterruptedException {
        // The list is looked up again on each poll because a tab switch can put a different view
        // in place. A missing view or adapter counts as not ready, and the count must match
        // exactly, so a list that has already grown past count never matches.
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        // The view is looked up again here, not captured inside the lambda, for the same reason.
        return activity.findViewById(R.id.list);
    }

    private static Object item(ListView list, int position) {
        return list.getAdapter().getItem(position);
    }

    private static void tap(ListView list, int position, int button) {
        // This builds a fresh row view with no convertView and clicks the button in it, so the
        // adapter's click wiring runs even though the list never laid that row out.
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView or a subclass such as EditText; a missing view fails with a
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its last row, as a user does. */
    private static void scrollToEnd(ListView list) {
        // With 15 rows this selects index 14. Measuring and laying out at the list's current size
        // makes the list actually position that row, and the paging test relies on this for the
        // next page to load.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The intent the Message tab starts when the newest message is tapped. */
    private static Intent tapNewestMessage() throws InterruptedException {
        MainActivity activity = signIn();
        // The first page holds 15 messages, and index 0 is the one whose intent the first two
        // tests inspect.
        ListView list = openTab(activity, R.id.tab_message, 15);
        // Calling performItemClick with a null view and id 0 runs the list's item click listener
        // for position 0 directly.
        list.performItemClick(null, 0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void messageTabListsTheMembersMessages() throws Exception {
        Intent intent = tapNewestMessage();
        assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Messages", intent.getStringExtra("title"));
        // The whole message travels as a Serializable extra, alongside the title string that the
        // detail screen receives.
        IntranetMessage message = (IntranetMessage) intent.getSerializableExtra("message");
        assertEquals("Note 17", message.getContent());
        assertEquals("Paul Durand", message.getCreatorName());
        assertEquals("Anna Martin", message.getDestinator());
    }

    @Test
    public void messageDetailShowsTheMessageAndAPostedComment() throws Exception {
        // Building from the captured intent runs the detail activity up to resume with the same
        // extras the tab sent.
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                tapNewestMessage()).setup().get();
        assertEquals("Paul Durand to Anna Martin", text(detail, R.id.tv_name));
        assertEquals("Note 17", text(detail, R.id.tv_content));
        // The existing comment loads asynchronously, so the test blocks until exactly one row is
        // present.
        ListView comments = waitRows(detail, 1);
        assertEquals("Seen, thanks", ((IntranetMessage) item(comments, 0)).getContent());

        ((EditText) detail.findViewById(R.id.edt_comment)).setText("On my way");
        detail.findViewById(R.id.btn_post).performClick();
        comments = waitRows(detail, 2);
        // Oldest first: the new comment comes last.
        assertEquals("On my way", ((IntranetMessage) item(comments, 1)).getContent());
        // After a successful post the comment box is emptied.
        assertEquals("", text(detail, R.id.edt_comment));
    }

    @Test
    public void newMessageToAContactIsListed() throws Exception {
        MainActivity activity = signIn();
        openTab(activity, R.id.tab_message, 15);
        activity.findViewById(R.id.btn_create).performClick();
        // The request intent is kept so that the post screen's result can later be routed back to
        // the dashboard with it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        PostMessageActivity post = Robolectric.buildActivity(PostMessageActivity.class, request).setup().get();
        Spinner contacts = post.findViewById(R.id.spn_contacts);
        // The spinner's adapter appears asynchronously, so the test waits for it before counting
        // the two contacts.
        waitFor(() -> contacts.getAdapter() != null);
        assertEquals(2, contacts.getAdapter().getCount());
        // Index 1 picks the second contact, and the destinator check at the end confirms that the
        // message went to it.
        contacts.setSelection(1);
        ((EditText) post.findViewById(R.id.edt_comment)).setText("Meeting at 6");
        post.findViewById(R.id.btn_post).performClick();
        // Posting finishes the activity, and the next line requires RESULT_OK.
        waitFor(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        // Robolectric does not deliver results by itself. This hands the post screen's result to
        // the dashboard, whose handling must reload the list so the new message shows at index 0.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        waitFor(() -> {
            ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
            return adapter.getCount() > 0 && "Meeting at 6".equals(((IntranetMessage) adapter.getItem(0)).getContent());
        });
        ListView list = activity.findViewById(R.id.list);
        assertEquals("Claire Petit", ((IntranetMessage) item(list, 0)).getDestinator());
    }

    @Test
    public void contactAddedFromAllAndRemovedFromMy() throws Exception {
        MainActivity activity = signIn();
        // My Contacts opens first with 2 entries, and switching to All shows 15 directory entries.
        ListView list = openTab(activity, R.id.tab_contact, 2);
        activity.findViewById(R.id.tab_all_contact).performClick();
        list = waitRows(activity, 15);
        IntranetContact added = (IntranetContact) item(list, 0);
        assertEquals("Member N4", added.toString());
        tap(list, 0, R.id.btn_add);
        // Adding takes the entry out of the All list, going from 15 to 14, and it then shows as
        // the third of 3 in My Contacts.
        list = waitRows(activity, 14);

        activity.findViewById(R.id.tab_my_contact).performClick();
        list = waitRows(activity, 3);
        assertEquals(added.getId(), ((IntranetContact) item(list, 2)).getId());

        tap(list, 2, R.id.btn_remove);
        // Remove only asks for confirmation, so the count stays at 3 until the dialog's positive
        // button is clicked.
        assertEquals(3, list.getAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitRows(activity, 2);
        // The server forgot it too: My Contacts comes back without it.
        activity.findViewById(R.id.tab_all_contact).performClick();
        // The round trip through All makes My Contacts load again, so the final count reflects the
        // server rather than the old list.
        waitRows(activity, 15);
        activity.findViewById(R.id.tab_my_contact).performClick();
        assertEquals(2, waitRows(activity, 2).getCount());
    }

    @Test
    public void searchOnAllAsksTheServerAndBlankSendsNothing() throws Exception {
        MainActivity activity = signIn();
        openTab(activity, R.id.tab_contact, 2);
        activity.findViewById(R.id.tab_all_contact).performClick();
        ListView list = waitRows(activity, 15);
        ListAdapter all = list.getAdapter();
        EditText search = activity.findViewById(R.id.edt_search);

        // Whitespace-only text counts as blank. Neither the button nor the IME search action may
        // open a dialog or replace the adapter.
        search.setText("  ");
        // Comparing the number of shown dialogs before and after detects any loading dialog that
        // the search would open.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.btn_search).performClick();
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertSame(all, list.getAdapter());

        search.setText("n2");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        list = waitRows(activity, 1);
        // A real query goes to the server and installs a new adapter holding exactly one match.
        assertNotSame(all, list.getAdapter());
        assertEquals("Member N20", item(list, 0).toString());
    }

    @Test
    public void localSearchOnMyContactsRedrawsTheList() throws Exception {
        MainActivity activity = signIn();
        ListView list = openTab(activity, R.id.tab_contact, 2);
        ((EditText) activity.findViewById(R.id.edt_search)).setText("cla");
        // On My Contacts the search filters the two loaded entries down to one, with no new
        // adapter to wait for.
        activity.findViewById(R.id.btn_search).performClick();
        // The list's own count moves only when the adapter tells it.
        waitFor(() -> list.getCount() == 1);
        assertEquals("Claire Petit", list.getItemAtPosition(0).toString());
        // Back from the All tab the search box is empty, and so is the filter.
        activity.findViewById(R.id.tab_all_contact).performClick();
        waitRows(activity, 15);
        activity.findViewById(R.id.tab_my_contact).performClick();
        // The list captured before the tab switches is still the one shown, and its count returns
        // to 2.
        waitFor(() -> list.getCount() == 2);
    }

    @Test
    public void searchingMyContactsThatFailedToLoadDoesNothing() throws Exception {
        MainActivity activity = signIn();
        // After stop() the contacts load fails, so the test waits only for the search box and the
        // hidden loading indicator, not for rows.
        stop();
        activity.findViewById(R.id.tab_contact).performClick();
        waitFor(() -> activity.findViewById(R.id.edt_search) != null
                && activity.findViewById(R.id.prg_loading).getVisibility() == View.GONE);
        ((EditText) activity.findViewById(R.id.edt_search)).setText("cla");
        activity.findViewById(R.id.btn_search).performClick();
        // Searching when nothing loaded must not reveal the list, which stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void messageOpenedByAnUnknownIdTakesNoTaps() throws Exception {
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent().putExtra("message_id", "999")).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) detail.findViewById(R.id.edt_comment)).setText("Hello");
        detail.findViewById(R.id.btn_post).performClick();
        detail.findViewById(R.id.layout_attachment).performClick();
        // With no message loaded, neither posting nor tapping the attachment may start an activity
        // or open a dialog.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes for the row's layout
    public void callButtonsDialAndText() throws Exception {
        MainActivity activity = signIn();
        ListView list = openTab(activity, R.id.tab_contact, 2);
        // Paul has both phones: each of his buttons shows whole, its word on one line, inside the row.
        waitFor(() -> list.getChildCount() > 0 && !list.isLayoutRequested());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        for (int id : new int[]{R.id.btn_phone, R.id.btn_phone2, R.id.btn_sms, R.id.btn_email, R.id.btn_message, R.id.btn_remove}) {
            Button button = row.findViewById(id);
            // The button's own bounds, mapped into row coordinates, must lie between 0 and the
            // row's width.
            Rect bounds = new Rect(0, 0, button.getWidth(), button.getHeight());
            row.offsetDescendantRectToMyCoords(button, bounds);
            assertTrue(button.isShown() && bounds.width() > 0 && bounds.left >= 0 && bounds.right <= row.getWidth());
            // A line count of one means the label did not wrap.
            assertEquals(1, button.getLineCount());
        }
        // Each tap builds the row anew and consumes the next started intent. Dial and SMS use the
        // first number, and phone2 dials the second.
        tap(list, 0, R.id.btn_phone);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:0605040302", intent.getDataString());
        tap(list, 0, R.id.btn_sms);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:0605040302", intent.getDataString());
        tap(list, 0, R.id.btn_phone2);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:0712345678", intent.getDataString());
    }

    @Test
    public void cameraPhotoKeepsTheGalleryPick() throws Exception {
        IntranetMessage message = new IntranetMessage();
        message.setId("17");
        // This message carries only an id.
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent().putExtra("message", message)).setup().get();
        // On this target SDK the camera intent's file:// output is handed to the media scanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        File picked = File.createTempFile("picked", ".jpg");
        // The gallery pick is delivered first, as a file URI to a real temporary file.
        detail.onActivityResult(PostPhotoActivity.SELECT_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        detail.findViewById(R.id.btn_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The capture result arrives with null data after item 0 of the add dialog was chosen.
        detail.onActivityResult(PostPhotoActivity.CAPTURE_IMAGE, Activity.RESULT_OK, null);
        // The capture result must leave the earlier picked file on disk.
        assertTrue(picked.exists());
        picked.delete();
    }

    /** Answers the media scan with no content URI, so the file:// one stays. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            // Returning true reports a successful start, so the provider is registered under the
            // media authority.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every data operation is a no-op: queries give null, insert gives no URI, and delete
            // and update report 0 rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void scannedContactGoesToTheAddressBook() throws Exception {
        IntranetContact contact = new IntranetContact();
        contact.setFirstName("Zoe");
        contact.setLastName("Blanc");
        contact.setCompany("Acme");
        contact.setTel("0100000000");
        contact.setEmail("zoe@acme.example");
        contact.setZip("69001");
        contact.setCity("Lyon");
        ScanContactDetailActivity scan = Robolectric.buildActivity(ScanContactDetailActivity.class,
                new Intent().putExtra("contact", contact)).setup().get();
        // The name joins the first and last names, the city line puts the zip before the city, and
        // the phone line adds a Tel label.
        assertEquals("Zoe Blanc", text(scan, R.id.tv_contact_name));
        assertEquals("69001 Lyon", text(scan, R.id.tv_contact_city));
        assertEquals("Tel\n0100000000", text(scan, R.id.tv_contact_phone));

        scan.findViewById(R.id.btn_add).performClick();
        Intent insert = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Zoe Blanc", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("0100000000", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Acme", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        // A canceled insert keeps the screen open. Only RESULT_OK finishes it and passes RESULT_OK
        // on.
        shadowOf(scan).receiveResult(insert, Activity.RESULT_CANCELED, null);
        assertFalse(scan.isFinishing());
        shadowOf(scan).receiveResult(insert, Activity.RESULT_OK, null);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
    }

    @Test
    public void listsPageBy15AtTheEnd() throws Exception {
        MainActivity activity = signIn();
        scrollToEnd(openTab(activity, R.id.tab_message, 15));
        // Reaching the end of the first page appends one more message, going from 15 to 16, with
        // the new one at index 15.
        assertEquals("Note 2", ((IntranetMessage) item(waitRows(activity, 16), 15)).getContent());

        openTab(activity, R.id.tab_contact, 2);
        activity.findViewById(R.id.tab_all_contact).performClick();
        scrollToEnd(waitRows(activity, 15));
        // The All contacts list grows the same way, from 15 to 17, once its end is reached.
        assertEquals("Member N20", item(waitRows(activity, 17), 16).toString());
    }

    @Test
    public void badContactReplyGivesAnEmptyList() {
        // An unterminated XML reply is parsed without an exception and yields an empty list.
        List<IntranetContact> contacts = IntranetContactWSControl.getContacts("<result><IntraContactId>1");
        assertTrue(contacts.isEmpty());
        // The add succeeds, which shows that the list returned on a bad reply can be modified.
        contacts.add(new IntranetContact());
    }
}
