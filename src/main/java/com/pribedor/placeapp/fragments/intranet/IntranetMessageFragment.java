/*
 * Shows the signed-in member's intranet messages as a list that grows one page at a time while
 * scrolling, and opens either a message's detail or the screen to post a new one. initComponents
 * builds the widgets and the web-service control and asks for rows 1 to 15. Each reply reaches
 * onConnectionDone, which creates the adapter for the first page or appends to it for later pages.
 * A null mAdapter marks that the first page is still awaited, and isMore together with the
 * control's status gates further requests from the scroll listener. A successful post restarts
 * from the first page, and leaving the view cancels the running request.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.app.Activity;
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
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.IntranetMessageAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetMessageWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.util.List;

/**
 * Lists the member's messages in pages of 15 and offers a button to write a new one to a contact.
 */
public class IntranetMessageFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
    /**
     * Number of rows asked for in each request; a reply shorter than this ends the paging.
     */
    public static final int PAGE_ITEM_COUNT = 15;

    private SessionManager mSessionManager;
    private ProgressBar mProgressBar;
    private ListView mListView;
    /**
     * A single control carries every request here; the scroll listener reads its status and asks
     * for a page only when it is FINISHED, so no second page request starts while one runs.
     */
    private IntranetMessageWSControl mWSControl;
    /**
     * Null until the first page arrives. onConnectionOpen and onConnectionDone read null as "first
     * page", and the scroll listener waits until it is set.
     */
    private IntranetMessageAdapter mAdapter;
    /**
     * Cleared when a page returns fewer than PAGE_ITEM_COUNT messages.
     */
    private boolean isMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_message, container, false);
    }

    @Override
    protected void initComponents() {
        // Supplies the app code and member ID that every page request sends.
        mSessionManager = new SessionManager(getActivity());
        ((BaseActivity) getActivity()).setNavTitle(new TranslationsTableAdapter(getActivity())
                .getTranslation("intranet_message", "Messages").getValue());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);
        mWSControl = new IntranetMessageWSControl(getActivity(), this);
        loadFirstPage();
    }

    /**
     * Resets paging and asks for rows 1 to 15. Setting the adapter to null makes the reply build a
     * new adapter and set it on the list, which replaces any rows shown, and makes
     * onConnectionOpen show the spinner.
     */
    private void loadFirstPage() {
        isMore = true;
        mAdapter = null;
        mWSControl.getMessage(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(), 1, PAGE_ITEM_COUNT);
    }

    /**
     * Uses mListView, so initComponents must already have run.
     */
    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_create).setOnClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Near the end of the list, once no request runs and the last page was full: with
                // 15 rows loaded it asks for 16 to 30.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mAdapter != null
                        && mWSControl.getStatus() == AsyncTask.Status.FINISHED && isMore) {
                    // Both bounds are row numbers counted from 1: with 30 rows shown the request
                    // asks for 31 to 45.
                    mWSControl.getMessage(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(),
                            mAdapter.getCount() + 1, mAdapter.getCount() + PAGE_ITEM_COUNT);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets the clicked message under "message" and the current nav
                // title under "title".
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                intent.putExtra("message", mAdapter.getItem(position));
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                Intent intent = new Intent(getActivity(), PostMessageActivity.class);
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                // Request code 1000 is matched in onActivityResult to reload the list after a
                // post.
                startActivityForResult(intent, 1000);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A message was posted: the list starts again from the first page to show it.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // A page request may still be running. It is cancelled before loadFirstPage sets
            // mAdapter to null, because a late reply would otherwise be taken as the new first
            // page.
            mWSControl.cancel();
            loadFirstPage();
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // The spinner shows only for the first page; later pages load while the list stays
        // visible.
        if (mAdapter == null)
            mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // Nothing else changes. With no adapter the list stays empty; with one, the count has not
        // grown, so the next qualifying scroll asks for the same rows again.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE) {
            List<IntranetMessage> messages = IntranetMessageWSControl.getMessages(response);
            if (mAdapter != null) {
                for (IntranetMessage message : messages) {
                    mAdapter.add(message);
                }
                // Called once after every row is added, so the new page appears in one refresh.
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter = new IntranetMessageAdapter(getActivity(), messages, R.layout.item_intranet_message);
                mListView.setAdapter(mAdapter);
            }
            // A short page, empty ones included, is taken as the last: 15 rows means more may
            // follow, and 7 rows stops paging. A total that is an exact multiple of 15 costs one
            // extra request that comes back empty.
            if (messages.size() < PAGE_ITEM_COUNT)
                isMore = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Its callbacks touch the view's widgets.
        mWSControl.cancel();
        super.onDestroyView();
    }
}
