/*
 * Builds the intranet home: an expandable list whose adapter holds mTodayEvents and mHomeItems.
 * initComponents sends two requests, today's events and the first feed page; their replies, told
 * apart by flag, are appended to those lists, and showItems refreshes and expands every group.
 * Scrolling near the end asks for the next feed page while isLoading is false and isMore is true.
 * Tapping a today event opens EventDetailsActivity at once. A form or survey opens directly, while
 * a photo, document, event or message first fetches its detail under mLoadingDialog and opens in
 * onConnectionDone with extras from mSelectedItem. Only mControl is cancelled in onDestroy.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.EventDetailsActivity;
import com.pribedor.placeapp.activities.intranet.GroupDocDetailActivity;
import com.pribedor.placeapp.activities.intranet.GroupFormQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.GroupPhotoDetailActivity;
import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.IntranetHomeAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetEventWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.controls.ws.IntranetHomeWSControl;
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
import java.util.ArrayList;
import java.util.List;

/**
 * The intranet's home tab: the member's events of today above the home feed, which is loaded in
 * pages of PAGE_ITEM_COUNT. Tapping an item opens it the way GroupHomeFragment does.
 */
public class IntranetHomeFragment extends BaseFragment implements WebServiceCommunicatorListener {

    /**
     * Page size of the feed. A reply shorter than this ends paging, so the second page asks for
     * items 16 to 30.
     */
    public static final int PAGE_ITEM_COUNT = 15;

    private SessionManager mSessionManager;
    private TranslationsTableAdapter mTATranslations;
    private ProgressBar mProgressBar;
    private ExpandableListView mListView;
    private IntranetHomeWSControl mControl;
    private IntranetHomeAdapter mAdapter;
    /**
     * The adapter keeps these lists; replies are added to them.
     */
    private List<IntranetEvent> mTodayEvents = new ArrayList<IntranetEvent>();
    private List<IntranetHome> mHomeItems = new ArrayList<IntranetHome>();
    /**
     * Set in onConnectionOpen and cleared on done or error, so onScroll sends a page only once.
     */
    private boolean isLoading = false;
    /**
     * Turns false once a page returns fewer than PAGE_ITEM_COUNT items.
     */
    private boolean isMore = true;
    /**
     * Set on click and read again when the detail response arrives, for the group id and profile
     * type extras.
     */
    private IntranetHome mSelectedItem;
    /**
     * Blocks the screen while an item's detail is fetched. It is shown in onConnectionOpen and
     * dismissed on the matching done or error.
     */
    private LoadingDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_home, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = new TranslationsTableAdapter(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ExpandableListView) getView().findViewById(R.id.list);
        mControl = new IntranetHomeWSControl(getActivity(), this);
        mLoadingDialog = new LoadingDialog(getActivity());
        // Cannot be dismissed by the user; only a detail reply or an error closes it.
        mLoadingDialog.setCancelable(false);

        ((BaseActivity) getActivity()).setNavTitle(mTATranslations.getTranslation("intranet_home", "Home").getValue());
        // The adapter keeps references to both lists, so adding to them and calling
        // notifyDataSetChanged is how new data appears.
        mAdapter = new IntranetHomeAdapter(getActivity(), mTodayEvents, mHomeItems);
        mListView.setAdapter(mAdapter);

