/*
 * Shows a group form either as a blank form to fill or, when the form carries a response id, as
 * that response's answers with its message thread. Filling, sending and the answer-by-answer save
 * chain are inherited; this class swaps in its own requests and, for a response, replaces the
 * input step. After the questions load it asks the answers, then the chosen items of each answered
 * choice question one request at a time, tracked by the shared mLoadIndex, then shows the answers
 * and asks the messages. Sending a message reloads the thread, and closing hides the message field
 * and the close button.
 */
package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupFormWSControl;
import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The form in the "form" extra. Without a response id it is filled and saved like a survey. With
 * one it shows that response's answers and, for a form with exchanges, its messages and a field
 * to add one; a manager ("isManager" extra) can close it.
 */
public class GroupFormQuestionsActivity extends GroupSurveyQuestionsActivity {
    /**
     * The status a manager closes a response with; an open response has 0.
     */
    public static final int STATUS_CLOSED = 1;

    /**
     * Created by createControl, which the inherited initComponents calls, so every request of this
     * screen goes through it and the base class's own control is never built.
     */
    private IntranetGroupFormWSControl mFormControl;
    /**
     * From the "isManager" extra: a manager gets the close button and writes messages as not the
     * client.
     */
    private boolean isManager;
    /**
     * Answer value per question id of the shown response, set when the response answers arrive; a
     * question with no entry was not answered and is left off the screen. For a choice question
     * only its chosen items are shown, not this value.
     */
    private Map<String, String> mAnswers;
    /**
     * Chosen item values per choice question id, filled one question at a time by loadAnswerItems;
     * a choice question with no entry shows an empty line.
     */
    private Map<String, List<String>> mAnswerItems = new HashMap<String, List<String>>();
    private LinearLayout mLayoutExchanges;
    private EditText mEdtExchange;
    private Button mBtnClose;

    @Override
    protected int initLayout() {
        return R.layout.activity_group_form_questions;
    }

    @Override
    protected String getFormExtra() {
        return "form";
    }

    @Override
    protected void createControl() {
        mFormControl = new IntranetGroupFormWSControl(this, this);
    }

