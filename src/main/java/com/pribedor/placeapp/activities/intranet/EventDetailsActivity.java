/*
 * Shows intranet events one per page in a swipeable pager. initComponents takes the title, the
 * event list and the start index from the intent, gives the list to the pager adapter and then
 * selects the start page; addListener has nothing to wire.
 */
package com.pribedor.placeapp.activities.intranet;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.IntranetEventDetailPagerAdapter;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.sollatra.etam.R;

import java.util.List;

/**
 * Pages through the IntranetEvent list passed under "items", starting at "position", titled by
 * "title".
 */
public class EventDetailsActivity extends BaseActivity {

    private ViewPager mPager;

    @Override
    protected int initLayout() {
        return R.layout.activity_intranet_event_detail;
    }

    @Override
    protected void initComponents() {
        setNavTitle(getIntent().getStringExtra("title"));

        List<IntranetEvent> items = (List<IntranetEvent>) getIntent().getSerializableExtra("items");
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(new IntranetEventDetailPagerAdapter(this, items));
        // Without a "position" extra, the first event is shown.
        mPager.setCurrentItem(getIntent().getIntExtra("position", 0));

        // The back icon falls back to ic_back when PlaceBackLogo is empty.
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void addListener() {
    }
}