        // A separate control that is not stored, so mControl.cancel() in onDestroy does not reach
        // it. Its reply comes back here flagged INTRANET_GET_TODAY_EVENT.
        new IntranetEventWSControl(getActivity(), this).getTodayEvent(mSessionManager.getAppCode(),
                mSessionManager.getIntranetMemberID());
        // The first feed page, items 1 to PAGE_ITEM_COUNT. mHomeItems is empty, so
        // onConnectionOpen shows the progress bar.
        mControl.getHome(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(), 1, PAGE_ITEM_COUNT);
    }

    @Override
    protected void addListener() {
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child is either an IntranetEvent from today's events or an IntranetHome from
                // the feed. Anything that is not an event is cast to IntranetHome below.
                Object item = mAdapter.getChild(groupPosition, childPosition);
                if (item instanceof IntranetEvent) {
                    Intent it = new Intent(getActivity(), EventDetailsActivity.class);
                    // The whole of today's list goes with the child position, which indexes
                    // mTodayEvents within the events group.
                    it.putExtra("items", (Serializable) mTodayEvents);
                    it.putExtra("position", childPosition);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                    return true;
                }
                // The type code picks the action, as in GroupHomeFragment.
                mSelectedItem = (IntranetHome) item;
                // "ph", "dc", "ev" and "ms" each send a detail request through a new control whose
                // reply comes back to this fragment. "fo" and "su" open their activity at once,
                // and any other type does nothing.
                if (mSelectedItem.getType().equals("ph")) {
                    new IntranetGroupPhotoWSControl(getActivity(), IntranetHomeFragment.this).getPhotoDetail(mSessionManager.getAppCode(),
                            mSelectedItem.getHomeID());
                } else if (mSelectedItem.getType().equals("dc")) {
                    new IntranetGroupDocWSControl(getActivity(), IntranetHomeFragment.this).getDocumentDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                } else if (mSelectedItem.getType().equals("ev")) {
                    new IntranetEventWSControl(getActivity(), IntranetHomeFragment.this).getEventDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                } else if (mSelectedItem.getType().equals("ms")) {
                    new IntranetMessageWSControl(getActivity(), IntranetHomeFragment.this).getMessageDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                } else if (mSelectedItem.getType().equals("fo")) {
                    Intent it = new Intent(getActivity(), GroupFormQuestionsActivity.class);
                    Form form = new Form();
                    form.setGroupID(mSelectedItem.getGroupID());
                    // The home id must be numeric, or Long.parseLong throws a
                    // NumberFormatException.
                    form.setId(Long.parseLong(mSelectedItem.getHomeID()));
                    form.setTitle(mSelectedItem.getTitle());
                    form.setResponseDate(mSelectedItem.getDate());
                    it.putExtra("form", form);
                    it.putExtra("isHome", true);
                    startActivity(it);
                } else if (mSelectedItem.getType().equals("su")) {
                    Intent it = new Intent(getActivity(), GroupSurveyQuestionsActivity.class);
                    Form form = new Form();
                    form.setGroupID(mSelectedItem.getGroupID());
                    form.setId(Long.parseLong(mSelectedItem.getHomeID()));
                    form.setTitle(mSelectedItem.getTitle());
                    form.setResponseDate(mSelectedItem.getDate());
                    // Unlike the form, the survey also carries the item's profile type.
                    form.setProfileType(mSelectedItem.getProfileType());
                    it.putExtra("survey", form);
                    it.putExtra("isHome", true);
                    startActivity(it);
                }
                // Every feed tap is reported as handled, including one of an unknown type.
                return true;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the second-to-last one. With 15 items
                // loaded it asks for 16 to 30.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && !isLoading && isMore) {
                    // The next range starts after the items already held. With 30 loaded this asks
                    // for 31 to 45.
                    mControl.getHome(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(),
                            mHomeItems.size() + 1, mHomeItems.size() + PAGE_ITEM_COUNT);
                }
            }
        });
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Only the feed request marks loading. isLoading stays true until done or error clears it,
        // so repeated onScroll calls send one page at a time.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_HOME) {
            isLoading = true;
            // Only the first page shows the progress bar.
            if (mHomeItems.isEmpty())
                mProgressBar.setVisibility(View.VISIBLE);
        } else if (flag != WebServiceCommunicator.WebServiceFlag.INTRANET_GET_TODAY_EVENT)
            mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // A failed feed page clears the loading mark so scrolling can retry. Any other failure
        // dismisses the dialog, including today's events, for which no dialog was shown.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_HOME) {
            isLoading = false;
            mProgressBar.setVisibility(View.GONE);
        } else
            mLoadingDialog.dismiss();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Any parse or launch exception is printed and dropped, so a bad response leaves the
        // screen as it was.
        try {
            if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_HOME) {
                isLoading = false;
                mProgressBar.setVisibility(View.GONE);
                // Items are appended after the earlier pages. A reply of 15 keeps paging on, while
                // one of 7 ends it.
                List<IntranetHome> items = IntranetHomeWSControl.getHome(response);
                mHomeItems.addAll(items);
                isMore = items.size() == PAGE_ITEM_COUNT;
                showItems();
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_TODAY_EVENT) {
                // Today's events are appended to the list the adapter holds, then every group is
                // expanded again.
                mTodayEvents.addAll(IntranetEventWSControl.getEvent(response));
                showItems();
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_DOC_DETAIL) {
                mLoadingDialog.dismiss();
                // A detail reply is parsed as a list and only its first entry is used. An empty
                // reply closes the dialog and opens nothing.
                List<GroupDocument> docs = IntranetGroupDocWSControl.getDocument(response);
                if (docs.size() > 0) {
                    Intent it = new Intent(getActivity(), GroupDocDetailActivity.class);
                    it.putExtra("document", docs.get(0));
                    // mSelectedItem is the item from the tap that sent this request. It supplies
                    // the group id and profile type for the detail screen.
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_PHOTO_DETAIL) {
                mLoadingDialog.dismiss();
                List<GroupPhoto> photos = IntranetGroupPhotoWSControl.getPhoto(response);
                if (photos.size() > 0) {
                    Intent it = new Intent(getActivity(), GroupPhotoDetailActivity.class);
                    it.putExtra("photo", photos.get(0));
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_DETAIL) {
                mLoadingDialog.dismiss();
                List<IntranetMessage> messages = IntranetMessageWSControl.getMessages(response);
                if (messages.size() > 0) {
                    Intent it = new Intent(getActivity(), MessageDetailActivity.class);
                    it.putExtra("message", messages.get(0));
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_EVENT_DETAIL) {
                mLoadingDialog.dismiss();
                List<IntranetEvent> events = IntranetEventWSControl.getEvent(response);
                if (events.size() > 0) {
                    Intent it = new Intent(getActivity(), EventDetailsActivity.class);
                    // The whole parsed list is passed without a position extra.
                    it.putExtra("items", (Serializable) events);
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the lists' new contents with every group open: the adapter's groups have no
     * collapsed state of their own.
     */
    private void showItems() {
        // The adapter is notified first, so the group count below reflects the new data.
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            // Each group is expanded so both sections stay open after every refresh.
            mListView.expandGroup(i);
        }
    }

    @Override
    public void onDestroy() {
        // Only the feed control is cancelled. The today-event and detail controls were not kept.
        mControl.cancel();
        super.onDestroy();
    }
}
