/*
 * Covers a group's documents and photos tabs: listing by category, posting with a picked file,
 * detail screens with attachments and comments, and hiding the add and attachment controls for a
 * read-only right. It also covers the XML parsers' handling of dates and categories. openTab signs
 * one of two members in, builds the group dashboard from a hand-made group and waits for the
 * member's right before it taps a tab. The controller is kept in mDashboard so that reload can
 * pause and resume the same dashboard. Lists are compared through shown, which renders every
 * header and row through the adapter and joins their texts in order.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.GroupDocDetailActivity;
import com.pribedor.placeapp.activities.intranet.GroupPhotoDetailActivity;
import com.pribedor.placeapp.activities.intranet.PostDocumentActivity;
import com.pribedor.placeapp.activities.intranet.PostPhotoActivity;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.sollatra.etam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GroupDocPhotoTest extends AppTestBase {

    /**
     * Set by openTab and used by reload, so a test must open its tab before it reloads.
     */
    private ActivityController<GroupDashboardActivity> mDashboard;

    @Test
    public void documentsTabListsCategoriesAndTheirDocuments() throws Exception {
        GroupDashboardActivity dashboard = openTab(true, R.id.tab_document);
        // Group 3's document and the one whose category is gone are not shown.
        assertEquals("{Minutes=[March minutes], Rules=[House rules]}", shown(list(dashboard)));
        // The first category starts expanded.
        assertTrue(list(dashboard).isGroupExpanded(0));
        // Row 0 of category 0 is built through the adapter; its creator line and its
        // day/month/year date are checked.
        View row = child(dashboard, 0, 0);
        assertEquals("Post by Paul Durand", text(row, R.id.tv_creator));
        assertEquals("02/03/2015", text(row, R.id.tv_date));
        // The add button shows for this member's right.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void postedDocumentIsListed() throws Exception {
        GroupDashboardActivity dashboard = openTab(true, R.id.tab_document);
        dashboard.findViewById(R.id.btn_add).performClick();
        // The post screen gets the group's name as its title extra.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("Board", intent.getStringExtra("title"));
        PostDocumentActivity post = Robolectric.buildActivity(PostDocumentActivity.class, intent).setup().get();
        ((EditText) post.findViewById(R.id.edt_title)).setText("Budget");
        ((EditText) post.findViewById(R.id.edt_description)).setText("For 2015");
        ((Spinner) post.findViewById(R.id.spn_categories)).setSelection(1);
        // On the post screen, btn_add opens a picker for any file type; it does not post.
        post.findViewById(R.id.btn_add).performClick();
        // peek leaves the intent in the queue; its request is needed to deliver the picked file
        // back through receiveResult.
        Intent pick = shadowOf(post).peekNextStartedActivityForResult().intent;
        assertEquals("*/*", pick.getType());
        // copy writes the test image's bytes under a .pdf name. Only the name and the bytes matter
        // for the upload.
        File file = copy("budget.pdf");
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        post.findViewById(R.id.btn_post).performClick();
        // A successful post finishes the screen with RESULT_OK. The wait covers the upload's round
        // trip.
        waitFor(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        // reload pauses and resumes the dashboard, the same path a return from the post screen
        // takes, and waits for a new adapter.
        reload(dashboard);
        // The spinner's selection 1 filed the new document under the second category, after that
        // category's existing document.
        assertEquals("{Minutes=[March minutes], Rules=[House rules, Budget]}", shown(list(dashboard)));
        // Child 1 of group 1 is the document just posted.
        GroupDocument posted = (GroupDocument) list(dashboard).getExpandableListAdapter().getChild(1, 1);
        assertEquals("Anna Martin", posted.getCreatorName());
        // The stored file name gets a number added to it, so the URL is matched by pattern rather
        // than compared exactly.
        assertTrue(posted.getFileUrl().matches("http://content-host\\.example/upload/groups/1/budget_\\d+\\.pdf"));
        // The proxy properties set by AppTestBase send this fetch to the stub, which must return
        // exactly the uploaded bytes.
        try (InputStream in = new URL(posted.getFileUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }

        // A group without categories: Post sends nothing.
        PostDocumentActivity none = Robolectric.buildActivity(PostDocumentActivity.class,
                new Intent().putExtra("categories", new ArrayList<>())).setup().get();
        ((EditText) none.findViewById(R.id.edt_title)).setText("Budget");
        ((EditText) none.findViewById(R.id.edt_description)).setText("For 2015");
        // The file is still picked, so the category is the only thing missing.
        none.findViewById(R.id.btn_add).performClick();
        shadowOf(none).receiveResult(shadowOf(none).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        none.findViewById(R.id.btn_post).performClick();
        // The sleep lets any request the click started answer, and one idle pass runs its callback
        // before the check.
        Thread.sleep(300);
        waitFor(() -> true);
        // The screen stays open, which shows that no post was accepted.
        assertFalse(none.isFinishing());
    }

    @Test
    public void documentDetailOpensItsFileListsAndTakesComments() throws Exception {
        GroupDashboardActivity dashboard = openTab(true, R.id.tab_document);
        child(dashboard, 0, 0).performClick();
        // The detail screen is built from the intent that the row click queued.
        GroupDocDetailActivity detail = Robolectric.buildActivity(GroupDocDetailActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ListView comments = detail.findViewById(R.id.list);
        // The comments adapter is set only when the comments request returns.
        waitFor(() -> comments.getAdapter() != null);
        // The nav title is the group name that the row passed on.
        assertEquals("Board", detail.getNavTitle());
        assertEquals("March minutes", text(detail.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("Paul Durand: Approved", comment(comments, 0));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_attachments).getVisibility());

        // The attachment starts a chooser, and the view intent it wraps carries the file's URL.
        detail.findViewById(R.id.layout_attachment).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals("http://content-host.example/upload/groups/1/minutes.png",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        ((EditText) detail.findViewById(R.id.edt_comment)).setText("Signed <ok>");
        // The comment contains angle brackets to check that they come back exactly as typed.
        detail.findViewById(R.id.btn_post).performClick();
        // The list grows to two rows once the post is answered and the comments reload.
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals("Anna Martin: Signed <ok>", comment(comments, 1));
        // The input is emptied after a successful post.
        assertEquals("", ((EditText) detail.findViewById(R.id.edt_comment)).getText().toString());
    }

    @Test
    public void photosTabListsAlbumsAndTheirPhotos() throws Exception {
        GroupDashboardActivity dashboard = openTab(true, R.id.tab_photo);
        // An album with no photos still gets a header, shown with an empty list.
        assertEquals("{Summer party=[Barbecue], Meetings=[]}", shown(list(dashboard)));
        View row = child(dashboard, 0, 0);
        // The photo row uses its own view ids for the poster, date and description.
        assertEquals("Post by Paul Durand", text(row, R.id.tv_postby));
        assertEquals("14/07/2015", text(row, R.id.tv_date));
        assertEquals("In the garden", text(row, R.id.tv_desc));
    }

    @Test
    public void postedPhotoIsListedAndNoPhotoSendsNothing() throws Exception {
        GroupDashboardActivity dashboard = openTab(true, R.id.tab_photo);
        dashboard.findViewById(R.id.btn_add).performClick();
        PostPhotoActivity post = Robolectric.buildActivity(PostPhotoActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ((EditText) post.findViewById(R.id.edt_title)).setText("Stage");
        ((EditText) post.findViewById(R.id.edt_description)).setText("The speakers");
        ((Spinner) post.findViewById(R.id.spn_categories)).setSelection(1);

        // Posting before a file is picked only shows a toast.
        post.findViewById(R.id.btn_post).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No file chosen", ShadowToast.getTextOfLatestToast());
        // Sleep and one idle pass, so that a late request would already have finished the screen
        // before the check.
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(post.isFinishing());

        // For photos, add opens a choice dialog, and item 1 starts an ACTION_PICK intent.
        post.findViewById(R.id.btn_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(post).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The image bytes are copied under a new name in the cache directory.
        File file = copy("stage.png");
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        post.findViewById(R.id.btn_post).performClick();
        waitFor(post::isFinishing);

        reload(dashboard);
        // The spinner's selection 1 put the photo in the second album.
        assertEquals("{Summer party=[Barbecue], Meetings=[Stage]}", shown(list(dashboard)));
        // A photo of the second album opens too.
        child(dashboard, 1, 0).performClick();
        // The detail intent carries the photo as a Serializable extra.
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("Stage", ((GroupPhoto) detail.getSerializableExtra("photo")).getName());
    }

    @Test
    public void photoDetailListsAndTakesComments() throws Exception {
        GroupDashboardActivity dashboard = openTab(true, R.id.tab_photo);
        child(dashboard, 0, 0).performClick();
        GroupPhotoDetailActivity detail = Robolectric.buildActivity(GroupPhotoDetailActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ListView comments = detail.findViewById(R.id.list);
        // As with documents, the adapter appears only after the comments load.
        waitFor(() -> comments.getAdapter() != null);
        assertEquals("Barbecue", text(detail.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("Anna Martin: Great evening", comment(comments, 0));

        ((EditText) detail.findViewById(R.id.edt_comment)).setText("Lovely");
        detail.findViewById(R.id.btn_post).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals("Anna Martin: Lovely", comment(comments, 1));
    }

    @Test
    public void readOnlyAccessHidesAddingAndAttachments() throws Exception {
        // false signs in the second member, whose right hides adding.
        GroupDashboardActivity dashboard = openTab(false, R.id.tab_photo);
        assertEquals(View.GONE, dashboard.findViewById(R.id.btn_add).getVisibility());
        // The photos adapter is kept so that the wait below ends only once the documents tab has
        // set its own adapter.
        Object photos = list(dashboard).getExpandableListAdapter();
        dashboard.findViewById(R.id.tab_document).performClick();
        waitFor(() -> list(dashboard).getExpandableListAdapter() != null
                && list(dashboard).getExpandableListAdapter() != photos);
        assertEquals(View.GONE, dashboard.findViewById(R.id.btn_add).getVisibility());
        child(dashboard, 0, 0).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // The attachments block is hidden for this right.
        assertEquals(View.GONE, Robolectric.buildActivity(GroupDocDetailActivity.class, intent).setup().get()
                .findViewById(R.id.layout_attachments).getVisibility());

        // From a home feed, with no group open, the item's profile type decides.
        GroupDashboardActivity.GROUP = null;
        // putExtra overwrites a key that is already present, so each build below differs only in
        // profile_type.
        intent.putExtra("group_id", "1").putExtra("isHome", true).putExtra("profile_type", "FR");
        assertEquals(View.GONE, Robolectric.buildActivity(GroupDocDetailActivity.class, intent).setup().get()
                .findViewById(R.id.layout_attachments).getVisibility());
        intent.putExtra("profile_type", "SP");
        assertEquals(View.VISIBLE, Robolectric.buildActivity(GroupDocDetailActivity.class, intent).setup().get()
                .findViewById(R.id.layout_attachments).getVisibility());
    }

    @Test
    public void parsersReadDatesAndCategories() {
        TimeZone zone = TimeZone.getDefault();
        // A fixed +2 hour zone makes dates without their own offset parse the same on any machine;
        // the old zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            List<GroupDocument> documents = IntranetGroupDocWSControl.getDocument("<r><result><IntraDocCatId>7</IntraDocCatId>"
                    + "<IntraDocDate>1970-01-01T01:00:00Z</IntraDocDate></result><result><IntraDocDate>soon</IntraDocDate></result></r>");
            // A Z time one hour after the epoch gives 3600000 ms in any default zone.
            assertEquals("7 3600000", documents.get(0).getCategoryId() + " " + documents.get(0).getCreatedDate());
            // No category: the tab files it nowhere. An unreadable date is 0.
            assertEquals("null 0", documents.get(1).getCategoryId() + " " + documents.get(1).getCreatedDate());
            // Without an offset the device's zone applies.
            List<GroupPhoto> photos = IntranetGroupPhotoWSControl.getPhoto(
                    "<r><result><IntraGaleryId>2</IntraGaleryId><IntraPictureDate>1970-01-01T03:00:00</IntraPictureDate></result></r>");
            // Three hours past midnight at the epoch, read in the +2 zone, is 01:00 UTC, which is
            // 3600000 ms.
            assertEquals("2 3600000", photos.get(0).getCategoryId() + " " + photos.get(0).getPhotoDate());
            // Unclosed XML and an empty string both give empty lists rather than an exception.
            assertTrue(IntranetGroupDocWSControl.getDocument("<r><result>").isEmpty());
            assertTrue(IntranetGroupPhotoWSControl.getPhoto("").isEmpty());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Signs Anna (right SP in group 1) or Paul (LC) in, opens group 1 as the group list does, then the tab. */
    private GroupDashboardActivity openTab(boolean anna, int tab) throws Exception {
        if (anna) {
            signIn();
        } else {
            signIn("paul@place.example", "paul1234");
        }
        // The group is built by hand with an id, a name and both sections turned on, so both tabs
        // show.
        IntranetGroup group = new IntranetGroup();
        group.setId("1");
        group.setName("Board");
        group.setShowDocument(true);
        group.setShowPhoto(true);
        mDashboard = Robolectric.buildActivity(GroupDashboardActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GroupDashboardActivity.class).putExtra("group", group)).setup();
        GroupDashboardActivity dashboard = mDashboard.get();
        // The dashboard keeps its loading dialog up until the member's right arrives.
        waitFor(() -> GroupDashboardActivity.GROUP.getAccessType() != null);
        dashboard.findViewById(tab).performClick();
        // The list view and its adapter appear only after the tab's request returns.
        waitFor(() -> list(dashboard) != null && list(dashboard).getExpandableListAdapter() != null);
        return dashboard;
    }

    /** Back from a post screen: the tab reloads. */
    private void reload(GroupDashboardActivity dashboard) throws Exception {
        // The current adapter is the baseline, and a reload shows up as a different adapter being
        // set.
        Object before = list(dashboard).getExpandableListAdapter();
        // Pausing and resuming the kept controller is what makes the tab reload.
        mDashboard.pause().resume();
        waitFor(() -> list(dashboard).getExpandableListAdapter() != before);
    }

    private static ExpandableListView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    private static View child(Activity activity, int group, int child) {
        ExpandableListView list = list(activity);
        // Builds the row from the adapter with no recycled view, so the row does not need to be on
        // screen.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** Each header's title with the names of its rows, as the tab shows them. */
    private static String shown(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // LinkedHashMap keeps the headers in adapter order, so the result reads like {Header=[row,
        // row], Other=[]}.
        Map<String, List<String>> shown = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> names = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(text(adapter.getChildView(g, c, false, null, list), R.id.tv_name));
            }
            shown.put(((TextView) adapter.getGroupView(g, false, null, list)).getText().toString(), names);
        }
        return shown.toString();
    }

    private static String comment(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Joins name and content as "name: content"; a row whose content is Approved ends in ":
        // Approved".
        return text(row, R.id.tv_name) + ": " + text(row, R.id.tv_content);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A file on the device to pick, with the bytes of a test image. */
    private static File copy(String name) throws Exception {
        // The cache directory is in the test app's own storage. REPLACE_EXISTING lets the same
        // name be copied more than once.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Every copy holds the bytes of one stored image, whatever name and extension it gets.
        Files.copy(Paths.get("src/test/resources/files/upload/groups/1/minutes.png"), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return file;
    }
}
