package com.pribedor.placeapp.activities.base;

import android.support.v4.app.Fragment;

import com.sollatra.etam.R;

/**
 * A screen whose content is a fragment, shown in the frm_main_content container of its layout.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    /**
     * Replaces the fragment now shown.
     */
    public void setNewPage(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frm_main_content, fragment)
                .commit();
    }
}
