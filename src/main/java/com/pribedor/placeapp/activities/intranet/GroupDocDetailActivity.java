package com.pribedor.placeapp.activities.intranet;

import android.text.TextUtils;
import android.view.View;

import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupFileWSControl;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

/**
 * Shows one group document, opens its file, lists its comments and lets the user post a comment,
 * optionally with a photo. The document arrives serialized in the "document" extra.
 */
public class GroupDocDetailActivity extends GroupFileDetailActivity {
    private GroupDocument mDocument;

    @Override
    protected int initLayout() {
        return R.layout.activity_intranet_group_doc_detail;
    }

    @Override
    protected IntranetGroupFileWSControl createWSControl() {
        return new IntranetGroupDocWSControl(this, this);
    }

    @Override
    protected WebServiceCommunicator.WebServiceFlag getCommentsFlag() {
        return WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_COMMENT;
    }

    /**
     * A document without a file has no attachment row.
     */
    @Override
    protected View showFile() {
        mDocument = (GroupDocument) getIntent().getSerializableExtra("document");
        View attachment = findViewById(R.id.layout_attachment);
        showDetails(mDocument.getName(), mDocument.getCreatorName(), mDocument.getDescription(),
                mDocument.getCreatedDate());
        if (TextUtils.isEmpty(mDocument.getFileUrl())) {
            attachment.setVisibility(View.GONE);
        }
        return attachment;
    }

    @Override
    protected String getFileId() {
        return mDocument.getId();
    }

    @Override
    protected String getFileUrl() {
        return mDocument.getFileUrl();
    }
}
