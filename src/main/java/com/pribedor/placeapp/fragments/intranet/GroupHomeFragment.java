/*
 * Shows a group's mixed home feed in a paged list and opens the right screen for a tapped row.
 * Each resume drops the current adapter and asks for rows 1 to 15. Scrolling near the end asks for
 * the next 15, and onConnectionDone either builds the adapter from the first page or appends later
 * pages to it. Tapping a row either builds a Form and opens the form or survey screen at once, or
 * starts a detail request. That request's reply comes back through the same listener callbacks and
 * is told apart by its flag. mSelectedItem carries the tapped row from the click to that reply,
 * and isMore together with a null adapter holds the paging state.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.EventDetailsActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.GroupDocDetailActivity;
import com.pribedor.placeapp.activities.intranet.GroupFormQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.GroupPhotoDetailActivity;
import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.GroupHomeAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetEventWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupHomeWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.controls.ws.IntranetMessageWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.objects.IntranetHome;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.io.Serializable;
import java.util.List;

public class GroupHomeFragment extends BaseFragment implements WebServiceCommunicatorListener {
    private SessionManager mSessionManager;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private IntranetGroupHomeWSControl mControl;
    private GroupHomeAdapter mAdapter;
    /**
     * Set to false once a page comes back with fewer than 15 rows, which stops scroll paging;
     * onResume sets it back to true.
     */
    private boolean isMore = true;
    /**
     * The row tapped last. The detail reply reads its group ID and profile type, so a second tap
     * before the first reply arrives makes that reply use the newer row.
     */
    private IntranetHome mSelectedItem;
    /**
     * Modal spinner shown during detail requests, while mProgressBar covers only the first list
     * page.
     */
    private LoadingDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_home, container, false);
    }

    /**
     * Builds the view references and the list control that onResume and both listeners use. It
     * calls getView, so the layout must already be inflated, and mControl must exist before
     * onResume sends its first request.
     */
    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);
        mControl = new IntranetGroupHomeWSControl(getActivity(), this);
        mLoadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empties the old list on screen before the reload, so stale rows are not shown while the
        // first page is fetched.
        if(mAdapter != null){
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        isMore = true;
        // A null adapter marks the next list reply as the first page. onConnectionOpen then shows
        // the progress bar, and onConnectionDone builds a new adapter instead of appending.
        mAdapter = null;
        // Asks for rows 1 to 15 of the group held in the dashboard's static GROUP. Its string ID
        // is parsed to a long, so a non-numeric ID throws NumberFormatException here.
        mControl.getGroupHome(mSessionManager.getAppCode(), Long.parseLong(GroupDashboardActivity.GROUP.getId()), 1, 15);
    }

    @Override
    protected void addListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedItem = mAdapter.getItem(position);
                // Photo, document, event and message rows need a server round trip. Each tap makes
                // a fresh control whose reply lands in onConnectionDone under its own flag. A type
                // code that matches no branch does nothing.
                if(mSelectedItem.getType().equals("ph")){
                    new IntranetGroupPhotoWSControl(getActivity(), GroupHomeFragment.this).getPhotoDetail(mSessionManager.getAppCode(),
                            mSelectedItem.getHomeID());
                }else if(mSelectedItem.getType().equals("dc")){
                    new IntranetGroupDocWSControl(getActivity(), GroupHomeFragment.this).getDocumentDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                }else if(mSelectedItem.getType().equals("ev")){
                    new IntranetEventWSControl(getActivity(), GroupHomeFragment.this).getEventDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                }else if(mSelectedItem.getType().equals("ms")){
                    new IntranetMessageWSControl(getActivity(), GroupHomeFragment.this).getMessageDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                }else if(mSelectedItem.getType().equals("fo")){
                    // Form rows open the question screen straight away with a Form built from the
                    // row. The home ID becomes the form ID, so it must parse as a long.
                    Intent it = new Intent(getActivity(), GroupFormQuestionsActivity.class);
                    Form form = new Form();
                    form.setGroupID(mSelectedItem.getGroupID());
                    form.setId(Long.parseLong(mSelectedItem.getHomeID()));
                    form.setTitle(mSelectedItem.getTitle());
                    form.setResponseDate(mSelectedItem.getDate());
                    it.putExtra("form", form);
                    it.putExtra("isHome", true);
                    startActivity(it);
                }else if(mSelectedItem.getType().equals("su")){
                    // Surveys are built the same way as forms, but also carry the profile type and
                    // are passed under the survey key.
                    Intent it = new Intent(getActivity(), GroupSurveyQuestionsActivity.class);
                    Form form = new Form();
                    form.setGroupID(mSelectedItem.getGroupID());
                    form.setId(Long.parseLong(mSelectedItem.getHomeID()));
                    form.setTitle(mSelectedItem.getTitle());
                    form.setResponseDate(mSelectedItem.getDate());
                    form.setProfileType(mSelectedItem.getProfileType());
                    it.putExtra("survey", form);
                    it.putExtra("isHome", true);
                    startActivity(it);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last visible row reaches the second-to-last item.
                // It needs three things: the first page must already have built the adapter, no
                // list request may be running, and the previous page must have been full. The
                // start is the row after the current count and the end is 15 further. For
                // example, 15 rows loaded gives a request for (16, 30).
                if(firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mAdapter != null
                        && mControl.getStatus() == AsyncTask.Status.FINISHED && isMore){
                    mControl.getGroupHome(mSessionManager.getAppCode(), Long.parseLong(GroupDashboardActivity.GROUP.getId()),
                            mAdapter.getCount() + 1, mAdapter.getCount() + 15);
                }
            }
        });
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // For the list request, the bar shows only while the first page loads (adapter still
        // null), because later pages load behind the rows already visible. Every other flag is a
        // detail request and shows the modal dialog instead.
        if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_HOME){
            if(mAdapter == null)
                mProgressBar.setVisibility(View.VISIBLE);
            else
                mProgressBar.setVisibility(View.GONE);
        }else
            mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_HOME){
            mProgressBar.setVisibility(View.GONE);
        }else
            mLoadingDialog.dismiss();
        // This runs for every flag, so a detail error also hides a progress bar left visible by an
        // earlier list request.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // All branches share one catch: any exception from parsing or from starting an activity is
        // printed and otherwise ignored, leaving the screen as it was.
        try {
            if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_HOME){
                mProgressBar.setVisibility(View.GONE);
                List<IntranetHome> items = IntranetGroupHomeWSControl.getGroupHome(response);
                // Later pages are added one by one to the existing adapter followed by a single
                // refresh; the first page becomes the adapter's initial data.
                if(mAdapter != null){
                    for (IntranetHome intranetHome : items) {
                        mAdapter.add(intranetHome);
                    }
                    mAdapter.notifyDataSetChanged();
                }else{
                    mAdapter = new GroupHomeAdapter(getActivity(), R.layout.item_intranet_home, items);
                    mListView.setAdapter(mAdapter);
                }
                // A short page means there are no more rows. With 7 items returned, isMore turns
                // false, and onScroll stops asking until the next resume.
                if(items.size() < 15)
                    isMore = false;
            }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_DOC_DETAIL){
                // The dialog is dismissed before parsing, so a parse failure caught below does not
                // leave it on screen. Only the first document is sent, and an empty reply opens
                // nothing. The group ID and profile type come from the tapped row, and the title
                // comes from the host, which must be a BaseActivity.
                mLoadingDialog.dismiss();
                List<GroupDocument> docs = IntranetGroupDocWSControl.getDocument(response);
                if(docs.size() > 0){
                    Intent it = new Intent(getActivity(), GroupDocDetailActivity.class);
                    it.putExtra("document", docs.get(0));
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_PHOTO_DETAIL){
                // Photo, message and event replies follow the same steps as documents.
                mLoadingDialog.dismiss();
                List<GroupPhoto> photos = IntranetGroupPhotoWSControl.getPhoto(response);
                if(photos.size() > 0){
                    Intent it = new Intent(getActivity(), GroupPhotoDetailActivity.class);
                    it.putExtra("photo", photos.get(0));
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_DETAIL){
                mLoadingDialog.dismiss();
                List<IntranetMessage> messages = IntranetMessageWSControl.getMessages(response);
                if(messages.size() > 0){
                    Intent it = new Intent(getActivity(), MessageDetailActivity.class);
                    it.putExtra("message", messages.get(0));
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_EVENT_DETAIL){
                mLoadingDialog.dismiss();
                List<IntranetEvent> events = IntranetEventWSControl.getEvent(response);
                if(events.size() > 0){
                    Intent it = new Intent(getActivity(), EventDetailsActivity.class);
                    // Unlike the other detail types, the whole event list is passed, cast to
                    // Serializable.
                    it.putExtra("items", (Serializable) events);
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onDestroy() {
        // Stops the pending list request. Detail controls are created per tap and are not held in
        // a field.
        mControl.cancel();
        super.onDestroy();
    }
}
