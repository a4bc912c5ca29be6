/*
 * Runs the screen of one intranet group. initComponents stores the group from the "group" extra in
 * the static GROUP, hides the tabs of sections it does not show, sets every tab icon from the
 * intranet icon config and asks the group service for the member's right. addListener wires all
 * eight tabs and clicks home, so every page, the first included, is shown through onClick and
 * showPage, which keeps one tab selected. The rights reply is written into GROUP; onDestroy
 * cancels the request and sets GROUP back to null, after which GroupFileDetailActivity reads its
 * "group_id" extra instead.
 */
package com.pribedor.placeapp.activities.intranet;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.intranet.GroupDocumentFragment;
import com.pribedor.placeapp.fragments.intranet.GroupFormFragment;
import com.pribedor.placeapp.fragments.intranet.GroupHomeFragment;
import com.pribedor.placeapp.fragments.intranet.GroupMemberFragment;
import com.pribedor.placeapp.fragments.intranet.GroupMessageFragment;
import com.pribedor.placeapp.fragments.intranet.GroupPhotoFragment;
import com.pribedor.placeapp.fragments.intranet.GroupSurveyFragment;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.fragments.intranet.IntranetEventFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.etam.R;

/**
 * One group's screens, titled with its name: a bottom tab per section the group shows, each
 * opening its fragment in frm_main_content, home first. The group, with the member's access type
 * in it, is GROUP while this screen is open.
 */
