/*
 * Binds each GroupDocumentComment to a row of the layout id passed in, showing creator, text and
 * date, plus an attachment control when the comment has a file URL. Rows are recycled through a
 * ViewHolder stored on the view tag.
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
import android.widget.TextView;

import com.pribedor.placeapp.objects.GroupDocumentComment;
import com.sollatra.etam.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntranetGroupPhotoCommentAdapter extends ArrayAdapter<GroupDocumentComment> {
	private int mLayoutID;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater= new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * The layout must contain tv_name, tv_content, tv_date and layout_attachment, because getView
	 * uses them without null checks.
	 */
	public IntranetGroupPhotoCommentAdapter(Context context, List<GroupDocumentComment> comments, int layoutId) {
		super(context, layoutId, comments);
		mLayoutID = layoutId;
	}

	private class ViewHolder {

		TextView tvCreatorName;
		TextView tvContent;
		TextView tvAttachment;
		TextView tvDate;
		View	btnAttachment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A ViewHolder keeps references to children views to avoid unnecessary calls
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.tvCreatorName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvAttachment = (TextView) convertView.findViewById(R.id.tv_filename);
			holder.btnAttachment = convertView.findViewById(R.id.layout_attachment);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GroupDocumentComment item = getItem(position);

		holder.tvCreatorName.setText(item.getCreatorName());
		holder.tvContent.setText(item.getContent());
		holder.tvDate.setText(mDateFormater.format(new Date(item.getCreatedDate())));
		// A null or empty URL hides the control with INVISIBLE, which keeps its space, so rows
		// with and without files share one height.
		if (TextUtils.isEmpty(item.getFileUrl()))
		{
			holder.btnAttachment.setVisibility(View.INVISIBLE);
		}else{
			holder.btnAttachment.setVisibility(View.VISIBLE);
			holder.btnAttachment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item is read again at click time, and its URL goes to whichever viewing
					// app the user picks in the system chooser.
					GroupDocumentComment item = getItem(position);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(item.getFileUrl()) );
					getContext().startActivity(Intent.createChooser(intent, "Choose application")); 
				}
			});
		}
		
		return convertView;
	}
}
