/*
 * Supplies the photo parts of GroupFileFragment: the layout, a photo web service control, requests
 * for the group's albums and photos, and the adapter that shows them. onConnectionDone parses each
 * reply by its flag and passes albums to setCategories and photos to showFiles. getCategoryId ties
 * each photo to its album, and the post button opens PostPhotoActivity.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.pribedor.placeapp.activities.intranet.PostPhotoActivity;
import com.pribedor.placeapp.controls.adapters.IntranetGroupPhotoAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.util.List;

/**
 * The group dashboard's photos tab: the group's albums, each expanding to its photos, and a button
 * to post a photo.
 */
public class GroupPhotoFragment extends GroupFileFragment<GroupPhoto> {
    /**
     * Kept with its own type so the album and photo requests can be made; it is null until
     * initWSControl runs.
     */
    private IntranetGroupPhotoWSControl mWSControl;

    @Override
    protected int initLayout() {
        return R.layout.fragment_group_photo;
    }

    @Override
    protected BaseWSControl initWSControl() {
        mWSControl = new IntranetGroupPhotoWSControl(getActivity(), this);
        // The same object is returned to the base class as a BaseWSControl.
        return mWSControl;
    }

    @Override
    protected void loadCategories(String groupID) {
        mWSControl.getAlbums(mSessionManager.getAppCode(), groupID);
    }

    @Override
    protected void loadFiles(String groupID) {
        mWSControl.getPhotos(mSessionManager.getAppCode(), groupID);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Replies with any other flag are ignored. Progress and error handling are left to the
        // base class.
        if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO_CAT){
            setCategories(IntranetGroupPhotoWSControl.getAlbums(response));
        }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO){
            showFiles(IntranetGroupPhotoWSControl.getPhoto(response));
        }
    }

    @Override
    protected String getCategoryId(GroupPhoto photo) {
        // The album id stored on the photo, used as the photo's category key.
        return photo.getCategoryId();
    }

    @Override
    protected ExpandableListAdapter createAdapter(ExpandableListView listView,
            List<GroupDocumentCategory> albums, List<List<GroupPhoto>> photos) {
        // The expandable list itself goes to the adapter along with the albums and the per-album
        // photo lists.
        return new IntranetGroupPhotoAdapter(getActivity(), listView, albums, photos);
    }

    @Override
    protected Class<?> getPostActivity() {
        return PostPhotoActivity.class;
    }
}
