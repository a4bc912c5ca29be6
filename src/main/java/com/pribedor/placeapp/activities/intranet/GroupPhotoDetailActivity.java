package com.pribedor.placeapp.activities.intranet;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribedor.placeapp.controls.ws.IntranetGroupFileWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

/**
 * Shows one group photo, opens it full size, lists its comments and lets the user post a comment,
 * optionally with a photo. The photo arrives serialized in the "photo" extra.
 */
public class GroupPhotoDetailActivity extends GroupFileDetailActivity {
    private GroupPhoto mPhoto;

    @Override
    protected int initLayout() {
        return R.layout.activity_intranet_group_photo_detail;
    }

    @Override
    protected IntranetGroupFileWSControl createWSControl() {
        return new IntranetGroupPhotoWSControl(this, this);
    }

    @Override
    protected WebServiceCommunicator.WebServiceFlag getCommentsFlag() {
        return WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_PHOTO_COMMENTS;
    }

    /**
     * The photo itself opens it full size.
     */
    @Override
    protected View showFile() {
        mPhoto = (GroupPhoto) getIntent().getSerializableExtra("photo");
        ImageView photo = (ImageView) findViewById(R.id.img_photo);
        ImageLoader.getInstance().displayImage(mPhoto.getPhotoUrl(), photo);
        showDetails(mPhoto.getName(), mPhoto.getCreatorName(), mPhoto.getPhotoDesc(),
                mPhoto.getPhotoDate());
        return photo;
    }

    @Override
    protected String getFileId() {
        return mPhoto.getId();
    }

    @Override
    protected String getFileUrl() {
        return mPhoto.getPhotoUrl();
    }
}
