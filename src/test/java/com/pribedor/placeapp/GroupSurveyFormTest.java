/*
 * Exercises a group's survey and form tabs for the default member. It covers listing open surveys
 * and results, answering a survey and seeing the counts, listing forms and responses, and filling
 * each answer type. It also covers exchanging messages, a manager closing a response, and the XML
 * parsers behind these screens. Views are found by their visible text rather than by id: find
 * walks the view tree depth-first, and open climbs from the found text to the first clickable
 * ancestor and builds the activity that tap starts. input takes the view that follows a question's
 * title. The member signs in before each test, and groups 1 and 2 give different rights.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MainActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.GroupFormQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsReportActivity;
import com.pribedor.placeapp.controls.ws.IntranetGroupFormWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupSurveyWSControl;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.sollatra.etam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupSurveyFormTest extends AppTestBase {

    private MainActivity mMain;

    @Before
    public void signInAnna() throws Exception {
        mMain = signIn();
    }

    /** Opens the group's dashboard as the group list does, then the tab; waits for the text. */
    private Activity openTab(String groupId, int tab, String shown) throws Exception {
        // The name is derived from the id, so id 2 gives "Group 2".
        IntranetGroup group = new IntranetGroup();
        group.setId(groupId);
        group.setName("Group " + groupId);
        group.setShowSurvey(true);
        group.setShowForm(true);
        Activity dashboard = Robolectric.buildActivity(GroupDashboardActivity.class,
                new Intent(mMain, GroupDashboardActivity.class).putExtra("group", group)).setup().get();
        // The dashboard keeps its loading dialog up until Anna's right arrives (SP in 1, LC in 2).
        waitFor(() -> GroupDashboardActivity.GROUP.getAccessType() != null);
        dashboard.findViewById(tab).performClick();
        // The wait text is one the tab shows only after its data has loaded.
        waitFor(() -> find(dashboard, shown) != null);
        return dashboard;
    }

    /** Taps the row (the first clicked ancestor) showing the text and opens the screen it starts. */
    private <T extends Activity> T open(Activity from, String text, Class<T> type) throws Exception {
        // If the text is not visible, find returns null and the next line throws, which fails the
        // test.
        View view = find(from, text);
        // The click listener may sit on the row container rather than on the text, so the loop
        // climbs the parents until it finds one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The component is asserted, so a tap that starts a different screen fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first and the first match wins. Only the matched view's own visibility is tested.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Assumes that the child at that index is a TextView.
     */
    private static String text(ViewGroup layout, int index) {
        return ((TextView) layout.getChildAt(index)).getText().toString();
    }

    /** The input below a question's title. */
    private static View input(Activity activity, String title) {
        // Relies on each input being the next sibling of its title label; a title at index 4 gives
        // the input at index 5.
        View label = find(activity, title);
        ViewGroup parent = (ViewGroup) label.getParent();
        return parent.getChildAt(parent.indexOfChild(label) + 1);
    }

    @Test
    public void surveysTabListsSurveysToAnswerAndResults() throws Exception {
        // Waiting for an open survey's title shows that the survey list has loaded.
        Activity dashboard = openTab("1", R.id.tab_survey, "Picnic day");
        assertNotNull(find(dashboard, "New Survey"));
        // Anna answered "New logo": it is only among the results, shown once that group opens.
        assertNull(find(dashboard, "New logo"));
        // Tapping the Result header expands the answered surveys; before this, their rows are not
        // found.
        find(dashboard, "Result").performClick();
        waitFor(() -> find(dashboard, "New logo") != null);
        // With the results shown, the open surveys' rows are no longer found.
        assertNull(find(dashboard, "Picnic day"));
        // open asserts that the started screen is the report activity.
        open(dashboard, "New logo", GroupSurveyQuestionsReportActivity.class);
    }

    @Test
    public void answeringASurveySavesItAndListsItAsAResult() throws Exception {
        Activity dashboard = openTab("1", R.id.tab_survey, "Picnic day");
        GroupSurveyQuestionsActivity survey = open(dashboard, "Picnic day", GroupSurveyQuestionsActivity.class);
        // The choices come with the survey's questions, so the wait is on a choice label.
        waitFor(() -> find(survey, "Sunday") != null);
        // Clicking the choice's text selects it. The remarks box is the view that follows its
        // title.
        find(survey, "Sunday").performClick();
        ((EditText) input(survey, "Remarks")).setText("Near the lake");
        survey.findViewById(R.id.btn_send).performClick();
        waitFor(survey::isFinishing);

        // The dashboard is reopened with a different wait text, because the answered survey is no
        // longer listed as open.
        Activity again = openTab("1", R.id.tab_survey, "New Survey");
        assertNull(find(again, "Picnic day"));
        find(again, "Result").performClick();
        waitFor(() -> find(again, "Picnic day") != null && find(again, "New logo") != null);
        GroupSurveyQuestionsReportActivity report = open(again, "Picnic day", GroupSurveyQuestionsReportActivity.class);
        waitFor(() -> find(report, "Near the lake") != null);
        // The counts reflect the single new answer: 1 for the chosen option and 0 for the other.
        assertNotNull(find(report, "Sunday: 1"));
        assertNotNull(find(report, "Saturday: 0"));
    }

    @Test
    public void surveyResultsShowChoiceCountsAndTextAnswers() throws Exception {
        Activity dashboard = openTab("1", R.id.tab_survey, "New Survey");
        find(dashboard, "Result").performClick();
        waitFor(() -> find(dashboard, "New logo") != null);
        GroupSurveyQuestionsReportActivity report = open(dashboard, "New logo", GroupSurveyQuestionsReportActivity.class);
        // The wait is on a text answer, since the report shows its counts and texts only after
        // loading.
        waitFor(() -> find(report, "Bright") != null);
        assertNotNull(find(report, "Which logo?"));
        // Each choice is shown as "label: count".
        assertNotNull(find(report, "Blue: 2"));
        assertNotNull(find(report, "Green: 0"));
        assertNotNull(find(report, "Calm"));
    }

    @Test
    public void formsTabListsFormsResponsesAndAManagersResponsesToHandle() throws Exception {
        // The wait text is the manager section's header, which this member's right in group 1
        // shows.
        Activity dashboard = openTab("1", R.id.tab_form, "Responses to handle");
        assertNotNull(find(dashboard, "Forms"));
        assertNotNull(find(dashboard, "02/03/2015"));
        // The handled response opens with the manager flag and response id 2 in its form extra.
        GroupFormQuestionsActivity handled = open(dashboard, "04/03/2015", GroupFormQuestionsActivity.class);
        assertTrue(handled.getIntent().getBooleanExtra("isManager", false));
        assertEquals("2", ((Form) handled.getIntent().getSerializableExtra("form")).getResponseId());

        // "LC" is no manager's right: no responses to handle are asked.
        Activity volunteers = openTab("2", R.id.tab_form, "My responses");
        assertNotNull(find(volunteers, "Shift request"));
        assertNull(find(volunteers, "Responses to handle"));
    }

    @Test
    public void fillingAFormSavesEachAnswer() throws Exception {
        // The wait text is the form row to fill in, and open taps that same row.
        Activity dashboard = openTab("1", R.id.tab_form, "Response");
        GroupFormQuestionsActivity form = open(dashboard, "Response", GroupFormQuestionsActivity.class);
        waitFor(() -> find(form, "Receipt") != null);
        // A new response has no close button.
        assertEquals(View.GONE, form.findViewById(R.id.btn_close).getVisibility());
        ((EditText) input(form, "Amount")).setText("12.50");
        // Tapping the date input opens a date picker, and its positive button writes the date into
        // the field.
        input(form, "Date").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, hence the Calendar constant.
        picker.updateDate(2015, Calendar.JUNE, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(form, "01/06/2015") != null);
        ((Spinner) input(form, "Category")).setSelection(1);
        // A small text file in the cache directory serves as the receipt; its name is what the
        // saved response shows later.
        File receipt = new File(form.getCacheDir(), "taxi.txt");
        try (FileOutputStream out = new FileOutputStream(receipt)) {
            out.write("12.50".getBytes());
        }
        input(form, "Receipt").performClick();
        // The file input starts an activity, and the chosen file's URI is delivered back with
        // RESULT_OK.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(receipt)));
        form.findViewById(R.id.btn_send).performClick();
        waitFor(form::isFinishing);

        // Listed among Anna's responses, with every answer.
        Activity again = openTab("1", R.id.tab_form, "Responses to handle");
        View row = find(again, "My responses");
        ViewGroup list = (ViewGroup) row.getParent();
        // The tapped row is the second child after the header in the same parent, so this depends
        // on how many rows come before it.
        View mine = list.getChildAt(list.indexOfChild(row) + 2);
        mine.performClick();
        // Built by hand from the started intent, because this row was not reached through open.
        GroupFormQuestionsActivity saved = Robolectric.buildActivity(GroupFormQuestionsActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        // The file name appears once the stored answers load, and the other answers are checked
        // after that.
        waitFor(() -> find(saved, "taxi.txt") != null);
        assertNotNull(find(saved, "12.50"));
        assertNotNull(find(saved, "01/06/2015"));
        // Meals is the category at spinner selection 1.
        assertNotNull(find(saved, "Meals"));
    }

    @Test
    public void aResponseShowsItsAnswersAndExchangesAndTakesANewOne() throws Exception {
        Activity dashboard = openTab("1", R.id.tab_form, "02/03/2015");
        GroupFormQuestionsActivity response = open(dashboard, "02/03/2015", GroupFormQuestionsActivity.class);
        ViewGroup exchanges = (ViewGroup) response.findViewById(R.id.layout_exchanges);
        // The response loads with two exchange rows, each a TextView whose message follows a line
        // break.
        waitFor(() -> exchanges.getChildCount() == 2);
        assertTrue(text(exchanges, 1).endsWith("\nPlease add the receipt"));
        assertNotNull(find(response, "42"));
        assertNotNull(find(response, "01/03/2015"));
        assertNotNull(find(response, "Travel"));
        assertNotNull(find(response, "ticket.pdf"));
        // Her own response: no close button.
        assertEquals(View.GONE, response.findViewById(R.id.btn_close).getVisibility());
        ((EditText) response.findViewById(R.id.edt_exchange)).setText("Receipt attached");
        response.findViewById(R.id.btn_send_exchange).performClick();
        // The new message adds a third child, and the input is cleared.
        waitFor(() -> exchanges.getChildCount() == 3);
        assertTrue(text(exchanges, 2).endsWith("\nReceipt attached"));
        assertEquals(0, ((EditText) response.findViewById(R.id.edt_exchange)).getText().length());
    }

    @Test
    public void aManagerClosesAResponse() throws Exception {
        Activity dashboard = openTab("1", R.id.tab_form, "04/03/2015");
        GroupFormQuestionsActivity response = open(dashboard, "04/03/2015", GroupFormQuestionsActivity.class);
        // Waiting on one of the response's answers makes sure the screen has loaded before it is
        // closed.
        waitFor(() -> find(response, "15") != null);
        response.findViewById(R.id.btn_close).performClick();
        // Closing hides both the close button and the exchange input.
        waitFor(() -> response.findViewById(R.id.btn_close).getVisibility() == View.GONE);
        assertEquals(View.GONE, response.findViewById(R.id.layout_exchange).getVisibility());

        // The closed response is listed with a " - Closed" suffix on its label.
        Activity again = openTab("1", R.id.tab_form, "04/03/2015 - Closed");
        // Other responses are still listed beside it.
        assertNotNull(find(again, "02/03/2015"));
    }

    @Test
    public void parsersReadAnswerDatesResponseIdsAndItemCounts() {
        String answers = "<r><result><IntraFormQuestId>1</IntraFormQuestId><IntraFormQuestTypeId>DT</IntraFormQuestTypeId>"
                + "<IntraFormRespDate>1970-01-01T02:00:00+0100</IntraFormRespDate></result>"
                + "<result><IntraFormQuestId>2</IntraFormQuestId><IntraFormQuestTypeId>DT</IntraFormQuestTypeId></result>"
                + "<result><IntraFormQuestId>3</IntraFormQuestId><IntraFormQuestTypeId>DT</IntraFormQuestTypeId>"
                + "<IntraFormRespDate>1970-01-01T02:00:00.00+01:00</IntraFormRespDate></result>"
                + "<result><IntraFormQuestId>4</IntraFormQuestId><IntraFormQuestTypeId>RB</IntraFormQuestTypeId>"
                + "<IntraFormQItemId>0</IntraFormQItemId></result>"
                + "<result><IntraFormQuestId>5</IntraFormQuestId><IntraFormQuestTypeId>DL</IntraFormQuestTypeId>"
                + "<IntraFormQItemId>7</IntraFormQItemId></result>"
                + "<result><IntraFormQuestId>6</IntraFormQuestId><IntraFormQuestTypeId>TX</IntraFormQuestTypeId>"
                + "<IntraFormRespText></IntraFormRespText></result></r>";
        // Maps each question id to its answer: dates become epoch milliseconds, choices become the
        // item id, and texts stay as text.
        Map<String, String> map = IntranetGroupFormWSControl.parseFormResponseQuestions(answers);
        // 02:00 with a +0100 offset is 01:00 UTC, which is 3600000 ms.
        assertEquals("3600000", map.get("1"));
        // No date gives 0; a date with a fraction, as the app sends it, is read too.
        assertEquals("0", map.get("2"));
        // A colon offset with fractional seconds gives the same instant.
        assertEquals("3600000", map.get("3"));
        // The survey parser reads the same date the same way.
        assertEquals("3600000", IntranetGroupSurveyWSControl.parseFormResponseQuestions(answers).get("3"));
        // Item "0" and an empty text are no answer.
        assertFalse(map.containsKey("4"));
        // Item 7 is kept as it is.
        assertEquals("7", map.get("5"));
        assertFalse(map.containsKey("6"));

        // The first IntraFormRespId found across the results is returned, so 8 rather than 9.
        assertEquals("8", IntranetGroupSurveyWSControl.getResponseID(
                "<r><result><x>1</x></result><result><IntraFormRespId>8</IntraFormRespId><IntraFormRespId>9</IntraFormRespId></result></r>"));
        // An empty result and unreadable XML both return null.
        assertNull(IntranetGroupFormWSControl.getResponseID("<r><result/></r>"));
        assertNull(IntranetGroupFormWSControl.getResponseID("not xml"));

        List<Pair<String, Integer>> counts = IntranetGroupSurveyWSControl.parseSurveyQuestionReport(
                "<r><result><IntraFormQItemText>A</IntraFormQItemText><nb>3</nb></result><result/></r>");
        // Each result becomes a pair of its text and its count.
        assertEquals(Pair.create("A", 3), counts.get(0));
        // A row without text or count reads as "" picked 0 times.
        assertEquals(Pair.create("", 0), counts.get(1));
        // Unreadable XML gives null here rather than an empty list.
        assertNull(IntranetGroupSurveyWSControl.parseSurveyQuestionReport("not xml"));
        // Text answers stop at a result without children.
        assertEquals("[a, b]", IntranetGroupSurveyWSControl.parseReportText(
                "<r><result><t>a</t></result><result>b</result><result/><result><t>c</t></result></r>").toString());
    }
}
