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
import com.pribedor.placeapp.activities.intranet.PostPhotoActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.IntranetGroupPhotoAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The group dashboard's photos tab: the group's albums, each expanding to its photos, and a button
 * to post a photo.
 */
public class GroupPhotoFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
    private SessionManager mSessionManager;
    private ProgressBar mProgressBar;
    private ExpandableListView mListView;
    private IntranetGroupPhotoWSControl mWSControl;
    /**
     * The albums of the last load. The post screen gets them for its album picker.
     */
    private ArrayList<GroupDocumentCategory> mAlbums = new ArrayList<GroupDocumentCategory>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_photo, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ExpandableListView) getView().findViewById(R.id.list);
        mWSControl = new IntranetGroupPhotoWSControl(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the albums, then the photos, so a photo posted from the post
        // screen shows up on return.
        mWSControl.getAlbums(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId());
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
                Intent intent = new Intent(getActivity(), PostPhotoActivity.class);
                intent.putExtra("categories", mAlbums);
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
        if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO_CAT){
            mAlbums = new ArrayList<GroupDocumentCategory>(IntranetGroupPhotoWSControl.getAlbums(response));
            mWSControl.getPhotos(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId());
        }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO){
            mProgressBar.setVisibility(View.GONE);
            // Each photo goes under the album it names; one naming no listed album is not shown.
            List<List<GroupPhoto>> photos = new ArrayList<List<GroupPhoto>>();
            List<GroupPhoto> all = IntranetGroupPhotoWSControl.getPhoto(response);
            for (GroupDocumentCategory album : mAlbums) {
                List<GroupPhoto> children = new ArrayList<GroupPhoto>();
                for (GroupPhoto photo : all) {
                    if (album.getId().equals(photo.getCategoryId()))
                        children.add(photo);
                }
                photos.add(children);
            }
            mListView.setAdapter(new IntranetGroupPhotoAdapter(getActivity(), mListView, mAlbums, photos));
            // The adapter draws the first album as the selected one, so it starts expanded.
            if(mAlbums.size() > 0)
                mListView.expandGroup(0);
        }
    }

    @Override
    public void onDestroyView() {
        mWSControl.cancel();
        super.onDestroyView();
    }
}
