package com.pribedor.placeapp.fragments.intranet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.PostDocumentActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.IntranetGroupDocAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The group dashboard's documents tab: the group's document categories, each expanding to its
 * documents, and a button to post a document.
 */
public class GroupDocumentFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
    private SessionManager mSessionManager;
    private ProgressBar mProgressBar;
    private ExpandableListView mListView;
    private IntranetGroupDocWSControl mWSControl;
    /**
     * The categories of the last load. The post screen gets them for its category picker.
     */
    private ArrayList<GroupDocumentCategory> mCategories = new ArrayList<GroupDocumentCategory>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_document, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ExpandableListView) getView().findViewById(R.id.list);
        mWSControl = new IntranetGroupDocWSControl(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the categories, then the documents, so a document posted from the
        // post screen shows up on return.
        mWSControl.getCategories(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId());
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_add).setOnClickListener(this);
        // The add button is hidden for access types "LC" and "FR".
        if(GroupDashboardActivity.GROUP != null && GroupDashboardActivity.GROUP.getAccessType() != null
                && (GroupDashboardActivity.GROUP.getAccessType().equals("LC") || GroupDashboardActivity.GROUP.getAccessType().equals("FR")))
            getView().findViewById(R.id.btn_add).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add:
                Intent intent = new Intent(getActivity(), PostDocumentActivity.class);
                intent.putExtra("categories", mCategories);
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                startActivityForResult(intent, 1000);
                break;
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
        if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_CAT){
            mCategories = new ArrayList<GroupDocumentCategory>(IntranetGroupDocWSControl.getCategories(response));
            mWSControl.getDocuments(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId());
        }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC){
            mProgressBar.setVisibility(View.GONE);
            // Each document goes under the category it names; one naming no listed category is
            // not shown.
            List<List<GroupDocument>> documents = new ArrayList<List<GroupDocument>>();
            List<GroupDocument> all = IntranetGroupDocWSControl.getDocument(response);
            for (GroupDocumentCategory category : mCategories) {
                List<GroupDocument> children = new ArrayList<GroupDocument>();
                for (GroupDocument document : all) {
                    if (category.getId().equals(document.getCategoryId()))
                        children.add(document);
                }
                documents.add(children);
            }
            mListView.setAdapter(new IntranetGroupDocAdapter(getActivity(), mListView, mCategories, documents));
            // The adapter draws the first category as the selected one, so it starts expanded.
            if(mCategories.size() > 0)
                mListView.expandGroup(0);
        }
    }

    @Override
    public void onDestroyView() {
        mWSControl.cancel();
        super.onDestroyView();
    }
}
