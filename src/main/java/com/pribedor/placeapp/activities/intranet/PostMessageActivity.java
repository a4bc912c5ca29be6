/*
 * Lets a member write an intranet message, optionally with a photo from the camera or gallery, and
 * post it either to one contact or, when launched with is_group, to the group held in
 * GroupDashboardActivity.GROUP. In contact mode the recipients come from a serializable contact
 * extra or, failing that, from a getMyContact web call whose reply fills the spinner. onAddPhoto
 * and onActivityResult keep mFile, filepath and isFromGallery in step so that only camera captures
 * are deleted when replaced or in onDestroy. Posting base64-encodes the file first when one
 * exists, and every web call reports back through the listener callbacks, which drive the loading
 * dialog and close the screen on success.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetContactWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupWSControl;
import com.pribedor.placeapp.controls.ws.IntranetMessageWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.etam.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi") public class PostMessageActivity extends BaseActivity implements
		OnClickListener, WebServiceCommunicatorListener
{

	private EditText mEdtComment;
	private View mBtnPost, mBtnAdd;
	private Spinner mSpnContacts;
	/**
	 * Recipients behind the spinner, in the same order as its positions, so the chosen contact is
	 * mContacts.get(getSelectedItemPosition()); null until a contact extra or the getMyContact
	 * reply fills it.
	 */
	private List<IntranetContact> mContacts;
	/**
	 * Read once from the is_group extra; true means group posting and a hidden contact spinner.
	 */
	boolean isGroup;

	private LoadingDialog mLoadingDialog;
	/**
	 * Target path given to the camera before capture, then the path of the chosen image;
	 * onActivityResult reads it after the camera returns.
	 */
	private String filepath;
	/**
	 * Image to attach, or null; the post methods attach it only when the file exists.
	 */
	private File mFile;
	/**
	 * True when mFile is the user's gallery file, which must never be deleted here.
	 */
	private boolean isFromGallery;

	@Override
	protected int initLayout()
	{
		return R.layout.activity_intranet_post_message;
	}

	@Override
	protected void initComponents()
	{
		this.setNavTitle(this.getIntent().getStringExtra("title"));
		mEdtComment = (EditText) findViewById(R.id.edt_comment);
		mBtnPost = findViewById(R.id.btn_post);
		mBtnAdd = findViewById(R.id.btn_add);
		mSpnContacts = (Spinner) findViewById(R.id.spn_contacts);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);

		mEdtComment.setHint(mTATranslations.getTranslation("comment", "Comment")
				.getValue());

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		this.showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PostMessageActivity.this.onBackPressed();
			}
		});
		isGroup = getIntent().getBooleanExtra("is_group", false);
		if (isGroup)
		{
			mSpnContacts.setVisibility(View.GONE);
		} else
		{
			mSpnContacts.setVisibility(View.VISIBLE);

			// A contact passed in by the caller becomes the only recipient and no network fetch is
			// made.
			if (this.getIntent().hasExtra("contact"))
			{
				mContacts = new ArrayList<IntranetContact>();
				mContacts.add((IntranetContact) this.getIntent()
						.getSerializableExtra("contact"));
				setAdapter();
			} else
			{

				// The reply arrives in onConnectionDone under INTRANET_GET_MY_CONTACT.
				new IntranetContactWSControl(this, this).getMyContact(
						mSessionManager.getAppCode(),
						mSessionManager.getIntranetMemberID());
			}
		}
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
			if (isGroup)
			{
				// Empty or whitespace-only comments are ignored without a message; contact mode
				// also needs at least one recipient loaded.
				if (mEdtComment.getText().toString().trim().length() > 0)
				{
					this.postGroupMessage();

				}
			} else
			{
				if (mEdtComment.getText().toString().trim().length() > 0
						&& mContacts != null && mContacts.size() > 0)
				{
					this.postMessage();

				}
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
			WebServiceFlag webServiceFlag, String errorDescription)
	{
		// Errors only hide the dialog; the typed text and chosen photo stay, so the user can press
		// post again.
		mLoadingDialog.dismiss();

	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag, String dataReceived)
	{

		mLoadingDialog.dismiss();

		if (webServiceFlag == WebServiceFlag.INTRANET_GET_MY_CONTACT)
		{
			mContacts = IntranetContactWSControl.getContacts(dataReceived);
			// With no contacts there is nobody to post to, so both buttons are hidden.
			if (mContacts.size() > 0)
			{
				setAdapter();
			} else
			{
				mBtnPost.setVisibility(View.GONE);
				mBtnAdd.setVisibility(View.GONE);
			}
		} else if (webServiceFlag == WebServiceFlag.INTRANET_POST_MESSAGE)
		{
			// Both kinds of post return RESULT_OK to the launching activity and close the screen.
			this.setResult(RESULT_OK, new Intent());
			finish();
		} else if (webServiceFlag == WebServiceFlag.INTRANET_GROUP_POST_MESSAGE)
		{
			this.setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	/**
	 * The closed spinner reads "First Last", skipping blank parts: "Ann"/"Lee" gives "Ann Lee",
	 * "Ann"/empty gives "Ann ", and both empty gives "".
	 */
	private void setAdapter()
	{
		if (mSpnContacts != null)
		{
			ArrayAdapter<IntranetContact> adapter = new ArrayAdapter<IntranetContact>(
					this, R.layout.spinner_item, mContacts)
			{
				@Override public View getView(int position, View convertView,
											  ViewGroup parent) {
					TextView tv = (TextView) super.getView(position, convertView, parent);
					tv.setTextColor(getTextColor()); // Set text color here for selected (and last) item
					IntranetContact item = getItem(position);
					String sender = (TextUtils.isEmpty(item
							.getFirstName()) ? "" : (item.getFirstName() + " "));
					sender += (TextUtils.isEmpty(item.getLastName())
							? "" : (item.getLastName()));
					tv.setText(sender);
					return tv;
				}
			};

			// Only the closed view uses the name override above; drop-down rows use
			// spinner_dropdown_item with the adapter's default text, which is each contact's
			// toString().
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			mSpnContacts.setAdapter(adapter);
		}
	}

	/**
	 * Shows a two-choice dialog: index 0 launches the camera writing into a new timestamped file,
	 * index 1 opens the gallery picker; both answer in onActivityResult under the request codes
	 * from PostPhotoActivity.
	 */
	public void onAddPhoto(View v)
	{
		String[] items = this.getResources().getStringArray(
				R.array.arr_take_picture);
		// Translations replace the resource labels only when the array has at least two entries
		// and the translation exists; otherwise the resource text is shown.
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

					// Second-resolution timestamp formatted in US locale so the digits stay ASCII,
					// giving a name of the form IMG_yyyyMMdd_HHmmss.jpg in the app's external
					// pictures folder.
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
							Locale.US).format(new Date());

					filepath = mediaStorageDir + File.separator + "IMG_"
							+ timeStamp + ".jpg";

					// Passing the file URI as EXTRA_OUTPUT makes the camera write the full image
					// to filepath rather than return a thumbnail.
					Uri fileUri = Uri.fromFile(new File(filepath));
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

					startActivityForResult(cameraIntent,
							PostPhotoActivity.CAPTURE_IMAGE);
					break;
				case 1:
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent,
							PostPhotoActivity.SELECT_PHOTO);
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
		case PostPhotoActivity.CAPTURE_IMAGE:
			if (resultCode == RESULT_OK)
			{
				// filepath was set when the camera was launched; without it there is no capture to
				// attach.
				if (filepath != null && filepath.length() > 0)
				{
					// Only a previous camera capture is deleted, never a gallery original
					if (mFile != null && mFile.exists() && !isFromGallery)
					{
						mFile.delete();
					}
					isFromGallery = false;
					mFile = new File(filepath);
				}
			}
			break;
		case PostPhotoActivity.SELECT_PHOTO:
			if (resultCode == RESULT_OK)
			{
				if (intent != null)
				{
					// Gallery picks are flagged so they are never deleted; a previous camera capture
					// is. The path comes from Utils.getPathFromGallery, or from the URI's own path
					// when that returns null.
					if (mFile != null && mFile.exists() && !isFromGallery)
					{
						mFile.delete();
					}
					isFromGallery = true;
					filepath = Utils.getPathFromGallery(this, intent.getData()) == null ? intent
							.getData().getPath() : Utils.getPathFromGallery(
							this, intent.getData());
					mFile = new File(filepath);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removes a camera capture left behind; a gallery file belongs to the user and is kept.
		if (mFile != null && mFile.exists() && !isFromGallery)
		{
			mFile.delete();
		}
		super.onDestroy();
	}

	/**
	 * Sends the comment to the selected contact. With an existing mFile the file is first encoded
	 * by CreateBase64FromFile and the send happens in its onSuccess; otherwise empty strings go in
	 * place of the file name and data.
	 */
	private void postMessage()
	{
		if (mFile != null && mFile.exists())
		{
			new CreateBase64FromFile(this,
					new CreateBase64FromFile.CreateBase64FromFileDelegate()
					{

						@Override
						public void onSuccess(String data)
						{
							String name = mFile.getName();
							// A timestamp goes before the extension: photo.jpg becomes photo_ plus
							// the current epoch milliseconds plus .jpg; a name without a dot is
							// sent unchanged.
							int pos = name.lastIndexOf('.');
							if (pos >= 0 && pos < name.length())
							{
								name = name.substring(0, pos) + "_"
										+ new Date().getTime()
										+ name.substring(pos);
							}
							new IntranetMessageWSControl(
									PostMessageActivity.this,
									PostMessageActivity.this).postMessage(
									mSessionManager.getAppCode(),
									mSessionManager.getLanguage(), "0",
									mSessionManager.getIntranetMemberID() + "",
									mContacts
											.get(mSpnContacts
													.getSelectedItemPosition())
											.getId(), mEdtComment.getText()
											.toString(), name, data);
						}

						@Override
						public void onError(String error)
						{
							// An encoding failure shows the error text and sends nothing.
							Toast.makeText(PostMessageActivity.this, error,
									Toast.LENGTH_LONG).show();
						}
					}).execute(mFile);
		} else
		{
			new IntranetMessageWSControl(this, this).postMessage(
					mSessionManager.getAppCode(),
					mSessionManager.getLanguage(), "0",
					mSessionManager.getIntranetMemberID() + "",
					mContacts.get(mSpnContacts.getSelectedItemPosition())
							.getId(), mEdtComment.getText().toString(), "", "");
		}
	}

	/**
	 * Same flow as postMessage, but the target is the id of GroupDashboardActivity.GROUP, which
	 * must be set before this screen posts.
	 */
	private void postGroupMessage()
	{
		if (mFile != null && mFile.exists())
		{
			new CreateBase64FromFile(this,
					new CreateBase64FromFile.CreateBase64FromFileDelegate()
					{

						@Override
						public void onSuccess(String data)
						{
							String name = mFile.getName();
							int pos = name.lastIndexOf('.');
							if (pos >= 0 && pos < name.length())
							{
								name = name.substring(0, pos) + "_"
										+ new Date().getTime()
										+ name.substring(pos);
							}
							new IntranetGroupWSControl(
									PostMessageActivity.this,
									PostMessageActivity.this).postMessage(
									mSessionManager.getAppCode(),
									mSessionManager.getLanguage(), "0",
									mSessionManager.getIntranetMemberID() + "",
									GroupDashboardActivity.GROUP.getId(),
									mEdtComment.getText().toString(), name,
									data);
						}

						@Override
						public void onError(String error)
						{
							Toast.makeText(PostMessageActivity.this, error,
									Toast.LENGTH_LONG).show();
						}
					}).execute(mFile);
		} else
		{
			new IntranetGroupWSControl(this, this).postMessage(
					mSessionManager.getAppCode(),
					mSessionManager.getLanguage(), "0",
					mSessionManager.getIntranetMemberID() + "",
					GroupDashboardActivity.GROUP.getId(), mEdtComment.getText()
							.toString(), "", "");
		}
	}
}
