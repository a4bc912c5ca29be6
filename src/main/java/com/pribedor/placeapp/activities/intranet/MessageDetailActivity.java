/*
 * Displays one intranet message with its comments and lets the user reply, optionally attaching a
 * photo taken with the camera or picked from the gallery. The message either comes serialized in
 * the launching intent or, when only a "message_id" extra is given, is fetched first; showData
 * then renders it and requests its comments. All requests report back through onConnectionOpen,
 * onConnectionError and onConnectionDone, which branch on the flag: comment loads drive the inline
 * progress bar and list, and every other request drives the modal loading dialog. A group ID that
 * is empty or "0" selects the plain message endpoints, and any other value selects the group
 * endpoints.
 */
package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.IntranetMessageAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetMessageWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class MessageDetailActivity extends BaseActivity implements
        View.OnClickListener, WebServiceCommunicatorListener {
    /**
     * The message on screen; null until it comes from the intent or the detail response, and the
     * attachment and post clicks do nothing while it is null.
     */
    private IntranetMessage mMessage;
    private EditText mEdtComment;

    private View mBtnPost;
    private View mBtnAdd;
    private View mBtnAttachment;

    private IntranetMessageWSControl mWSControl;

    private ListView mListComment;
    private LoadingDialog mLoadingDialog;

    /**
     * Attachment for the next post, or null when there is none; replaced by each capture or pick
     * and cleared after a successful post.
     */
    private File mFile;
    /**
     * True when mFile came from the gallery and belongs to the user, so it is never deleted; false
     * for camera captures, which this screen deletes when replaced, posted or destroyed.
     */
    private boolean isFromGallery;
    /**
     * Target path of the pending camera capture, or the resolved path of the last gallery pick.
     */
    private String filepath;

    private ProgressBar mProgressBar;

    /**
     * Chooses the nav title: the "TabIntranet" config when true, the intent's "title" extra
     * otherwise.
     */
    private boolean isHome = false;
    private String mGroupID;

    @Override
    protected int initLayout() {
        return R.layout.activity_intranet_message;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void initComponents() {
        mWSControl = new IntranetMessageWSControl(this, this);
        mMessage = (IntranetMessage) getIntent()
                .getSerializableExtra("message");
        isHome = getIntent().getBooleanExtra("isHome", false);
        // The static GroupDashboardActivity.GROUP, when set, wins over the "group_id" extra; the
        // result decides which endpoints every load and post uses.
        mGroupID = GroupDashboardActivity.GROUP == null ? getIntent()
                .getStringExtra("group_id") : GroupDashboardActivity.GROUP
                .getId();

        if (isHome) {
            setNavTitle(mTAConfigs.getConfig(
                    "TabIntranet",
                    mTATranslations.getTranslation("menu_intranet",
                            "menu_intranet").getValue()));
        } else {
            setNavTitle(getIntent().getStringExtra("title"));
        }

        mEdtComment = (EditText) findViewById(R.id.edt_comment);
        mBtnPost = findViewById(R.id.btn_post);
        mBtnAdd = findViewById(R.id.btn_add);
        mBtnAttachment = findViewById(R.id.layout_attachment);

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);

        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mEdtComment.setHint(mTATranslations.getTranslation("comment", "Comment")
                .getValue());

        mListComment = (ListView) findViewById(R.id.list);
        mProgressBar = (ProgressBar) findViewById(R.id.prg_loading);
        // Without a serialized message the screen waits for the INTRANET_GET_MESSAGE_DETAIL
        // response to call showData; with no "message_id" extra either, it stays empty.
        if (mMessage != null) {
            showData();
        } else {
            if (getIntent().hasExtra("message_id")) {
                mWSControl.getMessageDetail(mSessionManager.getAppCode(),
                        getIntent().getStringExtra("message_id"));
            }
        }

    }

    /**
     * Called from initComponents or from the detail response once mMessage is set; it fills the
     * header, starts the comment load and hides sections the viewer may not use.
     */
    private void showData() {
        if (TextUtils.isEmpty(mMessage.getFileUrl())) {
            mBtnAttachment.setVisibility(View.GONE);
        }

        // With destinator "Team" and the translation "to", the name line reads the creator name
        // followed by " to Team"; an empty destinator leaves only the creator name.
        String to = TextUtils.isEmpty(mMessage.getDestinator()) ? ""
                : (" " + mTATranslations.getTranslation("to_member", "to")
                        .getValue() + " " + mMessage.getDestinator());
        ((TextView) findViewById(R.id.tv_name)).setText(mMessage
                .getCreatorName() + to);
        ((TextView) findViewById(R.id.tv_content)).setText(mMessage
                .getContent());
        ((TextView) findViewById(R.id.tv_date)).setText(new SimpleDateFormat(
                "dd/MM/yyyy").format(new Date(mMessage.getCreatedDate())));

        // The response arrives in onConnectionDone under a comment flag, which fills the list.
        if (TextUtils.isEmpty(mGroupID) || mGroupID.equals("0")) {
            mWSControl
                    .getComment(mSessionManager.getAppCode(), mMessage.getId());
        } else {
            mWSControl.getGroupMessageComment(mSessionManager.getAppCode(),
                    mMessage.getId());
        }

        // Attachments are hidden for "LC" and "FR" access types
        if (GroupDashboardActivity.GROUP != null
                && (GroupDashboardActivity.GROUP.getAccessType().equals(
                        "LC") || GroupDashboardActivity.GROUP
                        .getAccessType().equals("FR"))
                || "LC".equals(getIntent()
                        .getStringExtra("profile_type"))
                || "FR".equals(getIntent()
                        .getStringExtra("profile_type"))) {
            // The && binds tighter than the ||, so either a group with access type "LC" or "FR" or
            // a "profile_type" extra of "LC" or "FR" hides the section; the extra alone is enough
            // even when no group is set.
            findViewById(R.id.layout_attachments).setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListener() {
        mBtnPost.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        mBtnAttachment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_attachment:
            // Until the message is loaded there is nothing to open.
            if (mMessage == null) {
                break;
            }
            // Opens the file URL in any app that handles ACTION_VIEW; showData hides this button
            // when the URL is empty.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mMessage.getFileUrl()));
            startActivity(Intent.createChooser(intent, "Choose application"));

            break;
        case R.id.btn_add:
            onAddPhoto(v);
            break;

        case R.id.btn_post:
            // Whitespace-only text, or a message not loaded yet, is ignored without feedback.
            if (mMessage != null && mEdtComment.getText().toString().trim().length() > 0) {

                // Same empty-or-"0" rule as showData, so a reply goes to the endpoint family its
                // comments were loaded from.
                if (TextUtils.isEmpty(mGroupID) || mGroupID.equals("0")) {
                    postMessage();
                } else {
                    postGroupMessage();
                }

            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Comment loads show only the inline spinner and hide the list; the detail load and posts
        // block the screen with the non-cancelable dialog.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_COMMENT
                || flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_MESSAGE_COMMENT) {
            mProgressBar.setVisibility(View.VISIBLE);
            mListComment.setVisibility(View.GONE);
        } else {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
            String error) {
        // A failed comment load leaves the list hidden; other failures only dismiss the dialog,
        // keeping the typed text and attachment so the user can retry.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_COMMENT
                || flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_MESSAGE_COMMENT) {
            mProgressBar.setVisibility(View.GONE);
            mListComment.setVisibility(View.GONE);
        } else {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
            String response) {
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_COMMENT
                || flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_MESSAGE_COMMENT) {
            mProgressBar.setVisibility(View.GONE);
            List<IntranetMessage> comments = IntranetMessageWSControl
                    .getMessages(response);
            // The list from getMessages is shown in reverse of the order the service returns it.
            Collections.reverse(comments);
            mListComment.setVisibility(View.VISIBLE);
            mListComment.setAdapter(new IntranetMessageAdapter(this, comments,
                    R.layout.item_intranet_message_comment));

        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_DETAIL) {
            mLoadingDialog.dismiss();
            List<IntranetMessage> messages = IntranetMessageWSControl
                    .getMessages(response);
            // An empty detail response leaves mMessage null, so the screen stays blank and the
            // buttons stay inert.
            if (messages.size() > 0) {
                mMessage = messages.get(0);
                showData();
            }
        } else {
            // Any other flag is treated as a successful post. The input is cleared and the
            // attachment dropped (a camera capture deleted) so the next post starts fresh, and then
            // the comments are reloaded to show the new one.
            mLoadingDialog.dismiss();

            mEdtComment.setText("");
            if (mFile != null && mFile.exists() && !isFromGallery) {
                mFile.delete();
            }
            mFile = null;
            if (TextUtils.isEmpty(mGroupID) || mGroupID.equals("0")) {
                mWSControl.getComment(mSessionManager.getAppCode(),
                        mMessage.getId());
            } else {
                mWSControl.getGroupMessageComment(
                        mSessionManager.getAppCode(), mMessage.getId());
            }
        }

    }

    /**
     * Offers two sources in the order of R.array.arr_take_picture: index 0 starts the camera,
     * index 1 the gallery picker, and the results come back in onActivityResult.
     */
    public void onAddPhoto(View v) {
        String[] items = getResources().getStringArray(R.array.arr_take_picture);

        // Each of the two labels is replaced only when its translation exists; a missing
        // translation keeps the resource text.
        if (items.length > 1) {
            Translation localization = null;

            localization = mTATranslations.getTranslation("take_picture");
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
            @SuppressLint("SimpleDateFormat")
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                            .getPath();
                    File folder = new File(mediaStorageDir);
                    // Creates the app's pictures directory if needed; an existing directory is
                    // fine.
                    folder.mkdirs();

                    // Second resolution in the US locale gives ASCII digits; two captures within
                    // the same second would share one path.
                    String timeStamp = new SimpleDateFormat(
                            "yyyyMMdd_HHmmss", Locale.US)
                            .format(new Date());

                    // Kept in a field because the capture result carries no path. The
                    // CAPTURE_IMAGE result in onActivityResult reads it back.
                    filepath = mediaStorageDir + File.separator
                            + "IMG_" + timeStamp + ".jpg";

                    Uri uri = Uri.fromFile(new File(filepath));

                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT tells the camera app to write the full image to filepath
                    // instead of returning a thumbnail.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // The request codes are taken from PostPhotoActivity so onActivityResult can
                    // tell the camera and gallery results apart.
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
            if (resultCode == RESULT_OK) {
                // Without a recorded path there is no file to attach, so the previous attachment
                // is kept.
                if (filepath != null && filepath.length() > 0) {
                    // A previous camera file is deleted before being replaced, since nothing else
                    // refers to it; a gallery file is left alone.
                    if (mFile != null && mFile.exists() && !isFromGallery) {
                        mFile.delete();
                    }
                    isFromGallery = false;

                    mFile = new File(filepath);
                }
            }
            break;
        case PostPhotoActivity.SELECT_PHOTO:
            if (resultCode == RESULT_OK && data != null) {
                if (mFile != null && mFile.exists() && !isFromGallery) {
                    mFile.delete();
                }
                isFromGallery = true;
                // getPathFromGallery turns the returned URI into a file path; when it yields null,
                // the URI's own path is used instead.
                filepath = Utils.getPathFromGallery(this, data.getData()) == null ? data
                        .getData().getPath() : Utils.getPathFromGallery(this,
                        data.getData());

                mFile = new File(filepath);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending web-service work is cancelled and an unposted camera capture deleted before the
        // activity goes away.
        mWSControl.cancel();
        if (mFile != null && mFile.exists() && !isFromGallery) {
            mFile.delete();
        }
        super.onDestroy();
    }

    /**
     * Without an existing attachment the text is posted at once with an empty file name and data;
     * otherwise the file is Base64-encoded through CreateBase64FromFile and posted from onSuccess,
     * reading the text field only when the encoding finishes.
     */
    private void postMessage() {
        if (mFile == null || !mFile.exists()) {
            mWSControl.postMessage(mSessionManager.getAppCode(),
                    mSessionManager.getLanguage(),
                    mMessage.getId(),
                    String.valueOf(mSessionManager.getIntranetMemberID()),
                    mMessage.getCreatorID(),
                    mEdtComment.getText().toString().trim(), "", "");
        } else {

            new CreateBase64FromFile(MessageDetailActivity.this,
                    new CreateBase64FromFile.CreateBase64FromFileDelegate() {

                        @Override
                        public void onSuccess(String result) {
                            // Append a timestamp before the extension to make the name unique
                            String fileName = mFile.getName();
                            int pos = fileName.lastIndexOf('.');
                            // Example: "IMG_x.jpg" becomes "IMG_x_<epoch millis>.jpg"; a name with
                            // no dot gives pos -1 and stays unchanged.
                            if (pos >= 0 && pos < fileName.length()) {
                                fileName = fileName.substring(0, pos)
                                        + "_"
                                        + new Date().getTime()
                                        + fileName.substring(pos);
                            }

                            mWSControl.postMessage(mSessionManager
                                    .getAppCode(), mSessionManager.getLanguage(),
                                    mMessage.getId(), String
                                            .valueOf(mSessionManager
                                                    .getIntranetMemberID()),
                                    mMessage.getCreatorID(), mEdtComment
                                            .getText().toString().trim(),
                                    fileName, result);
                        }

                        @Override
                        public void onError(String error) {
                            // An encoding failure only shows the error; nothing is posted and the
                            // attachment remains for another try.
                            Toast.makeText(MessageDetailActivity.this, error,
                                    Toast.LENGTH_LONG).show();
                        }
                    }).execute(mFile);
        }
    }

    /**
     * Same flow as postMessage but on the group endpoint, which takes the group ID instead of the
     * message creator's ID and a different argument order.
     */
    private void postGroupMessage() {
        if (mFile == null || !mFile.exists()) {
            mWSControl.postGroupMessage(mSessionManager.getAppCode(),
                    mMessage.getId(),
                    String.valueOf(mSessionManager.getIntranetMemberID()),
                    mGroupID, mSessionManager.getLanguage(), mEdtComment
                            .getText().toString().trim(), "", "");
        } else {

            new CreateBase64FromFile(MessageDetailActivity.this,
                    new CreateBase64FromFile.CreateBase64FromFileDelegate() {

                        @Override
                        public void onSuccess(String result) {
                            // Append a timestamp before the extension to make the name unique
                            String fileName = mFile.getName();
                            int pos = fileName.lastIndexOf('.');
                            if (pos >= 0 && pos < fileName.length()) {
                                fileName = fileName.substring(0, pos)
                                        + "_"
                                        + new Date().getTime()
                                        + fileName.substring(pos);
                            }

                            mWSControl.postGroupMessage(mSessionManager
                                    .getAppCode(), mMessage.getId(), String
                                    .valueOf(mSessionManager
                                            .getIntranetMemberID()), mGroupID,
                                    mSessionManager.getLanguage(), mEdtComment
                                            .getText().toString().trim(),
                                    fileName, result);
                        }

                        @Override
                        public void onError(String error) {
                            Toast.makeText(MessageDetailActivity.this, error,
                                    Toast.LENGTH_LONG).show();
                        }
                    }).execute(mFile);
        }
    }
}
