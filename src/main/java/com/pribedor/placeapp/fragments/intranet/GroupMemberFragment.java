/*
 * Shows a group's members page by page and lets the user search among them. addListener sends the
 * first request, for items 1 to PAGE_ITEM_COUNT. Each GET_CONTACT reply either creates mMembers
 * and mAdapter or appends to them, and sets isMore from the reply's size. Scrolling near the end
 * asks for the next range, but only while mAdapter is on screen, mWSControl has no running request
 * and isMore holds. A search reply is shown in a fresh adapter, and a blank search puts mAdapter
 * back. The single mWSControl carries both kinds of request and is cancelled with the view.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.IntranetMyContactAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetContactWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.util.List;

/**
 * The group dashboard's members tab: the members of GroupDashboardActivity.GROUP in pages of
 * PAGE_ITEM_COUNT, and a search among them whose results replace the list until the search is
 * cleared.
 */
public class GroupMemberFragment extends BaseFragment implements View.OnClickListener,
        WebServiceCommunicatorListener {

    /**
     * The page size, which also decides paging: isMore stays true only when a reply holds exactly
     * this many contacts. Ranges are 1-based and inclusive, so the first page is 1 to 15.
     */
    public static final int PAGE_ITEM_COUNT = 15;

    private SessionManager mSessionManager;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private EditText mEdtSearch;
    private IntranetGroupWSControl mWSControl;
    /**
     * The paged members. Search results go into another adapter, which the scroll listener does
     * not page.
     */
    private IntranetMyContactAdapter mAdapter;
    /**
     * The list mAdapter holds. It is null until the first page arrives and is set from that reply;
     * later pages are appended in place.
     */
    private List<IntranetContact> mMembers;
    /**
     * Becomes false once a page returns any count other than PAGE_ITEM_COUNT, for example 9 of 15,
     * and stops onScroll from asking for more.
     */
    private boolean isMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_member, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);
        mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
        // The hint comes from the translation table, with "Search" as the fallback.
        mEdtSearch.setHint(new TranslationsTableAdapter(getActivity()).getTranslation("search", "Search").getValue());
        mWSControl = new IntranetGroupWSControl(getActivity(), this);
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_search).setOnClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 15 members loaded, the next page is 16 to 30.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mAdapter != null
                        && mListView.getAdapter() == mAdapter && !isLoading() && isMore) {
                    // The mAdapter null check also covers mMembers, since both are set in the same
                    // first reply. For example, with 30 members loaded the next request is for 31
                    // to 45.
                    mWSControl.getContact(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(),
                            mSessionManager.getIntranetMemberID(), mMembers.size() + 1, mMembers.size() + PAGE_ITEM_COUNT);
                }
            }
        });
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action id reported for the Enter key, so both the keyboard's
                // search action and Enter start a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    onSearch();
                    // Returning true consumes the action, so the editor does nothing further with
                    // it.
                    return true;
                }
                return false;
            }
        });
        // The first page is requested here and relies on initComponents having created mWSControl.
        // mAdapter is still null, so onConnectionOpen shows the progress bar.
        mWSControl.getContact(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(),
                mSessionManager.getIntranetMemberID(), 1, PAGE_ITEM_COUNT);
    }

    /**
     * A search also runs on mWSControl, so while a search is pending onScroll sends no page
     * request.
     */
    private boolean isLoading() {
        return mWSControl.getStatus() == android.os.AsyncTask.Status.RUNNING;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                onSearch();
                break;
        }
    }

    /**
     * Blank text shows the paged members again.
     */
    private void onSearch() {
        ((BaseActivity) getActivity()).hideKeyboard();
        String search = mEdtSearch.getText().toString().trim();
        // The text is trimmed, so whitespace alone counts as blank and restores the paged list.
        if (search.length() > 0) {
            mWSControl.searchContact(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(),
                    mSessionManager.getIntranetMemberID(), search);
        } else if (mAdapter != null) {
            // If the first page has not arrived yet, a blank search leaves the list as it is.
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // The progress bar shows for the first page and for every search, but not for later pages,
        // which load under the rows already shown.
        if (mAdapter == null || flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SEARCH_CONTACT)
            mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);
        // The reply is parsed before the flag is checked; member pages and search results are read
        // the same way.
        List<IntranetContact> contacts = IntranetContactWSControl.getContacts(response);
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_CONTACT) {
            if (mAdapter != null) {
                // Appending to the adapter's own list and notifying keeps the scroll position.
                // Replacing the adapter would jump back to the top.
                mMembers.addAll(contacts);
                mAdapter.notifyDataSetChanged();
            } else {
                mMembers = contacts;
                mAdapter = new IntranetMyContactAdapter(getActivity(), mMembers, null);
                mListView.setAdapter(mAdapter);
            }
            // Checked after every page, including the first. A first page of fewer than 15 members
            // ends paging at once.
            isMore = contacts.size() == PAGE_ITEM_COUNT;
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SEARCH_CONTACT) {
            // mAdapter is left untouched, so clearing the search brings back the paged members as
            // loaded. While this adapter is shown, onScroll's adapter check keeps paging off.
            mListView.setAdapter(new IntranetMyContactAdapter(getActivity(), contacts, null));
        }
    }

    @Override
    public void onDestroyView() {
        // Its callbacks touch this view's widgets.
        mWSControl.cancel();
        // The request is cancelled before the base class tears the view down, so no reply reaches
        // the widgets afterwards.
        super.onDestroyView();
    }
}