public class GroupDashboardActivity extends BaseFragmentActivity implements View.OnClickListener,
        WebServiceCommunicatorListener {

    /**
     * The open group, read by the group screens. Null when no group dashboard is open.
     */
    public static IntranetGroup GROUP;

    /**
     * Fetches the member's right in the group; its callbacks come back to this activity.
     */
    private IntranetGroupWSControl mWSControl;
    private LoadingDialog mLoadingDialog;
    private IntranetIconsHelper mIconHelper;
    /**
     * The tab whose page is shown, drawn as selected; null until the first click from addListener.
     */
    private View mSelectedTab;

    @Override
    protected int initLayout() {
        return R.layout.activity_group_dashboard;
    }

    @Override
    protected void initComponents() {
        // Everything below reads GROUP, so it is set first; the "group" extra is required, since
        // getName is called on it right away.
        GROUP = (IntranetGroup) getIntent().getSerializableExtra("group");
        setNavTitle(GROUP.getName());
        showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mLoadingDialog = new LoadingDialog(this);
        // Not cancelable: it is shown when the rights request opens and closes only on that
        // request's done or error callback.
        mLoadingDialog.setCancelable(false);

        // A tab's cell (the icon with its word) is shown only when the group shows its section.
        showTab(R.id.tab_message, GROUP.isShowMessage());
        showTab(R.id.tab_member, GROUP.isShowMember());
        showTab(R.id.tab_event, GROUP.isShowEvent());
        showTab(R.id.tab_document, GROUP.isShowDocument());
        showTab(R.id.tab_photo, GROUP.isShowPhoto());
        showTab(R.id.tab_survey, GROUP.isShowSurvey());
        showTab(R.id.tab_form, GROUP.isShowForm());

        // The icon set is named by the IntraIcon entry of IntranetDashboardFragment.CONFIGS, so
        // that map has to be filled before this screen opens.
        mIconHelper = IntranetIconsHelper.getInstance(IntranetDashboardFragment.CONFIGS.get("IntraIcon"));
        // Home has no showTab call, so it is always visible.
        setIcon(R.id.tab_home, IntranetIconsHelper.IntranetIcon.INTRANET_HOME);
        setIcon(R.id.tab_message, IntranetIconsHelper.IntranetIcon.INTRANET_MESSAGE);
        setIcon(R.id.tab_member, IntranetIconsHelper.IntranetIcon.INTRANET_GROUP_MEMBER);
        setIcon(R.id.tab_event, IntranetIconsHelper.IntranetIcon.INTRANET_GROUP_EVENT);
        setIcon(R.id.tab_document, IntranetIconsHelper.IntranetIcon.INTRANET_GROUP_DOC);
        setIcon(R.id.tab_photo, IntranetIconsHelper.IntranetIcon.INTRANET_GROUP_PHOTO);
        setIcon(R.id.tab_survey, IntranetIconsHelper.IntranetIcon.INTRANET_GROUP_SURVEY);
        setIcon(R.id.tab_form, IntranetIconsHelper.IntranetIcon.INTRANET_GROUP_FORM);

        // The access type decides what the member may post; the dialog holds the screens until
        // it is known.
        mWSControl = new IntranetGroupWSControl(this, this);
        // The reply reaches onConnectionDone, which writes the access type into GROUP.
        mWSControl.getRight(mSessionManager.getAppCode(), GROUP.getId(), mSessionManager.getIntranetMemberID());
    }

    /**
     * The visibility is set on the tab's parent, so each tab id must sit directly inside its cell.
     */
    private void showTab(int id, boolean show) {
        ((View) findViewById(id).getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setIcon(int id, IntranetIconsHelper.IntranetIcon icon) {
        ((ImageView) findViewById(id)).setImageResource(mIconHelper.getIcon(icon));
    }

    @Override
    protected void addListener() {
        // Hidden tabs get the listener too; being gone, they cannot be tapped.
        int[] tabs = {R.id.tab_home, R.id.tab_message, R.id.tab_member, R.id.tab_event,
                R.id.tab_document, R.id.tab_photo, R.id.tab_survey, R.id.tab_form};
        for (int tab : tabs) {
            findViewById(tab).setOnClickListener(this);
        }
        // The click runs onClick as a tap would: mSelectedTab is still null, so showPage selects
        // home and shows its page.
        findViewById(R.id.tab_home).performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                showPage(v, new GroupHomeFragment());
                break;
            case R.id.tab_message:
                showPage(v, new GroupMessageFragment());
                break;
            case R.id.tab_member:
                showPage(v, new GroupMemberFragment());
                break;
            case R.id.tab_event:
                // As on the intranet dashboard: while the events are shown, each tap switches
                // between list and calendar, and the icon shows the mode now shown.
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.frm_main_content);
                // The same events fragment is kept and only switched, and showPage is not called
                // because its tab is already selected.
                if (f instanceof IntranetEventFragment) {
                    ((IntranetEventFragment) f).setIsShowCalendar(!((IntranetEventFragment) f).isShowCalendar());
                    setIcon(R.id.tab_event, ((IntranetEventFragment) f).isShowCalendar()
                            ? IntranetIconsHelper.IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR
                            : IntranetIconsHelper.IntranetIcon.INTRANET_GROUP_EVENT);
                } else {
                    // From any other tab, the icon goes back to the list icon and a new events
                    // page is built.
                    setIcon(R.id.tab_event, IntranetIconsHelper.IntranetIcon.INTRANET_GROUP_EVENT);
                    showPage(v, new IntranetEventFragment());
                }
                break;
            case R.id.tab_document:
                showPage(v, new GroupDocumentFragment());
                break;
            case R.id.tab_photo:
                showPage(v, new GroupPhotoFragment());
                break;
            case R.id.tab_survey:
                showPage(v, new GroupSurveyFragment());
                break;
            case R.id.tab_form:
                showPage(v, new GroupFormFragment());
                break;
        }
    }

    /**
     * Tapping the current tab does nothing, so its page is not rebuilt.
     */
    private void showPage(View tab, Fragment page) {
        // Tabs are compared by identity, so on a second tap of the selected tab the fragment
        // passed in is dropped unused.
        if (mSelectedTab != tab) {
            if (mSelectedTab != null) {
                mSelectedTab.setSelected(false);
            }
            mSelectedTab = tab;
            mSelectedTab.setSelected(true);
            setNewPage(page);
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // On error, the access type stays as the "group" extra carried it.
        mLoadingDialog.dismiss();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mLoadingDialog.dismiss();
        // getGroupRight parses the reply; the group screens read the access type from GROUP, as
        // the file detail screens do for "LC" and "FR".
        GROUP.setAccessType(IntranetGroupWSControl.getGroupRight(response));
    }

    @Override
    protected void onDestroy() {
        mWSControl.cancel();
        // Cleared so that no later screen reads a group that is no longer open.
        GROUP = null;
        super.onDestroy();
    }
}
