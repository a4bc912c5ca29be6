/*
 * Builds an answer screen for a survey or form: it asks the questions, then the items of each
 * choice question one request at a time, and only then builds one input per question and shows the
 * send button. Sending first creates a response, whose id every answer request then carries. The
 * answers go one per request, each reply in onConnectionDone triggering the next, and the screen
 * finishes with RESULT_OK after the last. The shared mLoadIndex and the mUnsaved queue keep these
 * chains in step, so one request is in flight at a time; subclasses replace the request and parse
 * hooks and may intercept onQuestionsLoaded.
 */
package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupSurveyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the questions of the survey in the "survey" extra, an input for each by its type (text,
 * date, file, choice), and on send saves a new response, then each answer given, then closes.
 * GroupFormQuestionsActivity fills a form the same way through its own requests.
 */
public class GroupSurveyQuestionsActivity extends BaseActivity implements View.OnClickListener,
        WebServiceCommunicatorListener {
    /**
     * The survey or form read from the intent extra named by getFormExtra; subclasses read it too.
     */
    protected Form mForm;
    /**
     * Questions in server order; inputs are built and answers sent in this order. Null until the
     * questions reply parses.
     */
    protected ArrayList<FormQuestion> mQuestions;
    /**
     * The question whose items are loading; questions are followed one request at a time.
     */
    protected int mLoadIndex;
    protected LinearLayout mLayoutQuestions;
    protected LoadingDialog mLoadingDialog;
    /**
     * Id of the response created on send; every text, date, file and item save refers to it.
     */
    protected String mResponseID;

    /**
     * Only built by this class's createControl; a subclass overriding that hook leaves it null.
     */
    private IntranetGroupSurveyWSControl mWSControl;
    private String mGroupID;
    private Button mBtnSend;
    /**
     * Items per choice question id, as parsed; the list order matches the spinner positions built
     * from it.
     */
    private Map<String, List<FormQuestionItem>> mItems = new HashMap<String, List<FormQuestionItem>>();
    /**
     * The input of each question by question id: EditText (TX), Button holding the chosen time
     * as its tag (DT) or opening the file chooser (UP), Spinner (DL), RadioGroup (RB).
     */
    private Map<String, View> mInputs = new HashMap<String, View>();
    /**
     * Chosen file per upload question id; an upload question with no entry is skipped on save.
     */
    private Map<String, File> mFiles = new HashMap<String, File>();
    /**
     * The upload question whose chooser is open, so the chooser's result goes to that question.
     */
    private String mFileQuestionID;
    /**
     * Questions still to save, taken from the front; refilled from mQuestions each time a response
     * is created.
     */
    private List<FormQuestion> mUnsaved;

    @Override
    protected int initLayout() {
        return R.layout.activity_group_survey_questions;
    }

    protected String getFormExtra() {
        return "survey";
    }

    /**
     * Called from initComponents before the first request, so a subclass can build its own control
     * here.
     */
    protected void createControl() {
        mWSControl = new IntranetGroupSurveyWSControl(this, this);
    }

    @Override
    protected void initComponents() {
        mForm = (Form) getIntent().getSerializableExtra(getFormExtra());
        // As in the other group screens, the open group dashboard's group comes first; from a
        // home feed the form carries its group.
        mGroupID = GroupDashboardActivity.GROUP == null ? mForm.getGroupID() : GroupDashboardActivity.GROUP.getId();
        // From the home feed the title is the intranet tab's configured name, otherwise the form
        // title.
        if (getIntent().getBooleanExtra("isHome", false)) {
            setNavTitle(mTAConfigs.getConfig("TabIntranet",
                    mTATranslations.getTranslation("menu_intranet", "menu_intranet").getValue()));
        } else {
            setNavTitle(mForm.getTitle());
        }
        showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(mForm.getTitle());
        mLayoutQuestions = (LinearLayout) findViewById(R.id.layout_questions);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setText(mTATranslations.getTranslation("send", "Send").getValue());
        mLoadingDialog = new LoadingDialog(this);
        // Not cancelable: the dialog shows for each request of a chain, and the chain only moves
        // on when a reply arrives.
        mLoadingDialog.setCancelable(false);
        // The control must exist before requestQuestions sends through it.
        createControl();
        requestQuestions();
    }

    @Override
    protected void addListener() {
        mBtnSend.setOnClickListener(this);
    }

    // The requests, which GroupFormQuestionsActivity sends through its own control.

    protected void requestQuestions() {
        mWSControl.getSurveyQuestions(mSessionManager.getAppCode(), mGroupID, mForm.getId());
    }

    protected ArrayList<FormQuestion> parseQuestions(String response) {
        return mWSControl.parseSurveyQuestions(response);
    }

    protected void requestItems(FormQuestion question) {
        mWSControl.getSurveyQuestionItem(mSessionManager.getAppCode(), mGroupID, question.getId());
    }

    protected ArrayList<FormQuestionItem> parseItems(String response) {
        return mWSControl.parseSurveyQuestionItems(response);
    }

    protected void saveForm() {
        mWSControl.saveForm(mSessionManager.getAppCode(), mForm.getId(), mSessionManager.getIntranetMemberID());
    }

    protected void saveText(String questionID, String text) {
        mWSControl.saveFormText(mResponseID, questionID, text);
    }

    protected void saveDate(String questionID, long time) {
        mWSControl.saveFormDate(mResponseID, questionID, time);
    }

    protected void saveFile(String questionID, String fileName, String base64Code) {
        mWSControl.saveFormFile(mResponseID, questionID, fileName, base64Code);
    }

    protected void saveItem(String itemID) {
        mWSControl.saveFormItem(mResponseID, itemID);
    }

    /**
     * Drop-down (DL) and radio (RB) questions are the ones whose answers are items loaded per
     * question.
     */
    protected static boolean isChoice(FormQuestion question) {
        return "DL".equals(question.getType()) || "RB".equals(question.getType());
    }

    /**
     * Called once the questions are parsed; a subclass can replace the item loading and inputs
     * here.
     */
    protected void onQuestionsLoaded() {
        loadItems(0);
    }

    /**
     * Asks the items of the next choice question from index on, and shows the inputs once every
     * choice question has its items.
     */
    private void loadItems(int index) {
        // mLoadIndex stays on the question asked, so its reply is stored under that question and
        // the search resumes after it; e.g. with choice questions at 1 and 4, items are asked for
        // 1, then 4, then the inputs are built.
        for (mLoadIndex = index; mLoadIndex < mQuestions.size(); mLoadIndex++) {
            if (isChoice(mQuestions.get(mLoadIndex))) {
                requestItems(mQuestions.get(mLoadIndex));
                return;
            }
        }
        showInputs();
    }

    protected TextView addText(LinearLayout layout, String text, boolean isTitle) {
        TextView textView = new TextView(this);
        textView.setText(text);
        // Padding is in pixels: 16 above a title, 4 above a value, 4 below both.
        textView.setPadding(0, isTitle ? 16 : 4, 0, 4);
        if (isTitle)
            textView.setTypeface(null, Typeface.BOLD);
        layout.addView(textView);
        return textView;
    }

    @SuppressLint("SimpleDateFormat")
    private void showInputs() {
        for (final FormQuestion question : mQuestions) {
            addText(mLayoutQuestions, question.getTitle(), true);
            View input = null;
            // Null for non-choice questions and for a choice question whose items did not parse;
            // such a choice question gets only its title.
            List<FormQuestionItem> items = mItems.get(question.getId());
            if ("TX".equals(question.getType())) {
                input = new EditText(this);
            } else if ("DT".equals(question.getType())) {
                final Button button = new Button(this);
                button.setText(mTATranslations.getTranslation("choose_date", "Choose a date").getValue());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts at the current time, so the picker opens on today.
                        final Calendar calendar = Calendar.getInstance();
                        new DatePickerDialog(GroupSurveyQuestionsActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // clear() drops the current hour, minutes and seconds, so the
                                // stored time is local midnight of the chosen day; the month is
                                // zero-based as the picker gives it.
                                calendar.clear();
                                calendar.set(year, month, day);
                                // The tag holds a Long; saveNextAnswer reads it back and skips the
                                // question while it is null.
                                button.setTag(calendar.getTimeInMillis());
                                button.setText(new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime()));
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
                input = button;
            } else if ("UP".equals(question.getType())) {
                Button button = new Button(this);
                button.setText(mTATranslations.getTranslation("choose_file", "Choose a file").getValue());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 1: the result is matched to this question in onActivityResult.
                        mFileQuestionID = question.getId();
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        startActivityForResult(intent, 1);
                    }
                });
                input = button;
            } else if ("DL".equals(question.getType()) && items != null) {
                List<String> values = new ArrayList<String>();
                for (FormQuestionItem item : items)
                    values.add(item.getValue());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, values);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                Spinner spinner = new Spinner(this);
                spinner.setAdapter(adapter);
                input = spinner;
            } else if ("RB".equals(question.getType()) && items != null) {
                RadioGroup group = new RadioGroup(this);
                for (FormQuestionItem item : items) {
                    RadioButton radio = new RadioButton(this);
                    radio.setId(View.generateViewId());
                    radio.setText(item.getValue());
                    radio.setTag(item.getId());
                    group.addView(radio);
                }
                input = group;
            }
            // A question of an unknown type, or a choice question without items, gets no input and
            // no entry in mInputs.
            if (input != null) {
                mInputs.put(question.getId(), input);
                mLayoutQuestions.addView(input);
            }
        }
        // The send button only appears once the inputs exist, since saving reads them.
        mBtnSend.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1 is handled; a cancelled chooser keeps the earlier choice, if any.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Falls back to the raw URI path when the provider gives none.
            String path = Utils.getPathFromGallery(this, data.getData());
            File file = new File(path == null ? data.getData().getPath() : path);
            mFiles.put(mFileQuestionID, file);
            ((Button) mInputs.get(mFileQuestionID)).setText(file.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Creates the response first; the answers follow when its reply brings the
                // response id.
                saveForm();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the next answer given, one request at a time; questions left blank are skipped.
     * Once none is left the screen closes.
     */
    private void saveNextAnswer() {
        while (!mUnsaved.isEmpty()) {
            // Taken off before it is checked, so a skipped question is never revisited.
            final FormQuestion question = mUnsaved.remove(0);
            View input = mInputs.get(question.getId());
            if ("TX".equals(question.getType())) {
                // A blank or whitespace-only text counts as no answer.
                String text = ((EditText) input).getText().toString().trim();
                if (text.length() > 0) {
                    saveText(question.getId(), text);
                    return;
                }
            } else if ("DT".equals(question.getType())) {
                if (input.getTag() != null) {
                    saveDate(question.getId(), (Long) input.getTag());
                    return;
                }
            } else if ("UP".equals(question.getType())) {
                final File file = mFiles.get(question.getId());
                if (file != null) {
                    // Encoding runs asynchronously and its callback sends the file or moves on, so
                    // this method returns with no save request sent yet.
                    new CreateBase64FromFile(this, new CreateBase64FromFile.CreateBase64FromFileDelegate() {
                        @Override
                        public void onSuccess(String result) {
                            // The save reply then continues the chain in onConnectionDone.
                            saveFile(question.getId(), file.getName(), result);
                        }

                        @Override
                        public void onError(String error) {
                            // The file is left out and the other answers still go.
                            Toast.makeText(GroupSurveyQuestionsActivity.this, error, Toast.LENGTH_LONG).show();
                            saveNextAnswer();
                        }
                    }).execute(file);
                    return;
                }
            } else if ("DL".equals(question.getType()) && input != null) {
                int position = ((Spinner) input).getSelectedItemPosition();
                // A spinner with items has a selection by default, so a drop-down question with
                // items is always answered; the position is negative only when it has none.
                if (position >= 0) {
                    // Spinner positions follow the order of the items list it was built from, so
                    // position 2 is the third item.
                    saveItem(mItems.get(question.getId()).get(position).getId());
                    return;
                }
            } else if ("RB".equals(question.getType()) && input != null) {
                // The checked radio is looked up by the id generated for it, and its tag holds the
                // item id; with none checked the id is -1, which finds no view.
                View checked = input.findViewById(((RadioGroup) input).getCheckedRadioButtonId());
                if (checked != null) {
                    saveItem((String) checked.getTag());
                    return;
                }
            }
        }
        // Reached when the queue is empty, even if no answer was given.
        Toast.makeText(this, mTATranslations.getTranslation("form_saved", "Your answers are saved").getValue(),
                Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // An error ends any chain: no next load or save is asked, and the screen stays open.
        mLoadingDialog.dismiss();
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Dismissed first: a chained request shows it again.
        mLoadingDialog.dismiss();
        switch (flag) {
            case INTRANET_GROUP_GET_SURVEY_QUESTION:
            case INTRANET_GROUP_GET_FORM_QUESTION:
                // A null parse leaves the screen with only its title and no send button.
                mQuestions = parseQuestions(response);
                if (mQuestions != null)
                    onQuestionsLoaded();
                break;
            case INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM:
            case INTRANET_GROUP_GET_FORM_QUESTION_ITEM:
                // Stored under the question loadItems asked for, then the search resumes after it.
                mItems.put(mQuestions.get(mLoadIndex).getId(), parseItems(response));
                loadItems(mLoadIndex + 1);
                break;
            case INTRANET_GROUP_SAVE_FORM:
                // A null id means no response was made; nothing is sent and the user can press
                // send again.
                mResponseID = IntranetGroupSurveyWSControl.getResponseID(response);
                if (mResponseID == null) {
                    Toast.makeText(this, mTATranslations.getTranslation("form_not_saved", "Your answers could not be saved")
                            .getValue(), Toast.LENGTH_LONG).show();
                } else {
                    // A fresh copy, so each send queues every question while mQuestions keeps its
                    // content.
                    mUnsaved = new ArrayList<FormQuestion>(mQuestions);
                    saveNextAnswer();
                }
                break;
            case INTRANET_GROUP_SAVE_FORM_TEXT:
            case INTRANET_GROUP_SAVE_FORM_DATE:
            case INTRANET_GROUP_SAVE_FORM_FILE:
            case INTRANET_GROUP_SAVE_FORM_ITEM:
                // Each answer reply, whether text, date, file or item, moves on to the next
                // answer.
                saveNextAnswer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Null when a subclass built its own control instead.
        if (mWSControl != null)
            mWSControl.cancel();
        super.onDestroy();
    }
}