    @Override
    protected void initComponents() {
        isManager = getIntent().getBooleanExtra("isManager", false);
        mLayoutExchanges = (LinearLayout) findViewById(R.id.layout_exchanges);
        mEdtExchange = (EditText) findViewById(R.id.edt_exchange);
        mEdtExchange.setHint(mTATranslations.getTranslation("message", "Message").getValue());
        ((Button) findViewById(R.id.btn_send_exchange)).setText(mTATranslations.getTranslation("send", "Send").getValue());
        mBtnClose = (Button) findViewById(R.id.btn_close);
        mBtnClose.setText(mTATranslations.getTranslation("close", "Close").getValue());
        // Must come after the views above are found and before the visibility lines below: the
        // inherited initComponents reads mForm from the intent, which those lines need, and starts
        // the questions request.
        super.initComponents();
        // An open response takes new messages when the form has exchanges, and a manager may
        // close it.
        boolean isOpen = isResponse() && mForm.getStatus() != STATUS_CLOSED;
        findViewById(R.id.layout_exchange).setVisibility(isOpen && mForm.isEchange() ? View.VISIBLE : View.GONE);
        mBtnClose.setVisibility(isOpen && isManager ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void addListener() {
        super.addListener();
        findViewById(R.id.btn_send_exchange).setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
    }

    /**
     * A form with a non-empty response id is shown as an existing response instead of a blank
     * form.
     */
    private boolean isResponse() {
        return !TextUtils.isEmpty(mForm.getResponseId());
    }

    @Override
    protected void requestQuestions() {
        // Unlike the survey requests, the form requests take no group id.
        mFormControl.getFormQuestions(mSessionManager.getAppCode(), mForm.getId());
    }

    @Override
    protected ArrayList<FormQuestion> parseQuestions(String response) {
        return mFormControl.parseFormQuestions(response);
    }

    @Override
    protected void requestItems(FormQuestion question) {
        mFormControl.getFormQuestionItem(question.getId());
    }

    @Override
    protected ArrayList<FormQuestionItem> parseItems(String response) {
        return mFormControl.parseFormQuestionItems(response);
    }

    @Override
    protected void saveForm() {
        mFormControl.saveForm(mSessionManager.getAppCode(), mForm.getId(), mSessionManager.getIntranetMemberID());
    }

    @Override
    protected void saveText(String questionID, String text) {
        // mResponseID is set by the inherited save handler from the new response before any answer
        // is sent.
        mFormControl.saveFormText(mResponseID, questionID, text);
    }

    @Override
    protected void saveDate(String questionID, long time) {
        mFormControl.saveFormDate(mResponseID, questionID, time);
    }

    @Override
    protected void saveFile(String questionID, String fileName, String base64Code) {
        mFormControl.saveFormFile(mResponseID, questionID, fileName, base64Code);
    }

    @Override
    protected void saveItem(String itemID) {
        mFormControl.saveFormItem(mResponseID, itemID);
    }

    @Override
    protected void onQuestionsLoaded() {
        // For a response, the inherited item loading and inputs are skipped; the answers request
        // starts the display chain handled in onConnectionDone.
        if (isResponse())
            mFormControl.getFormResponseQuestions(mSessionManager.getAppCode(), mForm.getId(), mForm.getResponseId());
        else
            super.onQuestionsLoaded();
    }

    /**
     * Asks the chosen items of the next answered choice question from index on, then shows the
     * answers and asks the exchanges.
     */
    private void loadAnswerItems(int index) {
        // mLoadIndex is left on the question whose items were asked, so the reply in
        // onConnectionDone stores them under that question and resumes from the next index.
        for (mLoadIndex = index; mLoadIndex < mQuestions.size(); mLoadIndex++) {
            FormQuestion question = mQuestions.get(mLoadIndex);
            // An unanswered choice question needs no request, since its missing answer already
            // keeps it off the screen.
            if (isChoice(question) && mAnswers.containsKey(question.getId())) {
                mFormControl.getFormResponseItems(mForm.getResponseId(), question.getId());
                return;
            }
        }
        // Reached once the loop runs past the last question, so every answered choice question has
        // its items by now.
        showAnswers();
        if (mForm.isEchange())
            mFormControl.getExchange(mSessionManager.getAppCode(), mForm.getResponseId());
    }

    @SuppressLint("SimpleDateFormat")
    private void showAnswers() {
        for (FormQuestion question : mQuestions) {
            String value = mAnswers.get(question.getId());
            if (value == null)
                continue;
            addText(mLayoutQuestions, question.getTitle(), true);
            if ("DT".equals(question.getType())) {
                // "0" is a date question answered without a date.
                long time = Long.parseLong(value);
                addText(mLayoutQuestions, time == 0 ? "" : new SimpleDateFormat("dd/MM/yyyy").format(new Date(time)), false);
            } else if (isChoice(question)) {
                List<String> items = mAnswerItems.get(question.getId());
                // Item values are joined in received order, e.g. the list [Red, Blue] shows as
                // "Red, Blue".
                addText(mLayoutQuestions, items == null ? "" : TextUtils.join(", ", items), false);
            } else {
                addText(mLayoutQuestions, value, false);
            }
        }
    }

    /**
     * The member's messages on the right, the managers' on the left.
     */
    @SuppressLint("SimpleDateFormat")
    private void showExchanges(List<FormExchange> exchanges) {
        // Cleared first so that reloading after a sent message replaces the thread instead of
        // adding a second copy; a null list leaves it empty.
        mLayoutExchanges.removeAllViews();
        if (exchanges == null)
            return;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        for (FormExchange exchange : exchanges) {
            // Each message is its date and time, a line break, then its text.
            TextView textView = addText(mLayoutExchanges, format.format(new Date(exchange.getDate())) + "\n"
                    + exchange.getText(), false);
            textView.setGravity(exchange.isClient() ? Gravity.RIGHT : Gravity.LEFT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_exchange:
                String text = mEdtExchange.getText().toString().trim();
                // A blank or whitespace-only message sends nothing and leaves the field as it is.
                if (text.length() > 0) {
                    // The member writes as the client, a manager handling the response does not.
                    mFormControl.saveFormExchange(mSessionManager.getAppCode(), mForm.getId(), mForm.getResponseId(),
                            !isManager, text, "", "");
                }
                break;
            case R.id.btn_close:
                // Only reachable while the close button is visible, which needs a response id;
                // here that id is sent as a number, while the other requests pass it as text.
                mFormControl.closeForm(mSessionManager.getAppCode(), mForm.getId(),
                        Long.parseLong(mForm.getResponseId()), STATUS_CLOSED);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        switch (flag) {
            case INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION:
                // Each case here dismisses the dialog itself, because the inherited handler, which
                // also dismisses it, is only called for the other flags.
                mLoadingDialog.dismiss();
                mAnswers = IntranetGroupFormWSControl.parseFormResponseQuestions(response);
                loadAnswerItems(0);
                break;
            case INTRANET_GROUP_GET_FORM_RESPONSE_ITEMS:
                mLoadingDialog.dismiss();
                // mLoadIndex still points at the question asked by loadAnswerItems; e.g. with
                // items asked for index 3, they are stored for that question and the search
                // resumes at 4.
                mAnswerItems.put(mQuestions.get(mLoadIndex).getId(), IntranetGroupFormWSControl.parseFormResponseItems(response));
                loadAnswerItems(mLoadIndex + 1);
                break;
            case INTRANET_GROUP_GET_FORM_EXCHANGE:
                mLoadingDialog.dismiss();
                showExchanges(mFormControl.parseFormExchange(response));
                break;
            case INTRANET_GROUP_SAVE_FORM_EXCHANGE:
                mLoadingDialog.dismiss();
                // The field is cleared and the thread fetched again, so the new message appears
                // from the server's list.
                mEdtExchange.setText("");
                mFormControl.getExchange(mSessionManager.getAppCode(), mForm.getResponseId());
                break;
            case INTRANET_GROUP_FORM_CLOSE:
                mLoadingDialog.dismiss();
                // Hides the same views initComponents hides for a closed response, without
                // reloading the screen.
                mForm.setStatus(STATUS_CLOSED);
                findViewById(R.id.layout_exchange).setVisibility(View.GONE);
                mBtnClose.setVisibility(View.GONE);
                break;
            default:
                // Question loading, item loading and answer saving fall to the inherited handler,
                // whose switch lists the form flags as well.
                super.onConnectionDone(wsControl, flag, response);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels this class's control; the inherited onDestroy skips its own control, which stays
        // null here.
        mFormControl.cancel();
        super.onDestroy();
    }
}
