/*
 * Robolectric tests cover the full offline download, the slider's share choices and the private
 * check that keeps video files inside their folder. The download test launches the app and runs
 * the service it started. It then waits for both the completion broadcast and the finished log
 * line before comparing cached and stored files byte for byte with the fixtures under FILES. The
 * slider test builds items with item, opens SliderDetailActivity at position 1, and steps through
 * the share dialog with share. The folder check is reached by reflection.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribedor.placeapp.activities.SliderDetailActivity;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.VideosTableAdapter;
import com.pribedor.placeapp.controls.ws.DownloadDataTask;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.services.UpdateService;
import com.sollatra.etam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfflineSliderTest extends AppTestBase {

    /**
     * Expected bytes are read by appending each served URL path to this root.
     */
    private static final String FILES = "src/test/resources/files";

    @Test
    public void firstFullUpdateDownloadsImagesAndVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch();
        // Launching only records the service start, so the service is run here for the download to
        // happen.
        runStartedService();
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> UpdateService.ACTION_UPDATE_ALL_COMPLETED.equals(i.getAction())));
        // The broadcast and the log line are separate signals, and both must appear before any
        // cached file is read.
        waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> "Offline download finished".equals(l.msg)));

        // A store item's logo, the home news' photo, the video's thumbnail.
        for (String path : new String[]{"/upload/itemstore/3/ring.png", "/upload/news/2/flyer.png", "/upload/videos/7/clip.png"}) {
            // The disc cache is keyed by the full image URL, so host plus path finds each cached
            // file.
            File cached = ImageLoader.getInstance().getDiscCache().get("http://fr.content-host.example" + path);
            assertArrayEquals(path, Files.readAllBytes(new File(FILES + path).toPath()), Files.readAllBytes(cached.toPath()));
        }
        Video video = new VideosTableAdapter(app).getVideos().get(0);
        // The video is stored under the app's external videos folder, in a subfolder matching the
        // served path's folder, and the database row records that absolute path.
        File file = new File(app.getExternalFilesDir("videos"), "7/clip.mp4");
        assertEquals(file.getAbsolutePath(), video.getLocalPath());
        assertArrayEquals(Files.readAllBytes(new File(FILES + "/upload/videos/7/clip.mp4").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void sliderShowsTheGivenItemAndSharesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The dialog title comes from the translation table, so the share_with key is seeded
        // before the activity starts.
        new TranslationsTableAdapter(app).addTranslation("9", "share_with", "Partager via");
        ArrayList<EventNews> items = new ArrayList<EventNews>();
        items.add(item(1, "EV", "Jazz night", ""));
        items.add(item(2, "NW", "Fountain works", "flyer.png"));
        // Repeated five times, this 30-character sentence gives a 150-character title.
        items.add(item(3, "NW", "Fountain works, a long story. ".repeat(5), ""));
        SliderDetailActivity activity = Robolectric.buildActivity(SliderDetailActivity.class,
                new Intent(app, SliderDetailActivity.class).putExtra("items", items).putExtra("position", 1)).setup().get();
        // The pager opens on the position extra, here the second item, which is the one with a
        // photo.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // The page loads its photo into the disc cache, where mail and Twitter attach it from.
        File photo = ImageLoader.getInstance().getDiscCache().get("http://fr.events.example/upload/news/2/flyer.png");
        waitFor(photo::exists);
        Uri photoUri = Uri.parse("file://" + photo);

        // Choices by index are 0 SMS, 1 mail, 2 Facebook and 3 Twitter. The last three carry their
        // real intent in EXTRA_INTENT.
        Intent sms = share(activity, 0);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The SMS body is the title and the description on separate lines, with no photo.
        assertEquals("Fountain works\nThe fountain reopens.", sms.getStringExtra("sms_body"));

        Intent mail = share(activity, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals(photoUri, mail.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent facebook = share(activity, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        // Facebook gets the photo's URL as a third line rather than the file.
        assertEquals("Fountain works\nThe fountain reopens.\nhttp://fr.events.example/upload/news/2/flyer.png",
                facebook.getStringExtra(Intent.EXTRA_TEXT));

        Intent twitter = share(activity, 3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        assertEquals(photoUri, twitter.getParcelableExtra(Intent.EXTRA_STREAM));

        // A title that leaves no room for the description goes out alone.
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        twitter = share(activity, 3).getParcelableExtra(Intent.EXTRA_INTENT);
        // Twitter's text here is the 150-character title alone, without the description.
        assertEquals("Fountain works, a long story. ".repeat(5), twitter.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoNamesMustStayInTheirFolder() throws Exception {
        // The method is private, so it is fetched and made accessible by reflection. Passing null
        // as the target works because it is static.
        Method inside = DownloadDataTask.class.getDeclaredMethod("isInsideFolder", File.class, File.class);
        inside.setAccessible(true);
        File folder = Files.createTempDirectory("videos").resolve("12").toFile();
        assertTrue((Boolean) inside.invoke(null, folder, new File(folder, "clip.mp4")));
        assertFalse((Boolean) inside.invoke(null, folder, new File(folder, "../clip.mp4")));
        // The folder 123 begins with the same characters as 12 but is a sibling, so it must be
        // rejected along with plain parent references.
        assertFalse((Boolean) inside.invoke(null, folder, new File(folder, "../123/clip.mp4")));
        // This path climbs out and lands back on the folder itself, which is also rejected, so
        // only entries strictly inside count.
        assertFalse((Boolean) inside.invoke(null, folder, new File(folder, "a/../../12")));
    }

    /** Taps the share button, checks the dialog's title and picks the choice; returns what it started. */
    private static Intent share(SliderDetailActivity activity, int choice) {
        activity.findViewById(R.id.btn_nav_right).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Partager via", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(choice);
        // Each call consumes one started intent from the shadow, so the next share reads a fresh
        // one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Every item gets the same description, so the shared texts differ only by title and photo.
     */
    private static EventNews item(long id, String type, String title, String photo) {
        EventNews item = new EventNews();
        item.setId(id);
        item.setType(type);
        item.setTitle(title);
        item.setDescription("The fountain reopens.");
        item.setPhoto(photo);
        return item;
    }
}
