/*
 * Lists the groups the member belongs to. addListener sends a single request for them, and its
 * reply becomes a new IntranetGroupAdapter on the list. The progress bar shows from connection
 * open until done or error, sets the navigation title to the translated "Groups", and cancels the
 * request when the view is destroyed.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.IntranetGroupAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

/**
 * The dashboard's Group tab: the groups the member belongs to. A row's View button opens the
 * group's dashboard.
 */
public class IntranetGroupFragment extends BaseFragment implements WebServiceCommunicatorListener {
    private SessionManager mSessionManager;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private IntranetGroupWSControl mWSControl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_group, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);
        // Created here because addListener sends the request through it.
        mWSControl = new IntranetGroupWSControl(getActivity(), this);
        ((BaseActivity) getActivity()).setNavTitle(new TranslationsTableAdapter(getActivity())
                .getTranslation("intranet_group", "Groups").getValue());
    }

    @Override
    protected void addListener() {
        // The only request sent from this fragment. It is keyed by the app code and the member id
        // from the session.
        mWSControl.getGroup(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID());
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // On error the list keeps whatever adapter it had, which is none on the first load.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);
        // Each reply sets a new adapter rather than updating one. The flag is not checked because
        // only the group request is sent.
        mListView.setAdapter(new IntranetGroupAdapter(getActivity(), IntranetGroupWSControl.getGroup(response)));
    }

    @Override
    public void onDestroyView() {
        // Its callbacks touch this view's widgets.
        mWSControl.cancel();
        // Cancelling first keeps the callbacks away from the widgets of a destroyed view.
        super.onDestroyView();
    }
}
