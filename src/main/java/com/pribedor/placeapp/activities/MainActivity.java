package com.pribedor.placeapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.ws.DownloadDataTask;
import com.pribedor.placeapp.fragments.intranet.LoginFragment;
import com.pribedor.placeapp.services.UpdateService;
import com.sollatra.etam.R;

/**
 * The launcher: starts the content sync (a full update), downloads the content for offline use
 * once the first full update has ended, and shows the intranet sign-in.
 */
public class MainActivity extends BaseFragmentActivity {

    private static final String TAG = "MainActivity";

    private boolean mIsDownloadStarted;

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIsDownloadStarted) {
                return;
            }
            mIsDownloadStarted = true;
            // Off the serial executor: the task waits for its sections and the downloads, and
            // would hold back every request queued behind it.
            new DownloadDataTask(MainActivity.this, new DownloadDataTask.DowloadDataListener() {
                @Override
                public void onFinish() {
                    Log.i(TAG, "Offline download finished");
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "Offline download failed: " + error);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initComponents() {
        // A recreated activity keeps the page its fragment manager restored.
        if (getSupportFragmentManager().findFragmentById(R.id.frm_main_content) == null) {
            setNewPage(new LoginFragment());
        }

        IntentFilter filter = new IntentFilter(UpdateService.ACTION_UPDATE_ALL_COMPLETED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUpdateReceiver, filter);
        }
        // A full update fetches the configs and translations, then the sections they switch on.
        // It rides on the start intent: a broadcast sent now would find the service's receiver
        // not registered yet.
        startService(new Intent(this, UpdateService.class)
                .putExtra("type", UpdateService.UpdateType.UPDATE_ALL));
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mUpdateReceiver);
        super.onDestroy();
    }
}
