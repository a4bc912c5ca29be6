package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.IntranetGroupPhotoCommentAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupFileWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentComment;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * What the group document and photo detail screens share: shows one file of a group, opens it,
 * lists its comments and lets the user post a comment, optionally with a photo. The subclasses
 * read the file from its extra, show it and name its control.
 */
@SuppressLint("NewApi")
public abstract class GroupFileDetailActivity extends BaseActivity implements
        View.OnClickListener, WebServiceCommunicatorListener {
    private EditText mEdtComment;

    private View mBtnPost;
    private View mBtnAdd;
    private View mBtnAttachment;

    private IntranetGroupFileWSControl mWSControl;

    private ListView mListComment;
    private ProgressBar mProgressBar;
    private LoadingDialog mLoadingDialog;

    /**
     * Attachment for the next comment. It is null when none is chosen.
     */
    private File mFile;
    /**
     * True when mFile was picked from the gallery. A picked file is never deleted.
     */
    private boolean isFromGallery;
    private String filepath;

    private String mGroupID;

    /**
     * The control that loads and posts the file's comments.
     */
    protected abstract IntranetGroupFileWSControl createWSControl();

    /**
     * The flag of the comment loads.
     */
    protected abstract WebServiceCommunicator.WebServiceFlag getCommentsFlag();

    /**
     * Reads the file from its extra and shows what only its kind shows.
     *
     * @return the view that opens the file
     */
    protected abstract View showFile();

    /**
     * The id of the shown document or photo, whose comments these are.
     */
    protected abstract String getFileId();

    /**
     * The address the view returned by showFile opens.
     */
    protected abstract String getFileUrl();

    @Override
    protected void initComponents() {
        mWSControl = createWSControl();
        // The open group dashboard's group takes precedence over the "group_id" extra.
        mGroupID = GroupDashboardActivity.GROUP == null ? getIntent()
                .getStringExtra("group_id") : GroupDashboardActivity.GROUP.getId();

        if (getIntent().getBooleanExtra("isHome", false)) {
            setNavTitle(mTAConfigs.getConfig("TabIntranet",
                    mTATranslations.getTranslation("menu_intranet", "menu_intranet").getValue()));
        } else {
            setNavTitle(getIntent().getStringExtra("title"));
        }

        mEdtComment = (EditText) findViewById(R.id.edt_comment);
        mBtnPost = findViewById(R.id.btn_post);
        mBtnAdd = findViewById(R.id.btn_add);
        mListComment = (ListView) findViewById(R.id.list);
        mProgressBar = (ProgressBar) findViewById(R.id.prg_loading);

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);

        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mEdtComment.setHint(mTATranslations.getTranslation("comment", "Comment").getValue());

        mBtnAttachment = showFile();

        // Attachments are hidden for "LC" and "FR" access types
        if (GroupDashboardActivity.GROUP != null
                && ("LC".equals(GroupDashboardActivity.GROUP.getAccessType())
                        || "FR".equals(GroupDashboardActivity.GROUP.getAccessType()))
                || "LC".equals(getIntent().getStringExtra("profile_type"))
                || "FR".equals(getIntent().getStringExtra("profile_type"))) {
            findViewById(R.id.layout_attachments).setVisibility(View.GONE);
        }

        mWSControl.getComments(mSessionManager.getAppCode(), getFileId());
    }

    /**
     * Shows what every file has: its name, its creator, its description and its date.
     */
    @SuppressLint("SimpleDateFormat")
    protected void showDetails(String name, String creatorName, String description, long date) {
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_creator)).setText(mTATranslations
                .getTranslation("post_by", "Post by").getValue() + " " + creatorName);
        ((TextView) findViewById(R.id.tv_description)).setText(description);
        ((TextView) findViewById(R.id.tv_date)).setText(new SimpleDateFormat(
                "dd/MM/yyyy").format(new Date(date)));
    }

    @Override
    protected void addListener() {
        mBtnPost.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        mBtnAttachment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnAttachment) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getFileUrl()));
            startActivity(Intent.createChooser(intent, "Choose application"));
            return;
        }
        switch (v.getId()) {
        case R.id.btn_add:
            onAddPhoto(v);
            break;
        case R.id.btn_post:
            // Whitespace-only text is ignored without feedback.
            if (mEdtComment.getText().toString().trim().length() > 0) {
                postComment();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Comment loads show the inline progress bar. Posting shows the blocking dialog.
     */
    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        if (flag == getCommentsFlag()) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
            String error) {
        if (flag == getCommentsFlag()) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
            String response) {
        if (flag == getCommentsFlag()) {
            mProgressBar.setVisibility(View.GONE);
            List<GroupDocumentComment> comments = IntranetGroupFileWSControl.getComments(response);
            mListComment.setAdapter(new IntranetGroupPhotoCommentAdapter(this, comments,
                    R.layout.item_intranet_photo_comment));
        } else {
            // A posted comment: the input and the attachment are cleared (a camera capture
            // deleted), then the comments are reloaded to show the new one.
            mLoadingDialog.dismiss();
            mEdtComment.setText("");
            if (mFile != null && mFile.exists() && !isFromGallery) {
                mFile.delete();
            }
            mFile = null;
            mWSControl.getComments(mSessionManager.getAppCode(), getFileId());
        }
    }

    /**
     * Item 0 opens the camera and item 1 the gallery.
     */
    public void onAddPhoto(View v) {
        String[] items = getResources().getStringArray(R.array.arr_take_picture);

        if (items.length > 1) {
            Translation localization = mTATranslations.getTranslation("take_picture");
            if (localization != null) {
                items[0] = localization.getValue();
            }
            localization = mTATranslations.getTranslation("biblio_picture");
            if (localization != null) {
                items[1] = localization.getValue();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                            .getPath();
                    new File(mediaStorageDir).mkdirs();
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                            .format(new Date());
                    filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filepath)));
                    startActivityForResult(cameraIntent, PostPhotoActivity.CAPTURE_IMAGE);
                    break;
                case 1:
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, PostPhotoActivity.SELECT_PHOTO);
                    break;
                default:
                    break;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case PostPhotoActivity.CAPTURE_IMAGE:
            if (resultCode == RESULT_OK && filepath != null && filepath.length() > 0) {
                // Only a previous camera capture is deleted, never a gallery original
                if (mFile != null && mFile.exists() && !isFromGallery) {
                    mFile.delete();
                }
                isFromGallery = false;
                mFile = new File(filepath);
            }
            break;
        case PostPhotoActivity.SELECT_PHOTO:
            if (resultCode == RESULT_OK && data != null) {
                if (mFile != null && mFile.exists() && !isFromGallery) {
                    mFile.delete();
                }
                isFromGallery = true;
                filepath = Utils.getPathFromGallery(this, data.getData()) == null ? data
                        .getData().getPath() : Utils.getPathFromGallery(this, data.getData());
                mFile = new File(filepath);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Cancels pending requests so no callback touches destroyed views. Only a camera capture is
     * deleted, never a gallery file.
     */
    @Override
    protected void onDestroy() {
        mWSControl.cancel();
        if (mFile != null && mFile.exists() && !isFromGallery) {
            mFile.delete();
        }
        super.onDestroy();
    }

    /**
     * Without an existing attachment the comment is posted with an empty file name and data. With
     * one, the file is Base64-encoded first and the comment is posted from onSuccess.
     */
    private void postComment() {
        if (mFile == null || !mFile.exists()) {
            mWSControl.postComment(mSessionManager.getAppCode(), getFileId(), mGroupID,
                    mSessionManager.getIntranetMemberID(), mSessionManager.getLanguage(),
                    mEdtComment.getText().toString().trim(), "", "");
        } else {
            new CreateBase64FromFile(this, new CreateBase64FromFile.CreateBase64FromFileDelegate() {

                @Override
                public void onSuccess(String result) {
                    // Append a timestamp before the extension to make the name unique
                    String fileName = mFile.getName();
                    int pos = fileName.lastIndexOf('.');
                    if (pos >= 0) {
                        fileName = fileName.substring(0, pos) + "_" + new Date().getTime()
                                + fileName.substring(pos);
                    }
                    mWSControl.postComment(mSessionManager.getAppCode(), getFileId(),
                            mGroupID, mSessionManager.getIntranetMemberID(),
                            mSessionManager.getLanguage(), mEdtComment.getText().toString().trim(),
                            fileName, result);
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(GroupFileDetailActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }).execute(mFile);
        }
    }
}
