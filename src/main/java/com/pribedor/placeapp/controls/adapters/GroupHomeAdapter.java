/*
 * Binds a list of IntranetHome items to rows built from a caller-given layout, showing title,
 * description and a photo loaded through the shared ImageLoader. Rows are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pribedor.placeapp.objects.IntranetHome;
import com.sollatra.etam.R;

import java.util.List;

/**
 * Rows of a group's home feed: photo, title and description, as on the intranet home.
 */
public class GroupHomeAdapter extends ArrayAdapter<IntranetHome> {

	private int mLayout;

	/**
	 * Loading, failure and an empty URL all show bg_img_default; images are cached in memory and
	 * on disc and downsampled by powers of two.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(
					R.drawable.bg_img_default).showImageForEmptyUri(
					R.drawable.bg_img_default).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	public GroupHomeAdapter(Context context, int layout, List<IntranetHome> items) {
		super(context, layout, items);
		mLayout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			// These tweaks run only when a row is inflated, because a recycled row already has
			// them. The layout must contain tv_content2 and tv_content3, and its root must be a
			// ViewGroup, or these lines fail.
			convertView.findViewById(R.id.tv_content2).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_content3).setVisibility(View.GONE);
			((ViewGroup) convertView).getChildAt(0).setBackgroundResource(R.drawable.intranet_search_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IntranetHome home = getItem(position);
		holder.tvTitle.setText(home.getTitle());
		holder.tvContent.setText(home.getDesc());
		// Runs on every bind, so a recycled row's photo is replaced with this item's.
		ImageLoader.getInstance().displayImage(home.getUrlPhoto(), holder.imageView, mOptions);
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView tvTitle;
		TextView tvContent;
	}
}
