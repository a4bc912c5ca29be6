package com.pribedor.placeapp.activities;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.fragments.intranet.LoginFragment;
import com.sollatra.etam.R;

/**
 * The launcher: shows the intranet sign-in.
 */
public class MainActivity extends BaseFragmentActivity {

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initComponents() {
        setNavTitle(mTAConfigs.getConfig("TabIntranet",
                mTATranslations.getTranslation("menu_intranet", "Intranet").getValue()));
        // A recreated activity keeps the page its fragment manager restored.
        if (getSupportFragmentManager().findFragmentById(R.id.frm_main_content) == null) {
            setNewPage(new LoginFragment());
        }
    }

    @Override
    protected void addListener() {
    }
}
