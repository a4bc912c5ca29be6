/*
 * Robolectric tests of sign-in through MainActivity, plus direct checks of how BaseWSControl reads
 * SOAP dates and XML and how fault replies are read. Each test starts from an activity returned by
 * launch() and a SessionManager over it, which the tests use to set and read the stored member id.
 * Tests that reach the web service type into the sign-in form or click a button. They then wait
 * for something they can observe before asserting: the static config map, a toast, the fragment in
 * frm_main_content, or the member id.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pribedor.placeapp.activities.MainActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupWSControl;
import com.pribedor.placeapp.controls.ws.IntranetLoginWSControl;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.fragments.intranet.LoginFragment;
import com.sollatra.etam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    private MainActivity mActivity;
    private SessionManager mSession;

    @Before
    public void setUp() {
        mActivity = launch();
        mSession = new SessionManager(mActivity);
    }

    @Test
    public void startsOnSignIn() {
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.frm_main_content) instanceof LoginFragment);
        assertEquals("Email", ((EditText) mActivity.findViewById(R.id.edt_email)).getHint().toString());
    }

    @Test
    public void signInStoresTheMemberAndTheIntranetConfigs() throws Exception {
        typeSignIn(mActivity, "anna@place.example", "demo1234");
        // CONFIGS is a static map on the dashboard fragment; waiting for it to be non-null stands
        // for the configs reply having been stored.
        waitFor(() -> IntranetDashboardFragment.CONFIGS != null);
        // Id 1 is the member id the service answered for these credentials, now kept in the
        // session.
        assertEquals(1, mSession.getIntranetMemberID());
        assertEquals("blu", IntranetDashboardFragment.CONFIGS.get("IntraIcon"));
    }

    @Test
    public void aStoredMemberIsCheckedBeforeGoingOn() throws Exception {
        // A stored id makes the next launch check that member before showing anything; a known one
        // leads on to the dashboard.
        mSession.setIntranetMemberID(1);
        MainActivity known = launch();
        waitFor(() -> known.getSupportFragmentManager().findFragmentById(R.id.frm_main_content) instanceof IntranetDashboardFragment);

        // One the place no longer has signs in again.
        mSession.setIntranetMemberID(99);
        MainActivity unknown = launch();
        // The member id is reset to 0 by that check, so the login screen is asserted only after
        // the reset is seen.
        waitFor(() -> mSession.getIntranetMemberID() == 0);
        assertTrue(unknown.getSupportFragmentManager().findFragmentById(R.id.frm_main_content) instanceof LoginFragment);
    }

    @Test
    public void wrongPasswordStaysOnSignIn() throws Exception {
        typeSignIn(mActivity, "anna@place.example", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        // A rejected sign-in leaves the session untouched, so the id stays at the 0 it started
        // from.
        assertEquals(0, mSession.getIntranetMemberID());
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.frm_main_content) instanceof LoginFragment);
    }

    @Test
    public void emptyFieldsSendNothing() throws Exception {
        typeSignIn(mActivity, "anna@place.example", "");
        // Nothing observable is expected here, so a fixed pause gives any request that might have
        // gone out time to show a toast before the test asserts there is none.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, mSession.getIntranetMemberID());
    }

    @Test
    public void forgotPasswordIsSent() throws Exception {
        ((EditText) mActivity.findViewById(R.id.edt_email)).setText("paul@place.example");
        mActivity.findViewById(R.id.btn_forgot_password).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your password has been sent by email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soapDatesInEachShape() {
        TimeZone zone = TimeZone.getDefault();
        // With the default zone at GMT+2, each accepted shape below must give the same instant,
        // 1970-01-01T01:00Z, which is 3600000 ms.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            assertEquals(3600000, BaseWSControl.getSOAPDateLong("1970-01-01T01:00:00Z"));
            assertEquals(3600000, BaseWSControl.getSOAPDateLong("1970-01-01T02:00:00+01:00"));
            // The offset is also accepted without its colon.
            assertEquals(3600000, BaseWSControl.getSOAPDateLong("1970-01-01T02:00:00+0100"));
            // A fraction of .12 s adds 120 ms, giving 3600120.
            assertEquals(3600120, BaseWSControl.getSOAPDateLong("1970-01-01T02:00:00.12+01:00"));
            // Seven fraction digits are read to milliseconds: .1234567 s gives 123 ms, so 3600123.
            assertEquals(3600123, BaseWSControl.getSOAPDateLong("1970-01-01T01:00:00.1234567Z"));
            // Without an offset the device's zone applies.
            assertEquals(3600000, BaseWSControl.getSOAPDateLong("1970-01-01T03:00:00"));
            // Text that is not a date, and null, both give 0 rather than an exception.
            assertEquals(0, BaseWSControl.getSOAPDateLong("yesterday"));
            assertEquals(0, BaseWSControl.getSOAPDateLong(null));
        } finally {
            // The default zone is put back so other tests in the same JVM keep their own zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void badXmlGivesNoDocument() {
        // A document cut off inside its closing tag and a null input both give null.
        assertNull(BaseWSControl.getDomElement("<result>1</resul"));
        assertNull(BaseWSControl.getDomElement(null));
    }

    @Test
    public void faultRepliesGiveNoConfigsAndTheDefaultRight() {
        String fault = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode><faultstring>down</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        assertTrue(IntranetLoginWSControl.parseConfigs(fault).isEmpty());
        // Both a fault and a reply whose result element is empty give the right "SP".
        assertEquals("SP", IntranetGroupWSControl.getGroupRight(fault));
        assertEquals("SP", IntranetGroupWSControl.getGroupRight("<r><result/></r>"));
    }
}
