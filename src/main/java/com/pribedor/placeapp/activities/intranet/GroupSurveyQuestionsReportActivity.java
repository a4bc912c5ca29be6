/*
 * Shows a group survey's results by first fetching its questions, adding a bold title and an empty
 * results layout for each, then fetching each question's results one request at a time.
 * initComponents reads the "survey" extra and sends the questions request. onConnectionDone builds
 * the layouts and calls loadResults, and each later response fills the layout at mLoadIndex before
 * asking for the next question. mLoadIndex is the shared cursor that ties a response to its
 * question, so only one results request may be outstanding at a time. onDestroy cancels the
 * web-service control.
 */
package com.pribedor.placeapp.activities.intranet;

import android.graphics.Typeface;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupSurveyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of the survey in the "survey" extra: for each question, how many times each choice
 * was picked, or the text answers given.
 */
public class GroupSurveyQuestionsReportActivity extends BaseActivity implements WebServiceCommunicatorListener {
    private Form mSurvey;
    private IntranetGroupSurveyWSControl mWSControl;
    private LoadingDialog mLoadingDialog;
    private LinearLayout mLayoutQuestions;
    /**
     * Null until the questions response is parsed; loadResults and the report cases index into it
     * alongside mLayoutResults.
     */
    private ArrayList<FormQuestion> mQuestions;
    /**
     * The results of each question go under its title, in this layout of the same index.
     */
    private List<LinearLayout> mLayoutResults = new ArrayList<LinearLayout>();
    /**
     * The question whose results are loading; questions are followed one request at a time.
     */
    private int mLoadIndex;

    @Override
    protected int initLayout() {
        return R.layout.activity_group_survey_report;
    }

    @Override
    protected void initComponents() {
        mSurvey = (Form) getIntent().getSerializableExtra("survey");
        setNavTitle(mSurvey.getTitle());
        showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mLayoutQuestions = (LinearLayout) findViewById(R.id.layout_questions);
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);
        mWSControl = new IntranetGroupSurveyWSControl(this, this);
        // The group id is read from GroupDashboardActivity.GROUP, so that static must be set
        // before this screen opens; the response to this first request arrives as
        // INTRANET_GROUP_GET_SURVEY_QUESTION.
        mWSControl.getSurveyQuestions(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(), mSurvey.getId());
    }

    @Override
    protected void addListener() {
    }

    private TextView addText(LinearLayout layout, String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        layout.addView(textView);
        return textView;
    }

    /**
     * Asks the results of the next question from index on: the choice counts of a choice
     * question, the answers of a text or file question. Date questions have none here.
     */
    private void loadResults(int index) {
        // The loop advances the field itself, so once a request is sent mLoadIndex names the
        // question whose response comes next. Types other than the four codes are skipped, and at
        // the end of the list no request is sent and loading stops. E.g. types [DL, XX, TX]:
        // loadResults(0) asks for index 0; its response calls loadResults(1), which skips index 1
        // and asks for index 2.
        for (mLoadIndex = index; mLoadIndex < mQuestions.size(); mLoadIndex++) {
            String type = mQuestions.get(mLoadIndex).getType();
            String questionID = mQuestions.get(mLoadIndex).getId();
            if ("DL".equals(type) || "RB".equals(type)) {
                mWSControl.getSurveyQuestionReport(mSessionManager.getAppCode(), questionID);
                return;
            } else if ("TX".equals(type) || "UP".equals(type)) {
                mWSControl.getReportText(mSessionManager.getAppCode(), questionID);
                return;
            }
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // The dialog is shown when each request opens and dismissed on each done or error, so it
        // appears once per question.
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // An error ends the chain because loadResults is not called again, so the questions after
        // this one stay empty.
        mLoadingDialog.dismiss();
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mLoadingDialog.dismiss();
        switch (flag) {
            case INTRANET_GROUP_GET_SURVEY_QUESTION:
                mQuestions = mWSControl.parseSurveyQuestions(response);
                // A null parse leaves the screen with no questions and sends no results request.
                if (mQuestions == null)
                    break;
                for (FormQuestion question : mQuestions) {
                    addText(mLayoutQuestions, question.getTitle()).setTypeface(null, Typeface.BOLD);
                    LinearLayout results = new LinearLayout(this);
                    results.setOrientation(LinearLayout.VERTICAL);
                    mLayoutQuestions.addView(results);
                    // Adding in the same order as mQuestions keeps index i of both lists on the
                    // same question.
                    mLayoutResults.add(results);
                }
                loadResults(0);
                break;
            case GET_REPORT_ITEM:
                ArrayList<Pair<String, Integer>> counts = IntranetGroupSurveyWSControl.parseSurveyQuestionReport(response);
                if (counts != null) {
                    for (Pair<String, Integer> count : counts)
                        addText(mLayoutResults.get(mLoadIndex), count.first + ": " + count.second);
                }
                // Moves on even when counts is null, so one empty report doesn't stall the rest.
                loadResults(mLoadIndex + 1);
                break;
            case GET_REPORT_TEXT:
                for (String text : IntranetGroupSurveyWSControl.parseReportText(response))
                    addText(mLayoutResults.get(mLoadIndex), text);
                loadResults(mLoadIndex + 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request before the activity goes away.
        mWSControl.cancel();
        super.onDestroy();
    }
}
