/*
 * Renders a list of messages into rows built from a layout id supplied by the caller, which must
 * contain the views looked up in getView. Each row shows the creator name, followed by the
 * translated "to" label and the recipient when one is set, the content, the creation date and the
 * creator's avatar. An attachment control appears only when the message has a file URL; tapping it
 * opens that URL through an app chooser. The "to" label is read once in the constructor and reused
 * for every row.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.etam.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntranetMessageAdapter extends ArrayAdapter<IntranetMessage> {

	private int mLayoutID;
	/**
	 * No locale is given, so the device's default locale applies. The created date is treated as
	 * epoch milliseconds through new Date(long).
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(
					R.drawable.default_avatar).showImageOnFail(
					R.drawable.default_avatar).showImageForEmptyUri(
					R.drawable.default_avatar).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	
	public IntranetMessageAdapter(Context context,
			List<IntranetMessage> messages, int layoutId) {
		super(context, layoutId, messages);

		mLayoutID = layoutId;
		
		TranslationsTableAdapter taTranslations = new TranslationsTableAdapter(context);
		// The label is stored in sToMember, a field declared at the end of the class, and appended
		// between the creator and the recipient.
		sToMember = taTranslations.getTranslation("to_member", "to").getValue();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookup happen only for new rows; recycled rows reuse the ViewHolder
		// stored in the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(
					mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.tvCreatorName = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.imvPhoto = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.tvAttachment = (TextView) convertView
					.findViewById(R.id.tv_filename);
			holder.btnAttachment = convertView
					.findViewById(R.id.layout_attachment);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		IntranetMessage item = getItem(position);

		holder.tvCreatorName.setText(item.getCreatorName());

		// With an empty or null recipient, the row shows the creator name alone.
		if (!TextUtils.isEmpty(item.getDestinator())) {
			holder.tvCreatorName.append(" " + sToMember + " "
					+ item.getDestinator());
		}

		holder.tvContent.setText(item.getContent());
		
		holder.tvDate.setText(mDateFormater.format(new Date(item
				.getCreatedDate())));

		if (TextUtils.isEmpty(item.getFileUrl())) {
			// INVISIBLE rather than GONE keeps the attachment area's space, so rows with and
			// without files lay out alike.
			holder.btnAttachment.setVisibility(View.INVISIBLE);
		} else {
			holder.btnAttachment.setVisibility(View.VISIBLE);
			holder.btnAttachment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item is fetched again from the captured position when the click happens.
					IntranetMessage item = getItem(position);

					Intent i = new Intent(Intent.ACTION_VIEW);
					// An ACTION_VIEW intent on the parsed file URL lets any app able to open it
					// handle the attachment, chosen through the chooser dialog.
					i.setData(Uri.parse(item.getFileUrl()));

					getContext().startActivity(
							Intent.createChooser(i, "Choose application"));
				}
			});
		}
		// The default avatar shows while loading, on failure, and when the avatar URL is empty.
		ImageLoader.getInstance().displayImage(item.getCreatorAvatar(), holder.imvPhoto, mOptions);
		

		return convertView;
	}
	
	private class ViewHolder{
		TextView tvCreatorName;
		TextView tvContent;
		ImageView imvPhoto;
		TextView tvAttachment;
		View btnAttachment;
		TextView tvDate;
	}

	private String sToMember;
}
