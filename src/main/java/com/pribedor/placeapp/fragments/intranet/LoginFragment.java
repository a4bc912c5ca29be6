/*
 * Signs a member in to the intranet and then opens the dashboard, or asks the server to mail a
 * forgotten password. Every path runs through one IntranetLoginWSControl whose replies come back
 * to onConnectionDone by flag. A login, or a check of a stored member, leads to a config request,
 * and the config reply is stored in IntranetDashboardFragment.CONFIGS before the dashboard
 * replaces this page. The member ID in SessionManager is the shared state: above zero it counts as
 * signed in. It is set by a login and reset to zero when the check fails. The loading dialog shows
 * for each request and is dismissed only where the chain ends, on success or failure.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetLoginWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

/**
 * Signs the member in to the intranet, or sends a forgotten password. A member already signed in
 * is checked with the server, then the intranet configs are loaded and the intranet opens.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
    /**
     * Source of the app code, device ID, language and stored member ID sent with the requests.
     */
    private SessionManager mSessionManager;
    /**
     * Gives every label and toast its text, with the English default used when no translation is
     * stored.
     */
    private TranslationsTableAdapter mTATranslations;
    private IntranetLoginWSControl mWSControl;
    private LoadingDialog mLoadingDialog;
    private EditText mEdtEmail;
    private EditText mEdtPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = new TranslationsTableAdapter(getActivity());
        mWSControl = new IntranetLoginWSControl(getActivity(), this);
        mLoadingDialog = new LoadingDialog(getActivity());
        // The back key cannot close the dialog; only a reply or an error closes it, so the form
        // stays blocked while a request runs.
        mLoadingDialog.setCancelable(false);

        // The title as at the app's start, also when signing out comes back here.
        ((BaseActivity) getActivity()).setNavTitle(new ConfigsTableAdapter(getActivity()).getConfig("TabIntranet",
                mTATranslations.getTranslation("menu_intranet", "Intranet").getValue()));
        mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
        mEdtPassword = (EditText) getView().findViewById(R.id.edt_password);
        mEdtEmail.setHint(mTATranslations.getTranslation("email", "Email").getValue());
        mEdtPassword.setHint(mTATranslations.getTranslation("password", "Password").getValue());
        ((Button) getView().findViewById(R.id.btn_login)).setText(
                mTATranslations.getTranslation("login", "Sign in").getValue());
        ((Button) getView().findViewById(R.id.btn_forgot_password)).setText(
                mTATranslations.getTranslation("forgot_password", "Forgot password?").getValue());

        // A member signed in before is checked with the server before going on.
        if (mSessionManager.getIntranetMemberID() > 0) {
            // This runs on every initComponents while an ID above zero is stored, so coming back
            // to this page with a valid member goes straight on to the dashboard.
            mLoadingDialog.show();
            mWSControl.intranetVerif(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID());
        }
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_login).setOnClickListener(this);
        getView().findViewById(R.id.btn_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The email is trimmed for both buttons; the password below is sent as typed, spaces
        // included.
        String email = mEdtEmail.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_login:
                String password = mEdtPassword.getText().toString();
                // Empty fields send nothing.
                if (email.length() > 0 && password.length() > 0) {
                    mLoadingDialog.show();
                    mWSControl.login(mSessionManager.getAppCode(), email, password,
                            mSessionManager.getDeviceID());
                }
                break;
            case R.id.btn_forgot_password:
                // Only the email is needed to ask for the password; an empty one does nothing.
                if (email.length() > 0) {
                    mLoadingDialog.show();
                    mWSControl.forgotPassword(mSessionManager.getAppCode(), email,
                            mSessionManager.getLanguage());
                }
                break;
        }
    }

    /**
     * Nothing to do here, since each request path shows the dialog itself before it starts.
     */
    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // Any failed request, including one in the middle of the login-then-config chain, closes
        // the dialog and shows the error text as given. A member ID already stored by a successful
        // login stays stored.
        mLoadingDialog.dismiss();
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        switch (flag) {
            case INTRANET_LOGIN:
                // A positive ID means the server accepted the credentials; zero or less means it
                // rejected them.
                long memberId = IntranetLoginWSControl.getMemberId(response);
                if (memberId > 0) {
                    mSessionManager.setIntranetMemberID(memberId);
                    // The dialog stays up, because the config request follows.
                    mWSControl.getConfigs(mSessionManager.getAppCode());
                } else {
                    mLoadingDialog.dismiss();
                    Toast.makeText(getActivity(), mTATranslations.getTranslation("login_failed",
                            "Wrong email or password").getValue(), Toast.LENGTH_LONG).show();
                }
                break;
            case INTRANET_VARIF:
                if (IntranetLoginWSControl.getIntranetVerif(response) > 0) {
                    mWSControl.getConfigs(mSessionManager.getAppCode());
                } else {
                    // The stored member is no longer valid: sign in again.
                    mLoadingDialog.dismiss();
                    // With the ID at zero, the next initComponents skips the check and the form
                    // waits for a fresh sign-in.
                    mSessionManager.setIntranetMemberID(0);
                }
                break;
            case INTRANET_GET_CONFIG:
                mLoadingDialog.dismiss();
                // The configs go into the static CONFIGS before the dashboard is created and shown
                // in place of this page.
                IntranetDashboardFragment.CONFIGS = IntranetLoginWSControl.parseConfigs(response);
                ((BaseFragmentActivity) getActivity()).setNewPage(new IntranetDashboardFragment());
                break;
            case INTRANET_FORGOT_PASSWORD:
                mLoadingDialog.dismiss();
                // A positive result means the mail was sent; anything else is treated as an
                // unknown email.
                if (IntranetLoginWSControl.getIntranetPasswordResult(response) > 0) {
                    Toast.makeText(getActivity(), mTATranslations.getTranslation("password_sent",
                            "Your password has been sent by email").getValue(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), mTATranslations.getTranslation("password_not_sent",
                            "No member with this email").getValue(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Its callbacks touch this view's widgets.
        mWSControl.cancel();
        super.onDestroyView();
    }
}
