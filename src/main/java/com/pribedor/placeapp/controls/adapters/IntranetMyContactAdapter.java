/*
 * Lists contacts with a name filter and per-contact action buttons for call, second phone, SMS,
 * message, email and remove. Two lists are kept: mAllContact, which the filter searches, and
 * mVisibleContact, which getCount, getItem and the click handlers read. Both start as the caller's
 * list, and each filter run replaces the visible list with a new one. Whether a button shows
 * depends on the contact's fields and on string flags in IntranetDashboardFragment.CONFIGS.
 * Actions launch dialer, SMS, email or PostMessageActivity intents, and removal is handed to the
 * OnViewClickListenter given to the constructor.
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
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.IntranetContact;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.etam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class IntranetMyContactAdapter.
 */
public class IntranetMyContactAdapter extends BaseAdapter implements Filterable {

	/** The mListenter. */
	private OnViewClickListenter mListenter;

	/** The mVisibleContact. */
	private List<IntranetContact> mVisibleContact;
	/**
	 * The full, unfiltered list, which performFiltering always scans from start to end.
	 */
	private List<IntranetContact> mAllContact;

	/** The mFilter. */
	private Filter mFilter;

	/** The mContext. */
	private Context mContext;
	
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.default_avatar).showImageOnFail(
					R.drawable.default_avatar).showImageForEmptyUri(
					R.drawable.default_avatar).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	/**
	 * Instantiates a new contact adapter.
	 * 
	 * @param context
	 *            the context
	 * @param contacts
	 *            the contacts
	 * @param listenter
	 *            the listenter
	 */
	public IntranetMyContactAdapter(Context context,
			final List<IntranetContact> contacts, OnViewClickListenter listenter) {
		mListenter = listenter;
		// Both fields hold the same list object until a filter runs, so a change to one is seen
		// through the other.
		mAllContact = contacts;
		mContext = context;
		mVisibleContact = contacts;
		mFilter = new Filter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.widget.Filter#publishResults(java.lang.CharSequence,
			 * android.widget.Filter.FilterResults)
			 */
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The visible list becomes the filter's new ArrayList, and notifyDataSetChanged
				// makes the list view redraw from it.
				mVisibleContact = (List<IntranetContact>) results.values;
				notifyDataSetChanged();
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.Filter#performFiltering(java.lang.CharSequence)
			 */
			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<IntranetContact> filteredArrList = new ArrayList<IntranetContact>();
				// Matching is case-insensitive: the query and each name part are lowercased with
				// the default locale.
				String s = constraint.toString().toLowerCase();
				for (int i = 0; i < mAllContact.size(); i++) {
					IntranetContact data = mAllContact.get(i);
					// This builds a lowercase "first last" string so that queries spanning both
					// names match. For example, first "Anne" and last "Roy" with the query "ne r"
					// fail both single-name checks but match "anne roy".
					String name = "";
					if (!TextUtils.isEmpty(data.getFirstName())) {
						name = data.getFirstName().toLowerCase();

						if (data.getFirstName().toLowerCase().contains(s)) {
							filteredArrList.add(data);
							// continue ensures that each contact is added at most once, whichever
							// check matched first.
							continue;
						}
					}

					if (!TextUtils.isEmpty(data.getLastName())) {
						name = name + " "
								+ data.getLastName().toLowerCase();
						if (data.getLastName().toLowerCase().contains(s)) {
							filteredArrList.add(data);
							continue;
						}
					}
					// With an empty first name, name starts with a space, as in " roy", and that
					// space takes part in the match.
					if (name.length() > 0 && name.contains(s)) {
						filteredArrList.add(data);
						continue;
					}
				}
				// The count is set alongside the values; publishResults only reads values.
				results.count = filteredArrList.size();
				results.values = filteredArrList;
				return results;
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_intranet_mycontact,
					parent, false);

			holder = new ViewHolder();

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvCompany = (TextView) convertView
					.findViewById(R.id.tv_company);
			holder.tvCategoryName = (TextView) convertView
					.findViewById(R.id.tv_categoryname);
			holder.tvFunction = (TextView) convertView
					.findViewById(R.id.tv_funtion);
			holder.imvPhoto = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.btnEmail = convertView.findViewById(R.id.btn_email);
			holder.btnPhone = convertView.findViewById(R.id.btn_phone);
			holder.btnPhone2 = convertView.findViewById(R.id.btn_phone2);
			holder.btnMessage = convertView.findViewById(R.id.btn_message);
			holder.btnSMS = convertView.findViewById(R.id.btn_sms);
			holder.btnRemove = convertView.findViewById(R.id.btn_remove);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IntranetContact contact = getItem(position);

		// This gives "First Last" when both are set, "First " with a trailing space when only the
		// first name is set, "Last" when only the last name is set, and an empty string when
		// neither is.
		String name = "";
		if (TextUtils.isEmpty(contact.getFirstName())) {
			name = "";
		} else {
			name = contact.getFirstName() + " ";
		}

		if (!TextUtils.isEmpty(contact.getLastName())) {
			name = name + contact.getLastName();
		}
		holder.tvName.setText(name);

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
		// A null or empty company is shown as an empty string, so the TextView is always
		// overwritten.
		holder.tvCompany
				.setText(TextUtils.isEmpty(contact.getCompany()) ? "" : contact
						.getCompany());
		
		// Clearing the image first stops a recycled row from showing the previous contact's photo
		// while the new one loads.
		holder.imvPhoto.setImageDrawable(null);//reset image
		
		ImageLoader.getInstance().displayImage(contact.getPhoto(), holder.imvPhoto, mOptions);
		

		// Each button shows only when its field is non-empty and its key in
		// IntranetDashboardFragment.CONFIGS equals the string "true". A missing key hides the
		// button. The phone and SMS listeners are set even when the flag hides the button.
		if (!TextUtils.isEmpty(contact.getTel2())) {
			// The key "IntraContacIstTel" controls both phone buttons; SMS has its own key.
			if("true".equals(IntranetDashboardFragment.CONFIGS.get("IntraContacIstTel"))){
				holder.btnPhone2.setVisibility(View.VISIBLE);
			}else{
				holder.btnPhone2.setVisibility(View.GONE);
			}
			holder.btnPhone2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call. Any exception, such as no matching activity, is
						// swallowed.
						Intent i = new Intent(Intent.ACTION_DIAL);
						i.setData(Uri.parse("tel:"
								+ getItem(position).getTel2()));
						mContext.startActivity(i);
					} catch (Exception e) {
					}
				}
			});
		} else {
			holder.btnPhone2.setVisibility(View.GONE);
		}

		// The primary phone number drives both the call button and the SMS button, so an empty
		// number hides both.
		if (!TextUtils.isEmpty(contact.getTel())) {
			if("true".equals(IntranetDashboardFragment.CONFIGS.get("IntraContactIsSMS"))){
				holder.btnSMS.setVisibility(View.VISIBLE);
			}else{
				holder.btnSMS.setVisibility(View.GONE);
			}
			if("true".equals(IntranetDashboardFragment.CONFIGS.get("IntraContacIstTel"))){
				holder.btnPhone.setVisibility(View.VISIBLE);
			}else{
				holder.btnPhone.setVisibility(View.GONE);
			}
			
			holder.btnPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:"
								+ getItem(position).getTel()));
						mContext.startActivity(callIntent);
					} catch (Exception e) {
					}
				}
			});
			holder.btnSMS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
						// The "smsto:" URI with ACTION_SENDTO addresses a messaging app to the
						// contact's primary number.
						sendIntent.setData(Uri.parse("smsto:"
								+ getItem(position).getTel()));
						mContext.startActivity(sendIntent);
					} catch (Exception e) {
					}
				}
			});
		} else {
			holder.btnSMS.setVisibility(View.GONE);
			holder.btnPhone.setVisibility(View.GONE);
		}

		// The message button needs both the flag and a non-empty device type on the contact.
		if ("true".equals(IntranetDashboardFragment.CONFIGS.get("IntraContactIsMessage"))) {
			if (!TextUtils.isEmpty(contact.getDeviceType())) {
				holder.btnMessage.setVisibility(View.VISIBLE);
				holder.btnMessage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								PostMessageActivity.class);
						// The contact at the clicked position is passed as the "contact" extra for
						// PostMessageActivity to read.
						intent.putExtra("contact", getItem(position));

						mContext.startActivity(intent);
					}
				});
			}else{
				holder.btnMessage.setVisibility(View.GONE);
			}
		}else{
			holder.btnMessage.setVisibility(View.GONE);
		}
		if ("true".equals(IntranetDashboardFragment.CONFIGS.get("IntraContactIsMail"))) {
			if (!TextUtils.isEmpty(contact.getEmail())) {
				holder.btnEmail.setVisibility(View.VISIBLE);
				holder.btnEmail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// ACTION_SEND with the message/rfc822 type targets email apps, with
							// the address in EXTRA_EMAIL as a one-element array.
							Intent i = new Intent(Intent.ACTION_SEND);
							i.putExtra(Intent.EXTRA_EMAIL,
									new String[] { getItem(position).getEmail() });
							i.setType("message/rfc822");

							mContext.startActivity(i);
						} catch (Exception e) {
						}
					}
				});
			} else {
				holder.btnEmail.setVisibility(View.GONE);
			}
		}else{
			holder.btnEmail.setVisibility(View.GONE);
		}

		// The remove button has no flag and is always wired. The click reaches the listener only
		// when one was given.
		holder.btnRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListenter != null) {
					mListenter.onRemoveContact(getItem(position), position);
				}
			}
		});
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The count follows the filtered list, so after a filter run rows index into the filtered
		// results.
		return mVisibleContact.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public IntranetContact getItem(int position) {
		return mVisibleContact.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Filterable#getFilter()
	 */
	@Override
	public Filter getFilter() {
		return mFilter;
	}

	/**
	 * Callbacks for actions on a contact row.
	 */
	public interface OnViewClickListenter {

		/**
		 * On send message.
		 * 
		 * @param contact
		 *            the contact
		 * @param position
		 *            the position
		 */
		void onSendMessage(IntranetContact contact, int position);

		/**
		 * On remove contact.
		 * 
		 * @param contact
		 *            the contact
		 * @param position
		 *            the position
		 */
		void onRemoveContact(IntranetContact contact, int position);
	}

	/**
	 * Removing from both lists keeps the filtered view and the full list consistent. When no
	 * filter has run they are the same list, so the second remove finds nothing to remove.
	 */
	public void remove(IntranetContact object) {
		mAllContact.remove(object);
		mVisibleContact.remove(object);
		
		notifyDataSetChanged();
	}

	/**
	 * The Class ViewHolder.
	 */
	private class ViewHolder {
		TextView tvName;
		TextView tvCompany;
		TextView tvCategoryName;
		TextView tvFunction;
		ImageView imvPhoto;
		View btnEmail;
		View btnPhone;
		View btnPhone2;
		View btnMessage;
		View btnSMS;
		View btnRemove;
	}
}
