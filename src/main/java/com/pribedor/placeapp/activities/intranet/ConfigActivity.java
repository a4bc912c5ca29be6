/*
 * Builds the intranet settings screen and handles its three actions. initComponents translates the
 * title, hints and labels, fills the language list from the languages table, and creates the login
 * web-service control with a non-cancelable loading dialog; addListener then wires both buttons
 * and the list to this activity. A password change is sent through that control and answered in
 * onConnectionDone or onConnectionError, both of which close the dialog and report by toast.
 * Picking a language stores it in the session and broadcasts a full update; signing out clears the
 * member id and finishes.
 */
package com.pribedor.placeapp.activities.intranet;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.LanguageAdapter;
import com.pribedor.placeapp.controls.adapters.db.LanguagesTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetLoginWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.services.UpdateService;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

/**
 * The intranet settings: change the password, choose the language, sign out. Signing out returns
 * RESULT_OK, upon which the dashboard goes back to the sign-in page.
 */
public class ConfigActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener {
    private EditText mEdtOldPassword;
    private EditText mEdtNewPassword;
    private ListView mListLanguage;
    private LanguageAdapter mLanguageAdapter;
    /**
     * Sends the password change and calls back into this activity, which is its listener;
     * onDestroy cancels it.
     */
    private IntranetLoginWSControl mWSControl;
    /**
     * Not cancelable, so it stays up from the send until a done or error callback dismisses it.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected int initLayout() {
        return R.layout.activity_config;
    }

    @Override
    protected void initComponents() {
        setNavTitle(mTATranslations.getTranslation("settings", "Settings").getValue());
        // The back icon is the image at the PlaceBackLogo config, or ic_back while it loads, when
        // it fails, or when that config is empty.
        showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mWSControl = new IntranetLoginWSControl(this, this);
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);

        mEdtOldPassword = (EditText) findViewById(R.id.edt_old_password);
        mEdtNewPassword = (EditText) findViewById(R.id.edt_new_password);
        mEdtOldPassword.setHint(mTATranslations.getTranslation("old_password", "Old password").getValue());
        mEdtNewPassword.setHint(mTATranslations.getTranslation("new_password", "New password").getValue());
        ((Button) findViewById(R.id.btn_change_password)).setText(
                mTATranslations.getTranslation("change_password", "Change password").getValue());
        ((TextView) findViewById(R.id.tv_language)).setText(
                mTATranslations.getTranslation("language", "Language").getValue());
        ((Button) findViewById(R.id.btn_logout)).setText(
                mTATranslations.getTranslation("logout", "Sign out").getValue());

        // The languages the sync service stored.
        mListLanguage = (ListView) findViewById(R.id.list_language);
        // The list is read once here; languages stored after this screen opens appear only when it
        // is opened again.
        mLanguageAdapter = new LanguageAdapter(this, new LanguagesTableAdapter(this).getLanguages());
        mListLanguage.setAdapter(mLanguageAdapter);
    }

    @Override
    protected void addListener() {
        findViewById(R.id.btn_change_password).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        mListLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every request sends the session language; the configs and translations are
                // fetched again in it.
                mSessionManager.setLanguage(mLanguageAdapter.getItem(position).getCode());
                // The same full update MainActivity starts, here requested by a broadcast with
                // ACTION_UPDATE.
                sendBroadcast(new Intent(UpdateService.ACTION_UPDATE)
                        .putExtra("type", UpdateService.UpdateType.UPDATE_ALL));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_password:
                // Neither field is trimmed, so a field of only spaces counts as filled and is sent
                // as typed.
                String oldPassword = mEdtOldPassword.getText().toString();
                String newPassword = mEdtNewPassword.getText().toString();
                // Empty fields send nothing.
                if (oldPassword.length() > 0 && newPassword.length() > 0) {
                    mLoadingDialog.show();
                    mWSControl.changePasssword(mSessionManager.getAppCode(),
                            mSessionManager.getIntranetMemberID(), mSessionManager.getLanguage(),
                            oldPassword, newPassword);
                }
                break;
            case R.id.btn_logout:
                // Storing 0 as the member id records the sign-out in the session before the result
                // goes back.
                mSessionManager.setIntranetMemberID(0);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mLoadingDialog.dismiss();
        // The error text is shown as it came from the control, untranslated.
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Only the password change is answered here; any other flag leaves the dialog and the
        // fields as they are.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_CHANGE_PASSWORD) {
            mLoadingDialog.dismiss();
            // The service answers with the member id when it accepts the change, 0 otherwise.
            if (IntranetLoginWSControl.getMemberId(response) > 0) {
                // The fields are cleared only on success; after a refusal the typed passwords stay
                // for another try.
                mEdtOldPassword.setText("");
                mEdtNewPassword.setText("");
                Toast.makeText(this, mTATranslations.getTranslation("password_changed",
                        "Your password has been changed").getValue(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, mTATranslations.getTranslation("password_not_changed",
                        "Your password could not be changed").getValue(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling first keeps a late reply from touching the dialog and fields of a destroyed
        // screen.
        mWSControl.cancel();
        super.onDestroy();
    }
}
