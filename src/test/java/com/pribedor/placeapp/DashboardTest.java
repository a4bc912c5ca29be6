/*
 * Drives the signed-in dashboard against the stub: tab switching and icon colour, a section hidden
 * by a data flag, password change and sign-out from the settings screen, and a language choice
 * that reloads the texts. Each test signs in through AppTestBase. It then reads the main
 * activity's content fragment and, inside that fragment, the intranet tab fragment. The settings
 * screen is opened by capturing the intent started for a result and building that activity by
 * hand. Because of this, the settings result has to be handed back to the main activity
 * explicitly.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MainActivity;
import com.pribedor.placeapp.activities.intranet.ConfigActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.LanguagesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.fragments.intranet.IntranetGroupFragment;
import com.pribedor.placeapp.fragments.intranet.IntranetHomeFragment;
import com.pribedor.placeapp.fragments.intranet.LoginFragment;
import com.pribedor.placeapp.services.UpdateService;
import com.sollatra.etam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestBase {

    /**
     * The fragment in the main content frame, which is either the sign-in fragment or the
     * dashboard fragment in these tests.
     */
    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frm_main_content);
    }

    /**
     * Assumes page(main) is not null and looks up the child fragment in its inner intranet frame.
     */
    private static Fragment tab(MainActivity main) {
        return page(main).getChildFragmentManager().findFragmentById(R.id.frm_intranet_content);
    }

    /** Taps the nav bar's settings button and opens the screen it starts. */
    private static ConfigActivity openSettings(MainActivity main, ShadowActivity.IntentForResult[] started) {
        main.findViewById(R.id.btn_nav_right).performClick();
        // The intent is stored in the caller's array slot because the caller later needs it to
        // hand the settings result back through receiveResult.
        started[0] = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ConfigActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // Robolectric does not launch activities from a start call, so the settings screen is
        // built from the captured intent.
        return Robolectric.buildActivity(ConfigActivity.class, started[0].intent).setup().get();
    }

    private static void changePassword(ConfigActivity config, String oldPassword, String newPassword) {
        ((EditText) config.findViewById(R.id.edt_old_password)).setText(oldPassword);
        ((EditText) config.findViewById(R.id.edt_new_password)).setText(newPassword);
        config.findViewById(R.id.btn_change_password).performClick();
    }

    @Test
    public void signInOpensTheDashboardAndItsTabsSwitch() throws Exception {
        MainActivity main = signIn();
        assertTrue(page(main) instanceof IntranetDashboardFragment);
        assertTrue(tab(main) instanceof IntranetHomeFragment);
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        // The icons of the configured colour (IntraIcon blu).
        assertEquals(R.drawable.intranet_tab_group_blu,
                shadowOf(((ImageView) main.findViewById(R.id.tab_group)).getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.tab_group).performClick();
        // The tab switch replaces the child fragment through the looper, so the test waits instead
        // of checking right after the click.
        waitFor(() -> tab(main) instanceof IntranetGroupFragment);
        assertFalse(main.findViewById(R.id.tab_home).isSelected());
        assertTrue(main.findViewById(R.id.tab_group).isSelected());
    }

    @Test
    public void aSectionSwitchedOffLeavesNoCell() throws Exception {
        Path data = Files.createTempFile("place", ".xml");
        // Turns one flag off in a copy of the data file. start() stops the stub begun by @Before
        // and serves the copy instead.
        Files.writeString(data, Files.readString(Paths.get(dataFile()))
                .replace("\"IntraIsEvent\" value=\"true\"", "\"IntraIsEvent\" value=\"false\""));
        start(data.toString());
        MainActivity main = signIn();
        // The tab's parent cell is checked rather than the tab, since switching the section off
        // hides the whole cell.
        assertEquals(View.GONE, ((View) main.findViewById(R.id.tab_event).getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.tab_message).getParent()).getVisibility());
    }

    @Test
    public void passwordChangeAndSignOut() throws Exception {
        MainActivity main = signIn();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ConfigActivity config = openSettings(main, started);

        changePassword(config, "wrong", "secret99");
        // The stub rejects the wrong old password, which produces the failure toast.
        waitFor(() -> "Your password could not be changed".equals(ShadowToast.getTextOfLatestToast()));
        // Empty fields send nothing.
        int toasts = ShadowToast.shownToastCount();
        changePassword(config, "", "secret99");
        // The toast count was taken before the click. The sleep gives any background request time
        // to answer, and waitFor(() -> true) idles the looper once, so a toast from such a request
        // would already be counted.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The correct old password succeeds. The later sign-in with the new password shows that
        // the stub stored it.
        changePassword(config, "demo1234", "secret99");
        waitFor(() -> "Your password has been changed".equals(ShadowToast.getTextOfLatestToast()));

        // Signing out forgets the member and the dashboard goes back to the sign-in page.
        config.findViewById(R.id.btn_logout).performClick();
        // Sign-out finishes the settings screen and clears the stored member id to 0.
        assertTrue(config.isFinishing());
        assertEquals(0, new SessionManager(main).getIntranetMemberID());
        // The result is passed to the main activity with the original request intent and the code
        // and data that the settings screen set.
        shadowOf(main).receiveResult(started[0].intent, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        waitFor(() -> page(main) instanceof LoginFragment);
        // The nav title returns to the sign-in page's title.
        assertEquals("Intranet", main.getNavTitle());

        // Only the password set above works now.
        typeSignIn(main, "anna@place.example", "secret99");
        waitFor(() -> page(main) instanceof IntranetDashboardFragment);
    }

    @Test
    public void chosenLanguageIsStoredAndTheTextsReload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = signIn();
        // The languages the sync service stores.
        Robolectric.buildService(UpdateService.class).create();
        app.sendBroadcast(new Intent(UpdateService.ACTION_UPDATE).putExtra("type", UpdateService.UpdateType.UPDATE_SETTINGS));
        // The wait ends once both languages from the stub's data are in the table.
        waitFor(() -> new LanguagesTableAdapter(app).getLanguages().size() == 2);

        ConfigActivity config = openSettings(main, new ShadowActivity.IntentForResult[1]);
        ListView languages = config.findViewById(R.id.list_language);
        // getView builds row 1 directly from the adapter; that row is the English entry.
        assertEquals("English", ((TextView) languages.getAdapter().getView(1, null, languages)).getText().toString());
        // The click stores the language code in the session at once, so the check follows without
        // a wait.
        shadowOf(languages).performItemClick(1);
        assertEquals("en", new SessionManager(app).getLanguage());
        // The service fetches the configs and translations again, in English.
        waitFor(() -> "Text".equals(new TranslationsTableAdapter(app).getTranslation("sms", "").getValue()));
    }
}
