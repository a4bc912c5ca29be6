/*
 * Lets a group member upload a document with a title, a description and a category. The categories
 * arrive serialized in the "categories" extra and fill the spinner, and the file is chosen through
 * ACTION_GET_CONTENT under request code 1000. Posting Base64-encodes the file in the background
 * and then sends everything through IntranetGroupDocWSControl. When the INTRANET_GROUP_ADD_DOC
 * request completes, the screen finishes with RESULT_OK. Button labels and colors come from the
 * translation and config stores.
 */
package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.etam.R;

import java.io.File;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class PostDocumentActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener {
	private EditText mEdtTitle;
	private EditText mEdtDescription;
	/**
	 * Spinner positions index straight into this list when the chosen category's ID is read at
	 * post time.
	 */
	private List<GroupDocumentCategory> mCategories;

	private Button mBtnPost;
	private Button mBtnAdd;
	private Spinner mSpnCategories;
	private LoadingDialog mLoadingDialog;
	
	/**
	 * The picked document; null until one is chosen, and posting is refused while it is null or
	 * missing on disk.
	 */
	private File mFile;

	@Override
	protected int initLayout() {
		return R.layout.activity_intranet_group_post_document;
	}

	@Override
	protected void initComponents() {
		setNavTitle(getIntent().getStringExtra("title"));

		mEdtTitle = (EditText) findViewById(R.id.edt_title);
		mEdtDescription = (EditText) findViewById(R.id.edt_description);
		mBtnPost = (Button) findViewById(R.id.btn_post);
		mBtnAdd = (Button) findViewById(R.id.btn_add);
		mSpnCategories = (Spinner) findViewById(R.id.spn_categories);

		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mEdtTitle.setHint(mTATranslations.getTranslation("titre", "Title").getValue());
		mEdtDescription.setHint(mTATranslations.getTranslation("description", "Description").getValue());
		mBtnAdd.setText(mTATranslations.getTranslation("add_file", "Add file").getValue());
		mBtnPost.setText(mTATranslations.getTranslation("post", "Post").getValue());
		
		String colorNormal = mTAConfigs.getConfig("color_nav",
                null);
        String colorPressed = mTAConfigs.getConfig("color_active",
                null);

        // The custom pressed-state background is applied only when both colors are configured; API
        // 16 and later use setBackground, older devices the deprecated setBackgroundDrawable.
        if (colorNormal != null && colorPressed != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBtnAdd.setBackground(new IStateListDrawable(colorNormal,
                        colorPressed));
                mBtnPost.setBackground(new IStateListDrawable(colorNormal,
                        colorPressed));
            } else {
                mBtnAdd.setBackgroundDrawable(new IStateListDrawable(
                        colorNormal, colorPressed));
                mBtnPost.setBackgroundDrawable(new IStateListDrawable(
                        colorNormal, colorPressed));
            }
        }

        String value = mTAConfigs
                .getConfig("color_nav_text", null);

        if (value != null) {
        	// The config holds hex without "#", so "FF0000" becomes red; a malformed value makes
        	// parseColor throw IllegalArgumentException.
        	int color = Color.parseColor("#" + value);
        	mBtnAdd.setTextColor(color);
        	mBtnPost.setTextColor(color);
        }
        
        // setAdapter binds this list to the spinner, so it must be read before that call.
        mCategories = (List<GroupDocumentCategory>) getIntent().getSerializableExtra("categories");

        setAdapter();
	}

	@Override
	protected void addListener() {
		mBtnPost.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type is accepted; the result returns to onActivityResult under code 1000.
            intent.setType("*/*");
            startActivityForResult(intent,
                    1000);
			break;
			
		case R.id.btn_post:
			// Posting happens only when the title, the description, an existing file and a category
			// are all set. Otherwise the tap does nothing.
			if(mEdtTitle.getText().toString().length() > 0 && mEdtDescription.getText().toString().length() > 0 && mFile != null && mFile.exists()
					&& mSpnCategories.getSelectedItemPosition() >= 0) {
				// An empty spinner reports position -1 and fails the check. Title and description
				// are not trimmed for the check, so whitespace-only values pass but are sent
				// trimmed.
				postMessage();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		// Every request blocks the screen. Only INTRANET_GROUP_ADD_DOC closes it, and an error
		// just dismisses the dialog and leaves the form for a retry.
		mLoadingDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		mLoadingDialog.dismiss();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		mLoadingDialog.dismiss();
		
		if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_ADD_DOC) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
	
	private void setAdapter() {
		if (mSpnCategories != null) {
			// Only the closed spinner view is customized, showing the category title in
			// getTextColor(); dropdown rows keep ArrayAdapter's default rendering in
			// spinner_dropdown_item.
			ArrayAdapter<GroupDocumentCategory> adapter = new ArrayAdapter<GroupDocumentCategory>(
					this, R.layout.spinner_item, mCategories) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView tv = (TextView) super
							.getView(position, convertView, parent);
					tv.setTextColor(getTextColor());

					GroupDocumentCategory item = getItem(position);

					tv.setText(item.getTitle());

					return tv;
				}
			};

			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			mSpnCategories.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Tries the URI's raw path first; if no file exists there, it resolves the path through
		// getPathFromGallery, using the raw path again when that yields null.
		if (resultCode == RESULT_OK
                && requestCode == 1000) {
            mFile = new File(data.getData().getPath());
            if (!mFile.exists()) {
                mFile = new File(Utils.getPathFromGallery(this,
                        data.getData()) == null ? data
                        .getData().getPath() : Utils.getPathFromGallery(this,
                        data.getData()));
            }
        }
	}
	
	private void postMessage() {
		// The upload is sent from onSuccess once the file is encoded, so the form fields and
		// spinner position are read at that moment.
		new CreateBase64FromFile(PostDocumentActivity.this,
                new CreateBase64FromFile.CreateBase64FromFileDelegate() {

                    @Override
                    public void onSuccess(String result) {
                        // Append a timestamp before the extension to make the name unique
                        String fileName = mFile.getName();
                        int pos = fileName.lastIndexOf('.');
                        // Example: "report.pdf" becomes "report_<epoch millis>.pdf"; a name with
                        // no dot stays unchanged.
                        if (pos >= 0 && pos < fileName.length()) {
                            fileName = fileName.substring(0, pos)
                                    + "_"
                                    + new Date().getTime()
                                    + fileName.substring(pos);
                        }
                        
                        // The group ID comes from the static GroupDashboardActivity.GROUP, and a
                        // new control is created for each upload with this activity as its
                        // listener.
                        new IntranetGroupDocWSControl(PostDocumentActivity.this, PostDocumentActivity.this).postDocument(mSessionManager.getAppCode(),
                        		GroupDashboardActivity.GROUP.getId(),
                        		mCategories.get(mSpnCategories.getSelectedItemPosition()).getId(),
                        		mSessionManager.getIntranetMemberID(),
                        		mEdtTitle.getText().toString().trim(),
                        		mEdtDescription.getText().toString().trim(),
                        		mSessionManager.getLanguage(),
                        		fileName, result);
                    }

                    @Override
                    public void onError(String error) {
                        // An encoding failure only shows the error; nothing is sent and the form
                        // keeps its values.
                        Toast.makeText(PostDocumentActivity.this, error,
                                Toast.LENGTH_LONG).show();
                    }
                }).execute(mFile);
	}
}
