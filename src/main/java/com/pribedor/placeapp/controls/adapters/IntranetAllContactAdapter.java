/*
 * Binds IntranetContact rows in item_intranet_allcontact, showing name, function, category,
 * company and photo. Each row also has an add button, reported to the caller's listener, and a
 * message button that opens PostMessageActivity. Rows are recycled through the tagged ViewHolder,
 * so every bind sets each view's text, visibility and click listener anew. Whether the message
 * button shows depends on the static IntranetDashboardFragment.CONFIGS map.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.IntranetContact;
import com.sollatra.etam.R;

import java.util.List;

/**
 * Rows of the members the user can add to his contacts (All Contacts and search results): the
 * contact like in My Contacts, an add button and a message button.
 */
public class IntranetAllContactAdapter extends ArrayAdapter<IntranetContact> {

	/**
	 * May be null; the add click then does nothing.
	 */
	private OnViewClickListenter mListenter;

	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.default_avatar).showImageOnFail(
					R.drawable.default_avatar).showImageForEmptyUri(
					R.drawable.default_avatar).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	public IntranetAllContactAdapter(Context context, List<IntranetContact> contacts,
			OnViewClickListenter listenter) {
		super(context, R.layout.item_intranet_allcontact, contacts);
		mListenter = listenter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_intranet_allcontact,
					parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);
			holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tv_categoryname);
			holder.tvFunction = (TextView) convertView.findViewById(R.id.tv_funtion);
			holder.imvPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.btnAdd = convertView.findViewById(R.id.btn_add);
			holder.btnMessage = convertView.findViewById(R.id.btn_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IntranetContact contact = getItem(position);

		// The same name rule as My Contacts: "first last", or either part alone.
		String name = TextUtils.isEmpty(contact.getFirstName()) ? "" : contact.getFirstName() + " ";
		// E.g. first "X" and last "Y" give "X Y"; first only gives "X " with a trailing space;
		// last only gives "Y"; both empty give "".
		if (!TextUtils.isEmpty(contact.getLastName())) {
			name = name + contact.getLastName();
		}
		holder.tvName.setText(name);

		// Visibility is set in both branches because a recycled row may still carry the state of
		// its previous contact.
		if (TextUtils.isEmpty(contact.getFunction())) {
			holder.tvFunction.setVisibility(View.GONE);
		} else {
			holder.tvFunction.setVisibility(View.VISIBLE);
			holder.tvFunction.setText(contact.getFunction());
		}
		if (TextUtils.isEmpty(contact.getCategoryName())) {
			holder.tvCategoryName.setVisibility(View.GONE);
		} else {
			holder.tvCategoryName.setText(contact.getCategoryName());
			holder.tvCategoryName.setVisibility(View.VISIBLE);
		}
		// An empty or null company clears the text rather than leaving the previous row's.
		holder.tvCompany.setText(TextUtils.isEmpty(contact.getCompany()) ? "" : contact.getCompany());

		// Clears the old photo at once, so a recycled row doesn't show the previous contact while
		// the new image loads.
		holder.imvPhoto.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(contact.getPhoto(), holder.imvPhoto, mOptions);

		// The listener captures position and reads the item at click time; it is replaced on each
		// bind, so it matches the row's current position.
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListenter != null) {
					mListenter.onAddContactListener(getItem(position), position);
				}
			}
		});

		// As in My Contacts: shown with the IntraContactIsMessage flag for a contact with a device.
		if ("true".equals(IntranetDashboardFragment.CONFIGS.get("IntraContactIsMessage"))
				&& !TextUtils.isEmpty(contact.getDeviceType())) {
			// Only the exact string "true" shows the button; any other value or a missing key
			// hides it.
			holder.btnMessage.setVisibility(View.VISIBLE);
			holder.btnMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), PostMessageActivity.class);
					// Passing the contact as an intent extra requires IntranetContact to be
					// Serializable or Parcelable.
					intent.putExtra("contact", getItem(position));
					getContext().startActivity(intent);
				}
			});
		} else {
			holder.btnMessage.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Callbacks for actions on a row.
	 */
	public interface OnViewClickListenter {

		void onAddContactListener(IntranetContact contact, int position);
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvCompany;
		TextView tvCategoryName;
		TextView tvFunction;
		ImageView imvPhoto;
		View btnAdd;
		View btnMessage;
	}
}
