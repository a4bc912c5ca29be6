/*
 * Robolectric tests of UpdateService, the sync that fills the app's local tables from the web
 * service. Tests start an update by broadcasting ACTION_UPDATE with a type and a version. They
 * then read its effects from the table adapters, from the "<section>_version" ints in the
 * placeapp_session preferences, from the service's log tag, and from the broadcast history
 * Robolectric keeps for the application. That history covers the whole test, so helpers count
 * completion broadcasts and each wait compares against a count taken before the update. This lets
 * a test run several full updates in a row. Section tests create the service, run a full update
 * first, and then send their section update.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NewsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreSubCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.services.UpdateService;
import com.pribedor.placeapp.services.UpdateService.UpdateType;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestBase {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appStartRunsAFullUpdate() throws Exception {
        // No update broadcast is sent here, so the one completed full update the wait looks for
        // comes from the app's own start.
        launch();
        runStartedService();
        waitFor(() -> finished(true) == 1);
        // Exactly one configs-and-translation broadcast is sent, even though the whole update
        // covers every section.
        assertEquals(1, sent(UpdateService.ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE));
        assertEquals("NW", new ConfigsTableAdapter(mApp).getConfig("PlaceHomeTypeId"));
        // The language's text, not the other language's.
        assertEquals("Texto", new TranslationsTableAdapter(mApp).getTranslation("sms").getValue());
        // Home type NW: the home's news.
        assertEquals(Arrays.asList(2L), newsIds());
    }

    @Test
    public void storeSectionWalksItsLevels() throws Exception {
        // The service is created directly so it can take the update broadcasts below; the full
        // update before the section update stores configs first.
        Robolectric.buildService(UpdateService.class).create();
        fullUpdate();
        update(UpdateType.UPDATE_STORE1, 4);
        // A section is done when its version, 4 here, is written to the preferences as
        // "store1_version".
        waitFor(() -> version("store1") == 4);
        List<Long> categories = new ArrayList<Long>();
        for (StoreCategory category : new StoreCategoriesTableAdapter(mApp).getAllStoreCategory()) {
            categories.add(category.getID());
        }
        assertEquals(Arrays.asList(1L, 2L), categories);
        StoreSubCategoriesTableAdapter subCategories = new StoreSubCategoriesTableAdapter(mApp);
        List<Long> subIds = new ArrayList<Long>();
        // The first argument, 3, matches getStoreID of the stored items checked below;
        // sub-categories 11 and 12 belong to category 1, and 21 to category 2.
        for (StoreSubCategory sub : subCategories.getStoreSubCategories(3, 1)) {
            subIds.add(sub.getID());
        }
        assertEquals(Arrays.asList(11L, 12L), subIds);
        assertEquals(21, subCategories.getStoreSubCategories(3, 2).get(0).getID());
        StoreItemsTableAdapter items = new StoreItemsTableAdapter(mApp);
        List<StoreItem> ring = items.getStoreItems(3, 11);
        assertEquals("ring.png", ring.get(0).getLogo());
        assertEquals(3, ring.get(0).getStoreID());
        assertEquals(1, items.getStoreItems(3, 12).size());
        assertEquals(1, items.getStoreItems(3, 21).size());
    }

    @Test
    public void newsSectionStoresTheListOfItsPlaceAndLanguage() throws Exception {
        Robolectric.buildService(UpdateService.class).create();
        fullUpdate();
        update(UpdateType.UPDATE_NEWS, 2);
        waitFor(() -> version("news") == 2);
        // The news page's 1 and 2, then the home's 2.
        assertEquals(Arrays.asList(1L, 2L, 2L), newsIds());
    }

    @Test
    public void failedFullUpdatesAreDroppedAndALaterOneStartsAgain() throws Exception {
        Robolectric.buildService(UpdateService.class).create();
        // The web service is stopped before any update, so the first full update fails at once.
        stop();
        update(UpdateType.UPDATE_ALL, 0);
        waitFor(() -> ShadowLog.getLogsForTag(UpdateService.TAG).stream().anyMatch(l -> "Fail UpdateAll".equals(l.msg)));
        // That early failure is only logged: no completion broadcast is sent, successful or not.
        assertEquals(0, finished(true) + finished(false));

        // The stand-in goes down once configs and translations are in: the sections fail.
        start(dataFile());
        // This receiver stops the web service as soon as configs and translations are in, so the
        // failure lands in the sections. That run does end with a completion broadcast whose
        // is_success is false.
        BroadcastReceiver down = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    stop();
                } catch (InterruptedException e) {
                    // onReceive cannot throw checked exceptions, so an interrupted stop is
                    // rethrown as a test failure.
                    throw new AssertionError(e);
                }
            }
        };
        mApp.registerReceiver(down, new IntentFilter(UpdateService.ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE));
        update(UpdateType.UPDATE_ALL, 0);
        waitFor(() -> finished(false) > 0);

        // The receiver is removed before restarting the service; otherwise the next full update
        // would stop it again and could not succeed.
        mApp.unregisterReceiver(down);
        start(dataFile());
        fullUpdate();
    }

    /**
     * Sends each broadcast as its intent stands at the call, as the system does: Robolectric hands
     * the receivers the sender's object, which the service rewrites for its next section.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class CopiedBroadcasts extends ShadowContextImpl {
        @Implementation
        @Override
        protected void sendBroadcast(Intent intent) {
            // The copy taken here is what gets queued, so later changes the service makes to its
            // own Intent no longer reach receivers.
            super.sendBroadcast(new Intent(intent));
        }
    }

    @Test
    @Config(shadows = SyncTest.CopiedBroadcasts.class)
    public void updateAllStartsEverySectionAtOnceAndFinishes() throws Exception {
        Robolectric.buildService(UpdateService.class).create();
        fullUpdate();
        int done = finished(true);
        // Unlike update(), this broadcast carries is_update_all and no version; with the sections
        // started together, the run must still end in exactly one more successful completion.
        mApp.sendBroadcast(new Intent(UpdateService.ACTION_UPDATE).putExtra("type", UpdateType.UPDATE_ALL)
                .putExtra("is_update_all", true));
        waitFor(() -> finished(true) == done + 1);
    }

    @Test
    public void repliesStoredAfterTheirSectionWasDroppedStillFinish() throws Exception {
        // A reload or a full update drops the sections in progress; a reply already being stored
        // then finishes without its section.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        WebServiceFlag[] flags = {WebServiceFlag.GET_COUPON, WebServiceFlag.GET_PICTURE, WebServiceFlag.GET_VIDEO,
                WebServiceFlag.GET_EVENT, WebServiceFlag.GET_NEWS, WebServiceFlag.GET_MY_CONTACTS};
        for (WebServiceFlag flag : flags) {
            // No section was started, so each reply arrives with no section to belong to. The
            // first argument is null and "<r/>" is a reply holding no rows.
            service.onConnectionDone(null, flag, "<r/>");
        }
        waitFor(() -> ShadowLog.getLogsForTag(UpdateService.TAG).stream()
                .filter(l -> l.msg.startsWith("Finish Update")).count() == flags.length);
    }

    private void fullUpdate() throws InterruptedException {
        // Taking the count first makes the wait look for one more success, so this helper works
        // however many full updates ran before.
        int done = finished(true);
        update(UpdateType.UPDATE_ALL, 0);
        waitFor(() -> finished(true) == done + 1);
    }

    private void update(int type, int version) {
        // Full updates pass version 0; section updates pass the version the wait later expects in
        // the preferences.
        mApp.sendBroadcast(new Intent(UpdateService.ACTION_UPDATE).putExtra("type", type).putExtra("version", version));
    }

    private int sent(String action) {
        int count = 0;
        // The history spans the whole test, so this counts every broadcast with the action sent
        // since the test began.
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            count += action.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    /** The full updates reported finished, successfully or not. */
    private int finished(boolean success) {
        int count = 0;
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            // getBooleanExtra defaults to true, so a completion broadcast without is_success
            // counts as a success.
            if (UpdateService.ACTION_UPDATE_ALL_COMPLETED.equals(intent.getAction())
                    && intent.getBooleanExtra("is_success", true) == success) {
                count++;
            }
        }
        return count;
    }

    private int version(String section) {
        // A section is stored under "<section>_version", so "news" reads "news_version"; 0 when
        // nothing is stored yet.
        return mApp.getSharedPreferences("placeapp_session", Context.MODE_PRIVATE).getInt(section + "_version", 0);
    }

    private List<Long> newsIds() {
        List<Long> ids = new ArrayList<Long>();
        // Ids are kept in the order getAll returns them, duplicates included.
        for (News news : new NewsTableAdapter(mApp).getAll()) {
            ids.add(news.getID());
        }
        return ids;
    }
}
