package com.pribedor.placeapp.fragments.intranet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What the group dashboard's documents and photos tabs share: the group's categories (albums for
 * photos), each expanding to its files, and a button to post a file. The subclasses name the
 * layout, the requests, the rows and the post screen.
 */
public abstract class GroupFileFragment<T> extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
    protected SessionManager mSessionManager;
    private ProgressBar mProgressBar;
    private ExpandableListView mListView;
    private BaseWSControl mWSControl;
    /**
     * The categories of the last load. The post screen gets them for its category picker.
     */
    private ArrayList<GroupDocumentCategory> mCategories = new ArrayList<GroupDocumentCategory>();

    protected abstract int initLayout();

    /**
     * The tab's control, listened to by this fragment.
     */
    protected abstract BaseWSControl initWSControl();

    /**
     * Requests the group's categories; onConnectionDone hands their reply to setCategories.
     */
    protected abstract void loadCategories(String groupID);

    /**
     * Requests the group's files; onConnectionDone hands their reply to showFiles.
     */
    protected abstract void loadFiles(String groupID);

    protected abstract String getCategoryId(T file);

    protected abstract ExpandableListAdapter createAdapter(ExpandableListView listView,
            List<GroupDocumentCategory> categories, List<List<T>> files);

    protected abstract Class<?> getPostActivity();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(initLayout(), container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ExpandableListView) getView().findViewById(R.id.list);
        mWSControl = initWSControl();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the categories, then the files, so a file posted from the post
        // screen shows up on return.
        loadCategories(GroupDashboardActivity.GROUP.getId());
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
                Intent intent = new Intent(getActivity(), getPostActivity());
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

    /**
     * Keeps the loaded categories, then requests the files to file under them.
     */
    protected void setCategories(List<GroupDocumentCategory> categories) {
        mCategories = new ArrayList<GroupDocumentCategory>(categories);
        loadFiles(GroupDashboardActivity.GROUP.getId());
    }

    protected void showFiles(List<T> all) {
        mProgressBar.setVisibility(View.GONE);
        // Each file goes under the category it names; one naming no listed category is not shown.
        List<List<T>> files = new ArrayList<List<T>>();
        for (GroupDocumentCategory category : mCategories) {
            List<T> children = new ArrayList<T>();
            for (T file : all) {
                if (category.getId().equals(getCategoryId(file)))
                    children.add(file);
            }
            files.add(children);
        }
        mListView.setAdapter(createAdapter(mListView, mCategories, files));
        // The adapter draws the first category as the selected one, so it starts expanded.
        if(mCategories.size() > 0)
            mListView.expandGroup(0);
    }

    @Override
    public void onDestroyView() {
        mWSControl.cancel();
        super.onDestroyView();
    }
}
