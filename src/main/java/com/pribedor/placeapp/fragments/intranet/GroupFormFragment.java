/*
 * Shows a group's forms in up to three sections, built as views added to one LinearLayout. Each
 * resume clears that layout and requests the form list. Every reply in onConnectionDone adds its
 * section and then requests the next list: forms to fill, then the member's responses, then, for
 * managers only, the responses to handle. Each row opens the questions screen for its form. The
 * row's isManager flag is true only for rows in the last section.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.GroupFormQuestionsActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupFormWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The group's forms tab: the forms to fill, the member's responses and, for a manager, the
 * responses to handle. A row opens GroupFormQuestionsActivity.
 */
public class GroupFormFragment extends BaseFragment implements WebServiceCommunicatorListener {
    private SessionManager mSessionManager;
    private TranslationsTableAdapter mTATranslations;
    private ProgressBar mProgressBar;
    private LinearLayout mLayoutForms;
    private IntranetGroupFormWSControl mWSControl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_form, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        // Supplies every visible label through getTranslation(key, text).
        mTATranslations = new TranslationsTableAdapter(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mLayoutForms = (LinearLayout) getView().findViewById(R.id.layout_forms);
        mWSControl = new IntranetGroupFormWSControl(getActivity(), this);
    }

    /**
     * No fixed listeners are needed; addSection attaches a click listener to each row as it builds
     * it.
     */
    @Override
    protected void addListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a saved or closed response shows on return. The three
        // lists are asked one after the other, each once the previous one has arrived.
        mLayoutForms.removeAllViews();
        mWSControl.getFormList(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId());
    }

    /**
     * A manager is a member whose access type is neither "LC" nor "FR", the types the group
     * screens deny posting to.
     */
    private boolean isManager() {
        // A null access type counts as manager, because "LC".equals(null) and "FR".equals(null)
        // are both false.
        String accessType = GroupDashboardActivity.GROUP.getAccessType();
        return !"LC".equals(accessType) && !"FR".equals(accessType);
    }

    @SuppressLint("SimpleDateFormat")
    private void addSection(String title, List<Form> forms, final boolean isManager) {
        // Inflating with mLayoutForms as parent and attachToRoot false gives the header the
        // parent's layout params. The header is then added explicitly on the next lines.
        TextView header = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.item_intranet_group_form_section, mLayoutForms, false);
        header.setText(title);
        mLayoutForms.addView(header);
        // form and isManager are final so the anonymous click listener below can capture them.
        for (final Form form : forms) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_intranet_group_survey, mLayoutForms, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(form.getTitle());
            // Responses show their date, and "Closed" once a manager has closed them.
            String date = "";
            // A non-null response id marks a row as an existing response rather than a blank form.
            if (form.getResponseId() != null) {
                // The response date is read as milliseconds since the epoch and formatted in the
                // device's time zone. For example, 0 shows as 01/01/1970 in UTC.
                date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(form.getResponseDate()));
                if (form.getStatus() == GroupFormQuestionsActivity.STATUS_CLOSED)
                    date += " - " + mTATranslations.getTranslation("closed", "Closed").getValue();
            }
            ((TextView) row.findViewById(R.id.tv_date)).setText(date);
            ((Button) row.findViewById(R.id.btn_view)).setText(form.getResponseId() == null
                    ? mTATranslations.getTranslation("response", "Response").getValue()
                    : mTATranslations.getTranslation("view", "View").getValue());
            // Each row passes its own form. Rows of the same section share the same isManager
            // value.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GroupFormQuestionsActivity.class);
                    intent.putExtra("form", form);
                    intent.putExtra("isManager", isManager);
                    startActivity(intent);
                }
            });
            mLayoutForms.addView(row);
        }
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
        // Hidden on every reply, including those that start the next request.
        mProgressBar.setVisibility(View.GONE);
        // Any exception, such as one from parsing or from a null GROUP, is printed and stops the
        // chain. Sections already added stay on screen.
        try {
            String groupID = GroupDashboardActivity.GROUP.getId();
            // The member id is sent only with the member and manager list requests.
            long memberID = mSessionManager.getIntranetMemberID();
            if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_LIST) {
                addSection(mTATranslations.getTranslation("form_to_fill", "Forms").getValue(),
                        IntranetGroupFormWSControl.getFormList(response), false);
                // The next list is requested only after this section is added, so sections always
                // appear in the same order.
                mWSControl.getMyFormList(mSessionManager.getAppCode(), groupID, memberID);
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MYFORM_LIST) {
                addSection(mTATranslations.getTranslation("my_response", "My responses").getValue(),
                        IntranetGroupFormWSControl.getMyFormList(response), false);
                // For non-managers the chain ends here, after two sections.
                if (isManager())
                    mWSControl.getManagerFormList(mSessionManager.getAppCode(), groupID, memberID);
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MANAGEFORM_LIST) {
                // The manager's list carries the same fields as the member's own.
                addSection(mTATranslations.getTranslation("response_to_handle", "Responses to handle").getValue(),
                        IntranetGroupFormWSControl.getMyFormList(response), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The control's requests are cancelled before the views they update are released.
        mWSControl.cancel();
        super.onDestroyView();
    }
}
