/*
 * Lists a group's messages in pages of 15 and opens either a tapped message or the message
 * composer. onResume discards the adapter and asks for rows 1 to 15. The scroll listener asks for
 * the next 15, and onConnectionDone builds the adapter from the first page and appends later ones
 * to it. isMore and the null adapter carry the paging state between these calls.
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
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.IntranetMessageAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupMessageWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.util.List;

public class GroupMessageFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
    private SessionManager mSessionManager;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private IntranetGroupMessageWSControl mWSControl;
    private IntranetMessageAdapter mAdapter;
    /**
     * Turns false after a page of fewer than 15 messages, which stops further scroll requests
     * until onResume resets it.
     */
    private boolean isMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_message, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);
        // Kept in a field so that onScroll can check its status and onDestroyView can cancel it.
        mWSControl = new IntranetGroupMessageWSControl(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the old rows before the reload. Nulling the adapter then makes the next reply
        // build a fresh adapter and makes onConnectionOpen show the progress bar.
        if(mAdapter != null){
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        isMore = true;
        mAdapter = null;
        // Unlike the home feed, the group ID is passed as its string, without parsing.
        mWSControl.getGroupMessage(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(), 1, 15);
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_create).setOnClickListener(this);
        // Groups whose access type is LC or FR get no create button; a null group or a null access
        // type leaves the button visible.
        if(GroupDashboardActivity.GROUP != null && GroupDashboardActivity.GROUP.getAccessType() != null
                && (GroupDashboardActivity.GROUP.getAccessType().equals("LC") || GroupDashboardActivity.GROUP.getAccessType().equals("FR")))
            getView().findViewById(R.id.btn_create).setVisibility(View.GONE);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same paging rule as the home feed: the next page is requested near the end of
                // the list, once the first page exists, no request is running and the last page
                // was full. With 30 rows loaded, it asks for (31, 45).
                if(firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mAdapter != null
                        && mWSControl.getStatus() == AsyncTask.Status.FINISHED && isMore){
                    mWSControl.getGroupMessage(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(), mAdapter.getCount() + 1, mAdapter.getCount() + 15);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                intent.putExtra("isGroup", true);
                // The tapped message object is passed straight to the detail screen, with isGroup
                // set to true.
                intent.putExtra("message", mAdapter.getItem(position));
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_create:
                Intent intent = new Intent(getActivity(), PostMessageActivity.class);
                intent.putExtra("is_group", true);
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                // Uses request code 1000. When the user comes back, onResume fetches the list
                // again from row 1.
                startActivityForResult(intent, 1000);
                break;
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // The bar appears only for the first page; later pages load behind the rows already
        // visible.
        if(mAdapter == null)
            mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Parse and adapter errors are swallowed without logging, leaving the list as it was.
        try{
            // The bar is hidden for any reply, but only the message-list flag is handled and every
            // other flag is ignored.
            mProgressBar.setVisibility(View.GONE);
            if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MESSAGE){
                List<IntranetMessage> messages = IntranetGroupMessageWSControl.getMessages(response);
                if(mAdapter != null){
                    for (IntranetMessage message : messages) {
                        mAdapter.add(message);
                    }
                    mAdapter.notifyDataSetChanged();
                }else{
                    mAdapter = new IntranetMessageAdapter(getActivity(), messages, R.layout.item_intranet_message);
                    mListView.setAdapter(mAdapter);
                }
                // For example, a page of 15 messages keeps paging on, while a page of 9 ends it.
                if(messages.size() < 15)
                    isMore = false;
            }
        }catch (Exception e){}
    }

    @Override
    public void onDestroyView() {
        // Cancels the list request together with the view, since onConnectionDone writes into
        // mListView and mProgressBar.
        mWSControl.cancel();
        super.onDestroyView();
    }
}
