/*
 * Uploads a photo to the current group's documents with a title, description and category.
 * Categories arrive as a serializable list in the categories extra and fill the spinner. The image
 * comes from the camera or gallery through onAddPhoto and onActivityResult, which preview it with
 * ImageLoader and track in mFile, filepath and isFromGallery which file may be deleted. Posting
 * base64-encodes mFile with CreateBase64FromFile and sends it in the INTRANET_GROUP_ADD_PHOTO
 * call, whose completion returns RESULT_OK and finishes.
 */
package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.etam.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi") public class PostPhotoActivity extends BaseActivity
		implements OnClickListener, WebServiceCommunicatorListener
{
	/**
	 * PostMessageActivity, MessageDetailActivity and GroupFileDetailActivity use these request
	 * codes too, so changing them affects those screens.
	 */
	public static final int CAPTURE_IMAGE = 1;
	public static final int SELECT_PHOTO = 2;

	private EditText mEdtTitle, mEdtDescription;
	private Button mBtnPost, mBtnAdd;

	private ImageView mImageView;

	private LoadingDialog mLoadingDialog;

	private Spinner mSpnCategories;

	/**
	 * Backs the category spinner; its order maps spinner positions to categories for postPhoto.
	 */
	private List<GroupDocumentCategory> mCategories;

	/**
	 * Image to upload; set only by onActivityResult.
	 */
	private File mFile;
	private String filepath;
	/**
	 * True when mFile is a gallery original, which onDestroy and later captures must not delete.
	 */
	private boolean isFromGallery = false;

	@Override
	protected int initLayout()
	{
		return R.layout.activity_intranet_group_post_photo;
	}

	@Override
	protected void initComponents()
	{
		this.setNavTitle(this.getIntent().getStringExtra("title"));
		mEdtTitle = (EditText) findViewById(R.id.edt_title);
		mEdtDescription = (EditText) findViewById(R.id.edt_description);
		mBtnPost = (Button) findViewById(R.id.btn_post);
		mBtnAdd = (Button) findViewById(R.id.btn_add);
		mImageView = (ImageView) findViewById(R.id.img_photo);
		mSpnCategories = (Spinner) findViewById(R.id.spn_categories);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		this.showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PostPhotoActivity.this.onBackPressed();
			}
		});

		mEdtTitle.setHint(mTATranslations.getTranslation("titre", "Title")
				.getValue());
		mEdtDescription
				.setHint(mTATranslations.getTranslation("description",
						"Description").getValue());
		mBtnAdd.setText(mTATranslations.getTranslation("add", "Add Photo")
				.getValue());
		mBtnPost.setText(mTATranslations.getTranslation("post", "Post")
				.getValue());

		this.setBtnBackground(mBtnAdd);
		mBtnAdd.setTextColor(this.getColorNavText());
		mBtnAdd.setText(mTATranslations
				.getTranslation("add_file", "Add file")
				.getValue());

		// When both the nav and active colors are configured, both buttons get a state-list
		// background built from them; setBackground needs API 16, so older devices use
		// setBackgroundDrawable.
		String colorNavStr = mTAConfigs.getConfig("color_nav", null);
		String colorActiveStr = mTAConfigs.getConfig("color_active", null);
		if (colorNavStr != null && colorActiveStr != null)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				mBtnAdd.setBackground(new IStateListDrawable(colorNavStr,
						colorActiveStr));
				mBtnPost.setBackground(new IStateListDrawable(colorNavStr,
						colorActiveStr));
			} else
			{
				mBtnAdd.setBackgroundDrawable(new IStateListDrawable(
						colorNavStr, colorActiveStr));
				mBtnPost.setBackgroundDrawable(new IStateListDrawable(
						colorNavStr, colorActiveStr));
			}
		}
		String navTextStr = mTAConfigs.getConfig("color_nav_text", null);
		if (navTextStr != null)
		{
			// Config colors are stored without the leading hash, so ff0000 becomes #ff0000; this
			// value replaces the getColorNavText color set above, and a malformed value makes
			// parseColor throw.
			int navTextColor = Color.parseColor("#" + navTextStr);
			mBtnAdd.setTextColor(navTextColor);
			mBtnPost.setTextColor(navTextColor);
		}

		// Unchecked cast: the caller must put a serializable List of GroupDocumentCategory under
		// categories, and setAdapter builds the spinner from it.
		mCategories = (List<GroupDocumentCategory>) this.getIntent()
				.getSerializableExtra("categories");

		this.setAdapter();
	}

	@Override
	protected void addListener()
	{
		mBtnPost.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.btn_add:
			this.onAddPhoto(v);
			break;
		case R.id.btn_post:
			// Both fields must be non-empty and a category chosen; whitespace-only counts as filled
			// here, while the trimmed text is what is sent.
			if (mEdtTitle.getText().toString().length() > 0
					&& mEdtDescription.getText().toString().length() > 0
					&& mSpnCategories.getSelectedItemPosition() >= 0)
			{
				this.postPhoto();
			}
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag)
	{
		mLoadingDialog.show();

	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag, String error)
	{
		// Errors only hide the dialog; title, description and photo stay for another try.
		mLoadingDialog.dismiss();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag, String dataReceived)
	{
		mLoadingDialog.dismiss();

		// Only the upload reply closes the screen, returning RESULT_OK to the launcher.
		if (webServiceFlag == WebServiceFlag.INTRANET_GROUP_ADD_PHOTO)
		{
			this.setResult(RESULT_OK, new Intent());
			finish();
		}

	}

	/**
	 * Two-choice dialog: index 0 starts the camera writing into a new timestamped file in the
	 * app's external pictures folder, index 1 opens the gallery picker; both answer in
	 * onActivityResult.
	 */
	public void onAddPhoto(View v)
	{
		String[] items = this.getResources().getStringArray(
				R.array.arr_take_picture);
		if (items.length > 1)
		{
			Translation trans = mTATranslations.getTranslation("take_picture");
			if (trans != null)
			{
				items[0] = trans.getValue();
			}
			trans = mTATranslations.getTranslation("biblio_picture");
			if (trans != null)
			{
				items[1] = trans.getValue();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					String mediaStorageDir = getExternalFilesDir(
							Environment.DIRECTORY_PICTURES).getPath();
					File folder = new File(mediaStorageDir);
					folder.mkdirs();

					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
							Locale.US).format(new Date());

					filepath = mediaStorageDir + File.separator + "IMG_"
							+ timeStamp + ".jpg";

					// The camera writes the full-size image to this file URI given as
					// EXTRA_OUTPUT, rather than returning a thumbnail.
					Uri fileUri = Uri.fromFile(new File(filepath));
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

					startActivityForResult(cameraIntent, CAPTURE_IMAGE);
					break;
				case 1:
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, SELECT_PHOTO);
					break;
				}
			}
		});
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
		case CAPTURE_IMAGE:
			if (resultCode == RESULT_OK)
			{
				if (filepath != null && filepath.length() > 0)
				{
					// Only a previous camera capture is deleted, never a gallery original
					if (mFile != null && mFile.exists() && !isFromGallery)
					{
						mFile.delete();
					}
					isFromGallery = false;
					mFile = new File(filepath);
					ImageLoader.getInstance().displayImage("file://" + filepath,
							mImageView);
				}
			}
			break;
		case SELECT_PHOTO:
			if (resultCode == RESULT_OK)
			{
				if (intent != null)
				{
					// Gallery files are flagged so onDestroy and later captures never delete them. A
					// previous camera capture is deleted.
					if (mFile != null && mFile.exists() && !isFromGallery)
					{
						mFile.delete();
					}
					isFromGallery = true;
					// Gallery URIs that Utils.getPathFromGallery cannot resolve fall back to the
					// URI's own path.
					filepath = Utils.getPathFromGallery(this, intent.getData()) == null ? intent
							.getData().getPath() : Utils.getPathFromGallery(
							this, intent.getData());
					mFile = new File(filepath);
					ImageLoader.getInstance().displayImage("file://" + filepath,
							mImageView);
				}
			}
			break;
		}
	}

	/**
	 * Builds the category spinner; the closed view shows each category title in getTextColor(),
	 * while drop-down rows use spinner_dropdown_item with the adapter's default text.
	 */
	private void setAdapter()
	{
		if (mSpnCategories != null)
		{
			ArrayAdapter<GroupDocumentCategory> adapter = new ArrayAdapter<GroupDocumentCategory>(
					this, R.layout.spinner_item, mCategories)
			{
				@Override public View getView(int position, View convertView,
											  ViewGroup parent) {
					TextView tv = (TextView) super.getView(position, convertView, parent);
					tv.setTextColor(getTextColor()); // Set text color here for selected (and last) item
					GroupDocumentCategory item = getItem(position);
					tv.setText(item.getTitle());
					return tv;
				}
			};
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			mSpnCategories.setAdapter(adapter);
		}
	}

	/**
	 * Encodes mFile to base64, then in onSuccess sends the app code, group id, selected category
	 * id, member id, trimmed title and description, language, a timestamped file name and the
	 * data.
	 */
	private void postPhoto()
	{
		new CreateBase64FromFile(this,
				new CreateBase64FromFile.CreateBase64FromFileDelegate()
				{

					@Override
					public void onSuccess(String data)
					{
						String name = mFile.getName();
						// The timestamp goes before the extension: photo.jpg becomes photo_ plus
						// the current epoch milliseconds plus .jpg; a name without a dot is kept
						// as is.
						int pos = name.lastIndexOf('.');
						if (pos >= 0 && pos < name.length())
						{
							name = name.substring(0, pos) + "_"
									+ new Date().getTime()
									+ name.substring(pos);
						}
						new IntranetGroupPhotoWSControl(PostPhotoActivity.this,
								PostPhotoActivity.this).postPhoto(mSessionManager
								.getAppCode(), GroupDashboardActivity.GROUP
								.getId(),
								mCategories.get(
										mSpnCategories.getSelectedItemPosition())
										.getId(), mSessionManager
										.getIntranetMemberID(), mEdtTitle
										.getText().toString().trim(),
								mEdtDescription.getText().toString().trim(),
								mSessionManager.getLanguage(), name, data);
					}

					@Override
					public void onError(String error)
					{
						// An encoding failure shows the error text and nothing is uploaded.
						Toast.makeText(PostPhotoActivity.this, error,
								Toast.LENGTH_LONG).show();
					}
				}).execute(mFile);
	}

	@Override
	protected void onDestroy()
	{
		// Deletes a camera capture the user did not post; gallery files are left alone.
		if (mFile != null && mFile.exists() && !isFromGallery)
		{
			mFile.delete();
		}
		super.onDestroy();
	}
}
