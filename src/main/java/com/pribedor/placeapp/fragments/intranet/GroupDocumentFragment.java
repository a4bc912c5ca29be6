/*
 * Fills the hooks of GroupFileFragment for group documents. On resume, loadCategories requests the
 * document categories. The INTRANET_GROUP_GET_DOC_CAT reply goes to setCategories, which calls
 * loadFiles. The INTRANET_GROUP_GET_DOC reply then goes to showFiles, which files each document
 * under its category.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.pribedor.placeapp.activities.intranet.PostDocumentActivity;
import com.pribedor.placeapp.controls.adapters.IntranetGroupDocAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.util.List;

/**
 * The group dashboard's documents tab: the group's document categories, each expanding to its
 * documents, and a button to post a document.
 */
public class GroupDocumentFragment extends GroupFileFragment<GroupDocument> {
    private IntranetGroupDocWSControl mWSControl;

    @Override
    protected int initLayout() {
        return R.layout.fragment_group_document;
    }

    @Override
    protected BaseWSControl initWSControl() {
        // The control is created with this fragment as its listener, so its replies reach
        // onConnectionDone. The concrete type is kept in a field because the two load methods call
        // methods that only IntranetGroupDocWSControl has.
        mWSControl = new IntranetGroupDocWSControl(getActivity(), this);
        return mWSControl;
    }

    @Override
    protected void loadCategories(String groupID) {
        // The app code comes from the session. GROUP's id is supplied by the caller in
        // GroupFileFragment.
        mWSControl.getCategories(mSessionManager.getAppCode(), groupID);
    }

    @Override
    protected void loadFiles(String groupID) {
        mWSControl.getDocuments(mSessionManager.getAppCode(), groupID);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Flags other than these two are ignored. The progress bar stays visible after the
        // category reply, and only showFiles hides it.
        if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_CAT){
            setCategories(IntranetGroupDocWSControl.getCategories(response));
        }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC){
            showFiles(IntranetGroupDocWSControl.getDocument(response));
        }
    }

    @Override
    protected String getCategoryId(GroupDocument document) {
        // showFiles compares this value with each category's getId() using equals.
        return document.getCategoryId();
    }

    @Override
    protected ExpandableListAdapter createAdapter(ExpandableListView listView,
            List<GroupDocumentCategory> categories, List<List<GroupDocument>> documents) {
        return new IntranetGroupDocAdapter(getActivity(), listView, categories, documents);
    }

    @Override
    protected Class<?> getPostActivity() {
        // GroupFileFragment starts this screen with the current categories and the nav title as
        // extras.
        return PostDocumentActivity.class;
    }
}
