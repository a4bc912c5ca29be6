package com.pribedor.placeapp.activities;

import android.content.Intent;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.fragments.intranet.LoginFragment;
import com.pribedor.placeapp.services.UpdateService;
import com.sollatra.etam.R;

/**
 * The launcher: starts the content sync (a full update) and shows the intranet sign-in.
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

        // The service takes its work as broadcasts; a full update fetches the configs and
        // translations, then the sections they switch on.
        startService(new Intent(this, UpdateService.class));
        Intent update = new Intent(UpdateService.ACTION_UPDATE);
        update.putExtra("type", UpdateService.UpdateType.UPDATE_ALL);
        sendBroadcast(update);
    }

    @Override
    protected void addListener() {
    }
}
