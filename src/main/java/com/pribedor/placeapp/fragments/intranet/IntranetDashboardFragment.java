/*
 * Hosts the intranet sections in a child container and switches among home, contacts, messages,
 * groups and events from a row of icon tabs. It reads the static CONFIGS map, which
 * IntranetContactFragment also reads, to hide disabled sections and choose the icon set, and it
 * restores that map from saved state. The right nav button opens ConfigActivity for a result. An
 * OK result replaces this screen with the login page, and any other result goes to the current
 * child fragment.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.intranet.ConfigActivity;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.sollatra.etam.R;

import java.io.Serializable;
import java.util.Map;

/**
 * The host must be both a BaseActivity and a BaseFragmentActivity, since getActivity() is cast to
 * each.
 */
public class IntranetDashboardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static config read by the intranet screens and adapters: colours, enabled sections
     * and the icon set. It is saved with the instance state because a static field does not
     * survive process recreation.
     */
    public static Map<String, String> CONFIGS;
    
    /**
     * Currently selected tab view; used to skip selecting the same tab again and to clear the old
     * tab's selected state.
     */
    private View mSelectedTab;
    private IntranetIconsHelper mIconHelper;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreate reads back.
        outState.putSerializable("configs", (Serializable) CONFIGS);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when the key is present, so a first creation keeps whatever CONFIGS
        // already holds.
        if (savedInstanceState != null && savedInstanceState.containsKey("configs")) {
            CONFIGS = (Map<String, String>) savedInstanceState.getSerializable("configs");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet, container, false);
    }

    @Override
    protected void initComponents() {
        // CONFIGS must already be set here; the IntraIcon value picks the icon helper.
        mIconHelper = IntranetIconsHelper.getInstance(CONFIGS.get("IntraIcon"));
        
        ((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.ic_setting_nav_menu,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 5001 is matched again in onActivityResult.
                        startActivityForResult(
                                new Intent(getActivity(), ConfigActivity.class),
                                5001
                        );
                    }
                }
        );
        
        // A section shows only when its flag is exactly the string "true"; any other value, or a
        // missing key, hides the parent view of its tab.
        if (!"true".equals(CONFIGS.get("IntraIsContact"))) {
            ((View) getView().findViewById(R.id.tab_contact).getParent()).setVisibility(View.GONE);
        }
        
        if (!"true".equals(CONFIGS.get("IntraIsMessage"))) {
            ((View) getView().findViewById(R.id.tab_message).getParent()).setVisibility(View.GONE);
        }
        
        if (!"true".equals(CONFIGS.get("IntraIsEvent"))) {
            ((View) getView().findViewById(R.id.tab_event).getParent()).setVisibility(View.GONE);
        }
        
        ((ImageView) getView().findViewById(R.id.tab_home)).setImageResource(
                mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_HOME)
        );
        ((ImageView) getView().findViewById(R.id.tab_message)).setImageResource(
                mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_MESSAGE)
        );
        ((ImageView) getView().findViewById(R.id.tab_event)).setImageResource(
                mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_EVENT)
        );
        ((ImageView) getView().findViewById(R.id.tab_group)).setImageResource(
                mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_GROUP)
        );
        ((ImageView) getView().findViewById(R.id.tab_contact)).setImageResource(
                mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_CONTACT)
        );
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.tab_home).setOnClickListener(this);
        getView().findViewById(R.id.tab_message).setOnClickListener(this);
        getView().findViewById(R.id.tab_event).setOnClickListener(this);
        getView().findViewById(R.id.tab_group).setOnClickListener(this);
        getView().findViewById(R.id.tab_contact).setOnClickListener(this);
        // Selecting Home through onClick loads the first child fragment.
        getView().findViewById(R.id.tab_home).performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                // A section tab replaces the child content only when it is not already selected,
                // so tapping it again keeps the child's state.
                if (mSelectedTab != v) {
                    if (mSelectedTab != null) {
                        mSelectedTab.setSelected(false);
                    }
                    mSelectedTab = v;
                    mSelectedTab.setSelected(true);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.frm_intranet_content, new IntranetHomeFragment())
                            .commit();
                }
                break;
            case R.id.tab_contact:
                if (mSelectedTab != v) {
                    if (mSelectedTab != null) {
                        mSelectedTab.setSelected(false);
                    }
                    mSelectedTab = v;
                    mSelectedTab.setSelected(true);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.frm_intranet_content, new IntranetContactFragment())
                            .commit();
                }
                break;
            case R.id.tab_message:
                if (mSelectedTab != v) {
                    if (mSelectedTab != null) {
                        mSelectedTab.setSelected(false);
                    }
                    mSelectedTab = v;
                    mSelectedTab.setSelected(true);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.frm_intranet_content, new IntranetMessageFragment())
                            .commit();
                }
                break;
            case R.id.tab_group:
                if (mSelectedTab != v) {
                    if (mSelectedTab != null) {
                        mSelectedTab.setSelected(false);
                    }
                    mSelectedTab = v;
                    mSelectedTab.setSelected(true);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.frm_intranet_content, new IntranetGroupFragment())
                            .commit();
                }
                break;
            case R.id.tab_event:
                // Tapping Events while the event fragment is shown switches its calendar mode and
                // sets the icon to match, without reloading. From any other section it loads a
                // fresh event fragment and resets the icon to the plain event icon.
                Fragment f = getChildFragmentManager().findFragmentById(R.id.frm_intranet_content);
                if (f instanceof IntranetEventFragment) {
                    ((IntranetEventFragment) f).setIsShowCalendar(
                            !((IntranetEventFragment) f).isShowCalendar()
                    );
                    if (!((IntranetEventFragment) f).isShowCalendar()) {
                        ((ImageView) v).setImageResource(
                                mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_EVENT)
                        );
                    } else {
                        ((ImageView) v).setImageResource(
                                mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_EVENT_CALENDAR)
                        );
                    }
                } else {
                    if (mSelectedTab != null) {
                        mSelectedTab.setSelected(false);
                    }
                    mSelectedTab = v;
                    ((ImageView) v).setImageResource(
                            mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_EVENT)
                    );
                    mSelectedTab.setSelected(true);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.frm_intranet_content, new IntranetEventFragment())
                            .commit();
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from ConfigActivity clears the right nav button and replaces this page with
        // LoginFragment.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 5001) {
            ((BaseActivity) getActivity()).hideNavBtnRight();
            ((BaseFragmentActivity) getActivity()).setNewPage(new LoginFragment());
        } else {
            // Any other result goes to the child shown in the content frame, if there is one.
            Fragment f = getChildFragmentManager().findFragmentById(R.id.frm_intranet_content);
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
