/*
 * Shows one scanned contact, read from the starting intent under "contact", and lets the user add
 * it to the device's contacts. initComponents reads the contact, binds and colours the text views
 * and fills them. The add button's click handler then builds an insert intent, taking some values
 * from mContact and others from the text the views already show. onActivityResult closes this
 * screen with RESULT_OK once the contacts editor reports success. The click handler relies on
 * mBtnAddToContact and the views that initComponents assigns, so addListener must run after
 * initComponents.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.objects.IntranetContact;
import com.sollatra.etam.R;

public class ScanContactDetailActivity extends BaseActivity {

    private Button mBtnAddToContact;

    TextView tvName;
    TextView tvCompany;
    TextView tvFunction;
    TextView tvAddress;
    TextView tvAddress2;
    TextView tvCity;
    TextView tvCountry;
    TextView tvTel;
    TextView tvEmail;

    private IntranetContact mContact;

    @Override
    protected int initLayout() {
        return R.layout.activity_scancontact_detail;
    }

    @Override
    protected void initComponents() {
        setNavTitle(mTAConfigs.getConfig("TabScanContact", mTATranslations.getTranslation("menu_scancontact", "menu_scancontact").getValue()));
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The contact must be in the intent, because every line below dereferences mContact
        // without a null check.
        mContact = (IntranetContact) getIntent().getSerializableExtra("contact");
        tvName = (TextView)findViewById(R.id.tv_contact_name);
        tvCompany = (TextView)findViewById(R.id.tv_contact_company);
        tvFunction = (TextView)findViewById(R.id.tv_contact_function);
        tvAddress = (TextView)findViewById(R.id.tv_contact_address1);
        tvAddress2 = (TextView)findViewById(R.id.tv_contact_address2);
        tvCity = (TextView)findViewById(R.id.tv_contact_city);
        tvCountry = (TextView)findViewById(R.id.tv_contact_country);
        tvTel = (TextView)findViewById(R.id.tv_contact_phone);
        tvEmail = (TextView)findViewById(R.id.tv_contact_email);

        tvName.setTextColor(getTextColor());
        tvCompany.setTextColor(getTextColor());
        tvFunction.setTextColor(getTextColor());
        tvAddress.setTextColor(getTextColor());
        tvAddress2.setTextColor(getTextColor());
        tvCity.setTextColor(getTextColor());
        tvCountry.setTextColor(getTextColor());
        tvTel.setTextColor(getTextColor());
        tvEmail.setTextColor(getTextColor());

        // Uses whichever of first and last name is non-null, or both joined by a space. For
        // example, first "Anna" and last null give "Anna", and both set give "Anna Berg". The
        // click handler reuses this displayed text as the contact's NAME.
        tvName.setText(mContact.getFirstName() == null ? mContact.getLastName() : mContact.getLastName() == null ? mContact.getFirstName() : mContact.getFirstName() + " " +
                mContact.getLastName());
        tvCompany.setText(mContact.getCompany());
        tvFunction.setText(mContact.getFunction());
        tvAddress.setText(mContact.getAddress());
        tvAddress2.setText(mContact.getAddress2());
        // Zip and city follow the same rule as the name: "75001" and "Paris" give "75001 Paris",
        // and a missing zip leaves just the city.
        tvCity.setText(mContact.getZip() == null ? mContact.getCity() : mContact.getCity() == null ? mContact.getZip() : mContact.getZip() + " " + mContact.getCity());
        tvCountry.setText(mContact.getCountry());

        // The translated label goes on its own line and the phone number is appended after the
        // newline, so the view reads as two lines.
        tvTel.setText(mTATranslations.getTranslation("tel", "Tel").getValue() + "\n");
        tvTel.append(mContact.getTel());

        tvEmail.setText(mTATranslations.getTranslation("contact_mail", "Email").getValue() + "\n");
        tvEmail.append(mContact.getEmail());

        mBtnAddToContact = (Button)findViewById(R.id.btn_add);
        setBtnBackground(mBtnAddToContact);
        mBtnAddToContact.setText(mTATranslations.getTranslation("add_my_contact", "Add to My Contact").getValue());
    }

    @Override
    protected void addListener() {
        mBtnAddToContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system screen for inserting a contact, pre-filled with these extras;
                // the user still confirms there.
                Intent intent = new Intent(
                        ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                // NAME and POSTAL come from the displayed text rather than from mContact. POSTAL
                // is address, address2, zip and city, and country joined by ", ", so an empty
                // second address line leaves ", , " in the result. The postal_* keys are plain
                // strings, not ContactsContract constants.
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mContact.getEmail())
                        .putExtra(ContactsContract.Intents.Insert.PHONE, mContact.getTel())
                        .putExtra(ContactsContract.Intents.Insert.NAME, tvName.getText().toString())
                        .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, mContact.getFunction())
                        .putExtra(ContactsContract.Intents.Insert.COMPANY, mContact.getCompany())
                        .putExtra(ContactsContract.Intents.Insert.POSTAL, tvAddress.getText() + ", " + tvAddress2.getText() + ", " + tvCity.getText() + ", " + tvCountry.getText())
                        .putExtra("postal_country",
                                tvCountry.getText() )
                        .putExtra("postal_zipcode",
                                mContact.getZip())
                        .putExtra("postal_city",
                                mContact.getCity());

                // The request code 1000 is never checked on return, so any RESULT_OK result closes
                // this screen.
                startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful insert passes RESULT_OK to this activity's caller and closes it; a
        // cancel leaves the contact on screen.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

        // Runs on every returned result, whether or not it succeeded.
        hideKeyboard();
    }
}
