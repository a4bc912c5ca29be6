package com.pribedor.placeapp.fragments.intranet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.IntranetGroupSurveyAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupSurveyWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.util.List;

/**
 * The group's surveys tab: the surveys the member has still to answer and the surveys whose
 * results can be viewed, in the two groups of IntranetGroupSurveyAdapter.
 */
public class GroupSurveyFragment extends BaseFragment implements WebServiceCommunicatorListener {
    private SessionManager mSessionManager;
    private ProgressBar mProgressBar;
    private ExpandableListView mListView;
    private IntranetGroupSurveyWSControl mWSControl;
    private List<Form> mNewSurveys;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_survey, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ExpandableListView) getView().findViewById(R.id.list);
        mWSControl = new IntranetGroupSurveyWSControl(getActivity(), this);
    }

    @Override
    protected void addListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so an answered survey moves to the results on return. The
        // member's list (sent with the member id) holds the surveys left to answer; the
        // group's result list, asked next, the surveys that have answers.
        mWSControl.getMySurveyList(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(),
                String.valueOf(mSessionManager.getIntranetMemberID()));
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
        try {
            if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MY_SURVEY_LIST) {
                mNewSurveys = IntranetGroupSurveyWSControl.getMySurveyLists(response);
                mWSControl.getSurveyList(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId());
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_LIST) {
                mListView.setAdapter(new IntranetGroupSurveyAdapter(mListView, getActivity(), mNewSurveys,
                        IntranetGroupSurveyWSControl.getSurveyList(response)));
                // The adapter starts with the first group selected; it opens expanded.
                mListView.expandGroup(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        mWSControl.cancel();
        super.onDestroyView();
    }
}
