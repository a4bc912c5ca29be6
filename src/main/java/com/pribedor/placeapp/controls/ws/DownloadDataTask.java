/*
 * Brings the app's local database up to date for each section the configuration enables, then
 * fetches the images and videos those records point to, all inside one background task.
 * downloadAll sends the first request of each section whose table is empty, or walks stored
 * parents to fill missing children, and records each pending section code in mUpdating. Web
 * service replies come back through onConnectionDone and onConnectionError, which store parsed
 * rows, send the next request of a chained section, and remove the section code when it ends.
 * checkToFinishUpdateAll opens mUpdateAllLatch once the set is empty and downloadAll has finished,
 * letting doInBackground go on to image URLs built from the tables and to video files under the
 * app's external videos folder.
 */
package com.pribedor.placeapp.controls.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.AdsImageTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.AdsSubThemesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.AdsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.AdsThemeTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.AlertsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.CouponsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventCategoryTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsHomeTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsNewsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.GalleryCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.LanguagesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.MyContactsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NewsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NotifyThemesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PicturesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PlaceEventsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PlacesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreCountriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreSubCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.ThemeCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.ThemesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.VideosTableAdapter;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AdsImage;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.objects.AlertSetting;
import com.pribedor.placeapp.objects.Country;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.objects.Language;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.NotifyTheme;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.objects.Theme;
import com.pribedor.placeapp.objects.ThemeCategory;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.services.UpdateService.UpdateType;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs as an AsyncTask and also receives the web service callbacks, since each control built in
 * createWebServiceController gets this object as its listener. A chain sends its next request only
 * from the reply to the previous one, so the mLoading index fields still point at the parent whose
 * children were asked for when the reply arrives.
 */
public class DownloadDataTask extends AsyncTask<Void, String, Void> implements WebServiceCommunicatorListener {
	/**
	 * The external videos folder, created on construction if absent; the files themselves go into
	 * a subfolder named after funsportId.
	 */
	private File mDownloadFolder;
	private Context mContext;
	/**
	 * Numeric form of the articleid config, read in the constructor; 0 when the value is missing
	 * or not a number. Used for the video subfolder, the gallery image URLs and the coupon lookup
	 * in loadCoupon.
	 */
	private long funsportId;
	private final String TAG = "Download All";
	private DowloadDataListener mListener;
	/**
	 * Videos with no present local file, collected by loadVideoThumbnails and downloaded at the
	 * end of doInBackground.
	 */
	private List<Video> mDownloadingVideos = new ArrayList<Video>();
	/**
	 * Counted down by performDownloadImage when the removal of a cached URL leaves the pending
	 * image set empty.
	 */
	private CountDownLatch mImagesLatch;
	/**
	 * Opened by checkToFinishUpdateAll; doInBackground waits on it before building image URLs, so
	 * those reads see the rows the replies just stored.
	 */
	private CountDownLatch mUpdateAllLatch;
	/**
	 * One pool handed to every web service control through setExecutor.
	 */
	private Executor mExecutor;
	
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * With 4 cores this gives 5 core threads and at most 9. A ThreadPoolExecutor adds threads past
	 * its core count only when its queue is full, so the extra threads appear only after 1000
	 * tasks are waiting; once both queue and pool are full, further submissions are rejected.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int MAXSIZE_OF_QUEUE = 1000;
	/**
	 * Callback for the task's owner; onFinish is called from onPostExecute, on the main thread,
	 * after doInBackground returns.
	 */
	public interface DowloadDataListener {
		public void onFinish();
		public void onError(String string);
	}

	/**
	 * Setup order matters: createTableAdapter must run before reloadIsShowParam and
	 * reloadSomeParam, which read through mTAConfigs, and reloadSomeParam must run before
	 * createWebServiceController, which hands the store IDs to the store controls. No request is
	 * sent here; the network work starts in doInBackground.
	 */
	public DownloadDataTask(Context mContext, DowloadDataListener listener) {
		super();
		this.mContext = mContext;
		this.mImagesLatch = new CountDownLatch(1);
		this.mUpdateAllLatch = new CountDownLatch(1);
		mDownloadFolder = mContext.getExternalFilesDir("videos");
		if (!mDownloadFolder.exists()) {
			mDownloadFolder.mkdirs();
		}
		
		mListener = listener;
		
		// A missing articleid makes parseLong throw, and any exception here leaves funsportId at 0
		// instead of failing construction.
		try {
			ConfigsTableAdapter taConfig = new ConfigsTableAdapter(mContext);
			funsportId = Long.parseLong(taConfig.getConfig("articleid"));
		}
		catch (Exception e) {
			funsportId = 0;
		}
		
		// idle threads, core ones too, are kept alive for 30 minutes
		mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1800L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(MAXSIZE_OF_QUEUE));
		((ThreadPoolExecutor) mExecutor).allowCoreThreadTimeOut(true);
		
		createTableAdapter();
		reloadIsShowParam();
		reloadSomeParam();
		createWebServiceController();
		
	}
	
	/**
	 * Streams the response body of urlString into filename, replacing any existing file. Errors
	 * reach the caller as IOException; the finally block closes whichever streams were opened, so
	 * when the connection fails before the input stream exists, no output file is created either.
	 */
	@SuppressLint("HandlerLeak")
	public void saveUrl(final String filename,final String urlString) throws MalformedURLException, IOException {
	    BufferedInputStream in = null;
	    FileOutputStream fout = null;
	    try {
	    	
	    	HttpURLConnection url = (HttpURLConnection) (new URL(urlString)).openConnection();
	        in = new BufferedInputStream(
	        		url.getInputStream());
	        Log.d("Download", "Downloading video:" + urlString);
	        Log.d("Download", "Downloading video:" + url.getContentLength());
	        fout = new FileOutputStream(filename);

	        final byte data[] = new byte[1024];
	        int count;
	        // read returns how many bytes it actually filled, which can be fewer than 1024, so
	        // only count bytes are written; -1 marks the end of the stream.
	        while ((count = in.read(data, 0, 1024)) != -1) {
	            fout.write(data, 0, count);
	        }
	    } finally {
	        if (in != null) {
	            in.close();
	        }
	        if (fout != null) {
	            fout.close();
	        }
	    }
	}
	
	/**
	 * Missing store IDs default to 0, but a non-numeric value makes parseInt throw out of the
	 * constructor. mFunSpotId stays null when articleid is absent, which downloadAll checks before
	 * news and coupons, while mArticleID falls back to "0".
	 */
	private void reloadSomeParam() {
		mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
		mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
		mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
		mFunSpotId = mTAConfigs.getConfig("articleid");
		mArticleID = mTAConfigs.getConfig("articleid", "0");
	}

	/**
	 * Adapters for the local tables, built once in createTableAdapter and shared by downloadAll,
	 * the reply handlers and the chain walkers; the image load methods further down build their
	 * own instances instead.
	 */
	private ConfigsTableAdapter mTAConfigs;
	private StoreCategoriesTableAdapter mTACategories;
	private StoreSubCategoriesTableAdapter mTASubCategories;
	private StoreItemsTableAdapter mTAItems;
	private NewsTableAdapter mTANewsHome;
	private EventsNewsTableAdapter mTASliderHome;
	private EventsHomeTableAdapter mTAEventsHome;
	private EventCategoryTableAdapter mTAEventCategories;
	private GalleryCategoriesTableAdapter mTAGalleryCategories;
	private MyContactsTableAdapter mTAMyContacts;
	private PicturesTableAdapter mTAPictures;
	private VideosTableAdapter mTAMyVideos;
	private PlacesTableAdapter mTAMyPlaces;
	private CouponsTableAdapter mTACoupons;
	private ThemeCategoriesTableAdapter mTAThemeCategories;
	private ThemesTableAdapter mTAThemes;
	private StoreCountriesTableAdapter mTAStoreCountries;
	private NotifyThemesTableAdapter mTANotify;
	private AdsThemeTableAdapter mTAAdsTheme;
	private AdsSubThemesTableAdapter mTAAdsSubTheme;
	private AdsTableAdapter mTAAds;
	private AdsImageTableAdapter mTAImageAds;
	private LanguagesTableAdapter mTALanguage;
	private EventsTableAdapter mTAEvents;
	private PlaceEventsTableAdapter mTAPlaceEvent;
	private AlertsTableAdapter mTAAlert;
	private SessionManager 	mSessionManager;
	
	private void createTableAdapter() {
		mSessionManager = new SessionManager(mContext);
		mTAConfigs = new ConfigsTableAdapter(mContext);
		mTACategories = new StoreCategoriesTableAdapter(mContext);
		mTASubCategories = new StoreSubCategoriesTableAdapter(mContext);
		mTAItems = new StoreItemsTableAdapter(mContext);
		mTANewsHome = new NewsTableAdapter(mContext);
		mTASliderHome = new EventsNewsTableAdapter(mContext);
		mTAEventsHome = new EventsHomeTableAdapter(mContext);
		mTAEventCategories = new EventCategoryTableAdapter(mContext);
		mTAGalleryCategories = new GalleryCategoriesTableAdapter(mContext);
		mTAMyContacts = new MyContactsTableAdapter(mContext);
		mTAPictures = new PicturesTableAdapter(mContext);
		mTAMyVideos = new VideosTableAdapter(mContext);
		mTAMyPlaces = new PlacesTableAdapter(mContext);
		mTACoupons = new CouponsTableAdapter(mContext);
		mTAThemeCategories = new ThemeCategoriesTableAdapter(mContext);
		mTAThemes = new ThemesTableAdapter(mContext);
		mTAStoreCountries = new StoreCountriesTableAdapter(mContext);
		mTANotify = new NotifyThemesTableAdapter(mContext);
		mTAAdsSubTheme = new AdsSubThemesTableAdapter(mContext);
		mTAAdsTheme = new AdsThemeTableAdapter(mContext);
		mTAAds = new AdsTableAdapter(mContext);
		mTAAlert = new AlertsTableAdapter(mContext);
		mTALanguage = new LanguagesTableAdapter(mContext);
		mTAEvents = new EventsTableAdapter(mContext);
		mTAPlaceEvent = new PlaceEventsTableAdapter(mContext);
		mTAImageAds = new AdsImageTableAdapter(mContext);
	}
	
	/**
	 * Each control is built with this task as listener and shares mExecutor. Stores 1 to 3 get
	 * their IDs here, and the reply and error handlers read that ID back to tell which store a
	 * reply belongs to; mCartWSControl has no store ID and is used only for the country request.
	 */
	private void createWebServiceController() {
		mWSStore1 = new StoreWSControl(mContext, this);
		mWSStore1.setStoreId(mStore1ID);
		mWSStore1.setExecutor(mExecutor);
		
		mCartWSControl = new StoreWSControl(mContext, this);
		mCartWSControl.setExecutor(mExecutor);
		
		mWSStore2 = new StoreWSControl(mContext, this);
		mWSStore2.setStoreId(mStore2ID);
		mWSStore2.setExecutor(mExecutor);
		
		mWSStore3 = new StoreWSControl(mContext, this);
		mWSStore3.setStoreId(mStore3ID);
		mWSStore3.setExecutor(mExecutor);
		
		mWSConfigs = new ConfigsWSControl(mContext, this);
		mWSConfigs.setExecutor(mExecutor);
		
		mWSTranslations = new TranslationsWSControl(mContext, this);
		mWSTranslations.setExecutor(mExecutor);
		
		mWSGetNews = new GetNewsWSControl(mContext, this);
		mWSGetNews.setExecutor(mExecutor);
		
		mWSGetNewsHome = new GetNewsWSControl(mContext, this);
		mWSGetNewsHome.setExecutor(mExecutor);
		
		mWSGetEventsNewsHome = new HomeEventNewsWSControl(mContext, this);
		mWSGetEventsNewsHome.setExecutor(mExecutor);
		
		mWSGetEventsHome = new GetEventsHomeWSControl(mContext, this);
		mWSGetEventsHome.setExecutor(mExecutor);
		
		mWSGetEventCategories = new GetEventCategoriesWSControl(mContext, this);
		mWSGetEventCategories.setExecutor(mExecutor);
		
		mWSGetContacts = new MyContactsWSControl(mContext, this);
		mWSGetContacts.setExecutor(mExecutor);
		
		mWSGetPictures = new PicturesWSControl(mContext, this);
		mWSGetPictures.setExecutor(mExecutor);
		
		mWSGetVideos = new GetVideosWSControl(mContext, this);
		mWSGetVideos.setExecutor(mExecutor);
		
		mWSGetPlaces = new GetPlaceWSControl(mContext, this);
		mWSGetPlaces.setExecutor(mExecutor);
		
		mWSGetCoupons = new GetCouponsWSControl(mContext, this);
		mWSGetCoupons.setExecutor(mExecutor);
		
		mWSGetThemeCates = new GetThemeCategoriesWSControl(mContext, this);
		mWSGetThemeCates.setExecutor(mExecutor);
		
		mWSGetThemes = new GetThemesWSControl(mContext, this);
		mWSGetThemes.setExecutor(mExecutor);
		
		mWSGetNotify = new NotifyWSControl(mContext, this);
		mWSGetNotify.setExecutor(mExecutor);
		
		mWSGetAds = new AnnonceoWSControl(mContext, this);
		mWSGetAds.setExecutor(mExecutor);
		
		mWsGetAlertDevice = new GetAlertDeviceWSControl(mContext, this);
		mWsGetAlertDevice.setExecutor(mExecutor);
		
		mWSGetLanguage = new GetLanguageDeviceWSControl(mContext, this);
		mWSGetLanguage.setExecutor(mExecutor);
		
		mWSGetEvents = new GetEventsLanguageWSControl(mContext, this);
		mWSGetEvents.setExecutor(mExecutor);
		
		mWSGetPlaceEvent = new GetPlaceEventsWSControl(mContext, this);
		mWSGetPlaceEvent.setExecutor(mExecutor);
		
		mWSGetVersion = new GetVersionWSControl(mContext, this);
		mWSGetVersion.setExecutor(mExecutor);
	}

	/**
	 * Runs in three phases: start or walk each enabled section in downloadAll, wait for them, then
	 * download images and videos. The wait is skipped when nothing is pending, in which case the
	 * final check in downloadAll has already opened the latch. An interrupt is only printed, and
	 * the task goes on with whatever was stored.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		Log.d("Download", "Download started");
		downloadAll();

		if (mUpdating.size() > 0) {
			try {
				mUpdateAllLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Runs after the wait so image URLs come from freshly stored rows, and so
		// mDownloadingVideos is filled before the loop below reads it.
		downloadImage();
		
		// Videos go into a subfolder named after funsportId, for example videos/0 when articleid
		// could not be read.
		File dir = new File(mContext.getExternalFilesDir("videos")
				, String.valueOf(funsportId));
		if(!dir.exists()) {
			dir.mkdirs();
		}
		// Only videos with no recorded local path, or whose file is gone, are fetched here.
		for (Video video : mDownloadingVideos) {
			if (TextUtils.isEmpty(video.getLocalPath()) || !new File(video.getLocalPath()).exists()) {
				// The URL joins the video's article ID and file name; the file keeps the same name
				// inside dir.
				String url = "http://fr.content-host.example/upload/videos/" 
						+ video.getArticleID()
						+ "/" + video.getVideo();
				File file = new File(dir, video.getVideo());
				try {
					// Names that resolve outside dir, such as ones with .. segments, are skipped,
					// and that video keeps its empty local path.
					if (!isInsideFolder(dir, file)) {
						Log.e("Download", "Invalid video name: " + video.getVideo());
						continue;
					}
					saveUrl(file.getAbsolutePath(), url);
					// The local path is set in memory and in the table only after a full download,
					// so a failed or skipped video still has no path and is collected again on the
					// next run.
					video.setLocalPath(file.getAbsolutePath());
					mTAMyVideos.updateLocalPath(video.getID(), file.getAbsolutePath());
					Log.d("Download", "Downloaded video:" + video);
				} catch (MalformedURLException e) {
					Log.e("Download", e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("Download", e.getMessage());
					e.printStackTrace();
				}
			}
		}
		Log.d("Download", "Download completed");
		return null;
	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. The separator
	 * appended to the base keeps a sibling with a longer name from matching: for folder
	 * /x/videos/12, both /x/videos/123/a.mp4 and the folder itself (an empty name) fail, since
	 * neither starts with /x/videos/12/.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Gathers image URLs from each table into the pending set in this order, then hands them to
	 * performDownloadImage; loadVideoThumbnails also fills the list of videos to fetch afterwards.
	 */
	private void downloadImage() {
		loadVideoThumbnails();
		loadStoreCategory();
		loadStoreSubCategory();
		loadStore();
		loadGalleryCategory();
		loadGallery();
		loadEventCategory();
		loadEvent();
		loadEventHome();
		loadNews();
		loadCoupon();
		loadPlaceGroup();
		loadPlace();
		loadAnnonceoCategory();
		loadAnnonceoSubCategory();
		loadAnnonceo();
		loadAnnonceoImage();
		performDownloadImage();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ImageLoader.getInstance().pause();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	//================================================================================
	// download image
	//================================================================================
	private Set<String> mDowloadingURLs = new LinkedHashSet<String>();
	private int numberDownloading;
	
	/**
	 * The LinkedHashSet keeps URLs in the order the load methods add them, and a URL already
	 * present is ignored, so an image shared by several rows is queued once per run.
	 */
	private void addImage(String imageUrl) {
		if (!mDowloadingURLs.contains(imageUrl)) {
			mDowloadingURLs.add(imageUrl);
		}
	}
	/**
	 * Iterates over an array copy because entries are removed from the set inside the loop, which
	 * would otherwise throw ConcurrentModificationException. A URL whose disc cache file already
	 * exists leaves the set, and the removal that empties it counts down mImagesLatch; any other
	 * URL is downloaded to the file the cache gives for it, with failures printed and skipped. The
	 * loop stops early once numberDownloading reaches 3.
	 */
	@SuppressLint("NewApi")
	private void performDownloadImage() {
		String[] imageUrls = new String[mDowloadingURLs.size()];
		mDowloadingURLs.toArray(imageUrls);
		for (String imageUrl : imageUrls) {
			if(numberDownloading >= 3) break;
			File file = ImageLoader.getInstance().getDiscCache().get(imageUrl);
			if (file != null && file.exists()) {
				Log.d("Download", "Image exist: "+imageUrl);
				mDowloadingURLs.remove(imageUrl);
				if (mDowloadingURLs.size() == 0 ) {
					mImagesLatch.countDown();
				}
				continue;
			}
			try {
				DownloadImageTask.saveImageFromUrl(file.getAbsolutePath(), imageUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Notifies the listener first, then resumes the ImageLoader paused in onPreExecute.
	 */
	@Override
	protected void onPostExecute(Void result) {
		if (this.mListener != null) {
			this.mListener.onFinish();
		}
		super.onPostExecute(result);
		System.gc();
		ImageLoader.getInstance().resume();
	}
	
    /**
     * Store categories, sub-categories and items share one upload folder keyed by store ID, so the
     * same logo name in one store yields a single queued URL. The URL is built for every row but
     * queued only when the logo name is non-empty.
     */
    private void loadStoreCategory() {
        // load store category
        StoreCategoriesTableAdapter tableAdapter = new StoreCategoriesTableAdapter(mContext);
        List<StoreCategory> items = tableAdapter.getAllStoreCategory();
    	for (StoreCategory item : items) {
            String photo = "http://fr.content-host.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
            if (item.getLogo() != null && item.getLogo().length() > 0)
                addImage(photo);
        }
    }

    /**
     * Same folder and rule as the store categories, for item logos.
     */
    private void loadStore() {
        // load store
        StoreItemsTableAdapter tableAdapter = new StoreItemsTableAdapter(mContext);
        List<StoreItem> items = tableAdapter.getAllStoreItems();
    	for (StoreItem item : items) {
            String photo = "http://fr.content-host.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
            if (item.getLogo() != null && item.getLogo().length() > 0)
                addImage(photo);
        }
    }

    /**
     * Same folder and rule as the store categories, for sub-category logos.
     */
    private void loadStoreSubCategory() {
        // load store sub category
        StoreSubCategoriesTableAdapter tableAdapter = new StoreSubCategoriesTableAdapter(mContext);
        List<StoreSubCategory> items = tableAdapter.getAllStoreSubCategories();
    	for (StoreSubCategory item : items) {
            String photo = "http://fr.content-host.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
            if (item.getLogo() != null && item.getLogo().length() > 0)
                addImage(photo);
        }
    }

    /**
     * Keyed by the category's own ID, in a separate folder from the event images.
     */
    private void loadEventCategory() {
        // load event category
        EventCategoryTableAdapter tableAdapter = new EventCategoryTableAdapter(mContext);
        List<EventCategory> items = tableAdapter.getEventCategories();
    	for (EventCategory item : items) {
            String photo = "http://fr.content-host.example/upload/EventCategory/" + item.getId() + "/" + item.getLogo();
            if (item.getLogo() != null && item.getLogo().length() > 0)
                addImage(photo);
        }
    }

    /**
     * Events and home events share one folder keyed by event ID, so an event present in both
     * tables is queued once.
     */
    private void loadEvent() {
        // load event
        EventsTableAdapter tableAdapter = new EventsTableAdapter(mContext);
        List<Event> items = tableAdapter.getAllEvents();
    	for (Event item : items) {
            String photo = "http://fr.content-host.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();
            if (item.getPhoto() != null && item.getPhoto().length() > 0)
                addImage(photo);
        }
    }

    private void loadEventHome() {
        // load event home
        EventsHomeTableAdapter tableAdapter = new EventsHomeTableAdapter(mContext);
        List<Event> items = tableAdapter.getEvents();
    	for (Event item : items) {
            String photo = "http://fr.content-host.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();
            if (item.getPhoto() != null && item.getPhoto().length() > 0)
                addImage(photo);
        }
    }

    /**
     * Gallery images are keyed by funsportId rather than by their own IDs, and use a different
     * host from the other images.
     */
    private void loadGalleryCategory() {
        // load gallery category
        GalleryCategoriesTableAdapter tableAdapter = new GalleryCategoriesTableAdapter(mContext);
        List<GalleryCategory> items = tableAdapter.getAll();
    	for (GalleryCategory item : items) {
            String photo = "http://content-host.example/upload/location/" + funsportId + "/" + item.getLogo();
            if (item.getLogo() != null && item.getLogo().length() > 0)
                addImage(photo);
        }
    }
    
    /**
     * Picture names go under the same funsportId folder as the gallery category logos; empty names
     * are skipped.
     */
    private void loadGallery() {
        // load gallery
        PicturesTableAdapter tableAdapter = new PicturesTableAdapter(mContext);
        List<Picture> items = tableAdapter.getPictures();
		for (Picture item : items) {
			String photo = "http://content-host.example/upload/location/" + funsportId + "/" + item.getUrl();
			if (item.getUrl() != null && item.getUrl().length() > 0) {
                addImage(photo);
            }
		}
    }

    /**
     * News photos are keyed by the news ID.
     */
    private void loadNews() {
        // load news
        NewsTableAdapter tableAdapter = new NewsTableAdapter(mContext);
        List<News> items = tableAdapter.getAll();
    	for (News item : items) {
            String photo = "http://fr.content-host.example/upload/news/" + item.getID() + "/" + item.getPhoto();
            if (item.getPhoto() != null && item.getPhoto().length() > 0)
                addImage(photo);
        }
    }

    /**
     * Only coupons stored for funsportId are read; downloadAll fetched them under mArticleID, and
     * both come from articleid, so a missing value gives 0 and "0" and still lines up.
     */
    private void loadCoupon() {
        // load coupon
        CouponsTableAdapter tableAdapter = new CouponsTableAdapter(mContext);
        List<Coupon> items = tableAdapter.getCoupons(funsportId);
    	for (Coupon item : items) {
            String photo = "http://fr.content-host.example/upload/coupon/" + item.getID() + "/" + item.getPhoto();
            if (item.getPhoto() != null && item.getPhoto().length() > 0)
                addImage(photo);
        }
    }

    /**
     * Group logos are keyed by the place's category ID, so places of one category share one URL.
     */
    private void loadPlaceGroup() {
        // load place group
        PlacesTableAdapter tableAdapter = new PlacesTableAdapter(mContext);
        List<Place> items = tableAdapter.getGroupPlaces();
        for (Place item : items) {
            String photo = "http://fr.content-host.example/upload/placeactivity/" + item.getPlaceCatelogyID() + "/" + item.getGroupLogo();
            if (item.getGroupLogo() != null && item.getGroupLogo().length() > 0)
                addImage(photo);
        }
    }

    /**
     * Place images are keyed by the place's article ID.
     */
    private void loadPlace() {
        // load place
        PlacesTableAdapter tableAdapter = new PlacesTableAdapter(mContext);
        List<Place> items = tableAdapter.getPlaces();
        for (Place item : items) {
            String photo = "http://fr.content-host.example/upload/location/" + item.getArticleID() + "/" + item.getImage();
            if (item.getImage() != null && item.getImage().length() > 0)
                addImage(photo);
        }
    }
    /**
     * Theme logos use the theme's own ID as folder.
     */
    private void loadAnnonceoCategory() {
        // load annonceo category (theme)
        AdsThemeTableAdapter tableAdapter = new AdsThemeTableAdapter(mContext);
        List<SubTheme> items = tableAdapter.getThemes();
		for (SubTheme item : items) {
			String photo = "http://fr.content-host.example/upload/typeannonce/" + item.getID() + "/" + item.getLogo();
			if (item.getLogo() != null && item.getLogo().length() > 0) {
	            addImage(photo);
	        }
		}
    }
    
    /**
     * Sub-theme logos use their parent theme's ID, in the same folder as the theme logos.
     */
    private void loadAnnonceoSubCategory() {
        // load annonceo sub category (sub theme)
        AdsSubThemesTableAdapter tableAdapter = new AdsSubThemesTableAdapter(mContext);
        List<SubTheme> items = tableAdapter.getAll();
		for (SubTheme item : items) {
			String photo = "http://fr.content-host.example/upload/typeannonce/" + item.getThemeID() + "/" + item.getLogo();
			if (item.getLogo() != null && item.getLogo().length() > 0) {
	            addImage(photo);
	        }
		}
    }
    
    /**
     * Ad main images and extra ad images share one folder keyed by ad ID.
     */
    private void loadAnnonceo() {
        // load annonceo ads
        AdsTableAdapter tableAdapter = new AdsTableAdapter(mContext);
        List<AdsItem> items = tableAdapter.getAll();
		for (AdsItem item : items) {
			String photo = "http://fr.content-host.example/upload/annonce/" + item.getId() + "/" + item.getImage();
			if (item.getImage() != null && item.getImage().length() > 0) {
	            addImage(photo);
	        }
		}
    }
    
    private void loadAnnonceoImage() {
        // load annonceo ad images
        AdsImageTableAdapter tableAdapter = new AdsImageTableAdapter(mContext);
        List<AdsImage> items = tableAdapter.getAll();
		for (AdsImage item : items) {
			String photo = "http://fr.content-host.example/upload/annonce/" + item.getAdsId() + "/" + item.getName();
			if (item.getName() != null && item.getName().length() > 0) {
	            addImage(photo);
	        }
		}
    }

    /**
     * Besides queuing thumbnails, collects each video whose local path is null, empty or points to
     * a missing file; doInBackground downloads those after the image step.
     */
    private void loadVideoThumbnails() {
        VideosTableAdapter tableAdapter = new VideosTableAdapter(mContext);
        List<Video> items = tableAdapter.getVideos();
		for (Video item : items) {
			String photo = "http://fr.content-host.example/upload/videos/" + item.getArticleID() + "/" + item.getThumbnail();
			if (item.getThumbnail() != null && item.getThumbnail().length() > 0) {
                addImage(photo);
            }
			if (item.getLocalPath() == null || item.getLocalPath().length() == 0 || !new File(item.getLocalPath()).exists()) {
				mDownloadingVideos.add(item);
			}
		}
    }
    
    @Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		Log.d(TAG, wsControl.toString() + " - " + flag);
		switch (flag) {
			case GET_CONFIG:
			case GET_TRANSLATION:
				mUpdating.remove(UpdateType.UPDATE_ALL);
				Log.i(TAG, "Fail UpdateAll");
				break;
			case GET_THEME_CATEGORY:
			case GET_THEME:
			case GET_ALL_THEME:
				mUpdating.remove(UpdateType.UPDATE_MYAPPS);
				Log.i(TAG, "Fail Update MyApps");
				break;
			case GET_PLACE:
			case GET_EVENT:
				mUpdating.remove(UpdateType.UPDATE_MYPLACES);
				Log.i(TAG, "Fail Update Place");
				break;
			case GET_COUPON:
				mUpdating.remove(UpdateType.UPDATE_MYCOUPONS);
				Log.i(TAG, "Fail Update Coupon");
				break;
			case GET_STORE_CATEGORY:
			case GET_STORE_SUB_CATEGORY:
			case GET_STORE_ITEM:
				// Store requests are told apart by the ID set on the control; an ID matching none
				// of the three configured stores removes nothing.
				int storeId = ((StoreWSControl)wsControl).getStoreId();
				if (storeId == mStore1ID) {
					mUpdating.remove(UpdateType.UPDATE_STORE1);
					Log.i(TAG, "Fail Update Store1");
				}
				else if (storeId == mStore2ID) {
					mUpdating.remove(UpdateType.UPDATE_STORE2);
					Log.i(TAG, "Fail Update Store2");
				}
				else if (storeId == mStore3ID) {
					mUpdating.remove(UpdateType.UPDATE_STORE3);
					Log.i(TAG, "Fail Update Store3");
				}
				break;
			case GET_PICTURE:
			case GET_GALLERY_CATS:
			case GET_GALLERY_ITEMS:
				mUpdating.remove(UpdateType.UPDATE_PICTURES);
				Log.i(TAG, "Fail Update Picture");
				break;
			case GET_VIDEO:
				mUpdating.remove(UpdateType.UPDATE_MYVIDEOS);
				Log.i(TAG, "Fail Update Videos");
				break;
			case GET_ALERT_SETTINGS:
				mUpdating.remove(UpdateType.UPDATE_ALERT);
				Log.i(TAG, "Fail Update Alert");
				break;
			case GET_LANGUAGE:
				mUpdating.remove(UpdateType.UPDATE_SETTINGS);
				Log.i(TAG, "Fail Update Setting");
				break;
			case GET_EVENT_CATEGORY:
			case GET_EVENT_LANGUAGE:
				mUpdating.remove(UpdateType.UPDATE_EVENT);
				Log.i(TAG, "Fail Update Event");
				break;
			// Only one of the three home requests is sent in downloadAll, depending on
			// PlaceHomeTypeId, so any of these flags closes UPDATE_HOME.
			case GET_EVENT_HOME:
			case GET_NEWS_HOME:
			case GET_EVENT_NEWS_HOME:
				mUpdating.remove(UpdateType.UPDATE_HOME);
				Log.i(TAG, "Fail Update Home");
				break;
			case GET_NEWS:
				mUpdating.remove(UpdateType.UPDATE_NEWS);
				Log.i(TAG, "Fail Update New");
				break;
			case GET_COUNTRY:
				mUpdating.remove(UpdateType.UPDATE_CART);
				Log.i(TAG, "Fail Update Cart");
				break;
			case GET_ADS_THEMS:
			case GET_ADS_SUBTHEMES:
			case GET_ADS_LIST:
			case GET_ADS_IMAGES:
				mUpdating.remove(UpdateType.UPDATE_ANNONCEO);
				Log.i(TAG, "Fail Update Annonceo");
				break;
			case GET_MY_CONTACTS:
				mUpdating.remove(UpdateType.UPDATE_MYCONTACTS);
				break;
			case GET_NOTIFY_THEMES:
				mUpdating.remove(UpdateType.UPDATE_NOTIFY);
				Log.i(TAG, "Fail Update Notify");
				break;
			default:
				break;
		}
		checkToFinishUpdateAll();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		// Parses each reply with the control that sent it, replaces the matching table rows, then
		// either advances that section's chain or removes its code and reruns the finish check.
		// Rows are inserted with their list index or a counter as order, so stored order follows
		// the reply.
		switch (flag) {
			case GET_THEME_CATEGORY:
				mListThemeCate = mWSGetThemeCates.parseThemeCategories(response);
				mTAThemeCategories.clearThemeCategories();
				for (int i = 0; i < mListThemeCate.size(); i++) {
					mTAThemeCategories.addThemeCategory(mListThemeCate.get(i), i);
				}
				// Reset to -1 because loadNextThemeCategory increments before reading, so the walk
				// starts at index 0.
				mLoadingThemeCate = -1;
				loadNextThemeCategory();
				break;
			case GET_THEME:
				// mLoadingThemeCate still points at the category whose themes were requested,
				// since the next request is sent only at the end of this case.
				ThemeCategory curThemeCategory = mListThemeCate.get(mLoadingThemeCate);
				mTAThemes.clearThemes(curThemeCategory.getID());
				if (curThemeCategory != null) {
					ArrayList<Theme> listTheme = mWSGetThemes.parseTheme(response);
					// orderapp rises only after a successful insert, so orders stay gapless: if
					// the second of three themes fails to insert, the other two get orders 0 and
					// 1.
					int orderapp = 0;
					for (Theme item : listTheme) {
						item.setThemeCategoryID(curThemeCategory.getID());
						item.setOrder(orderapp);
						try {
							mTAThemes.addTheme(item);
							orderapp ++;
						} catch (Exception e) {
						}
					}
				}
				loadNextThemeCategory();
				break;
			case GET_ALL_THEME:
				ArrayList<Theme> lstTheme = mWSGetThemes.parseTheme(response);
				int orderAllTheme = 0;
				// Without theme categories, all themes are replaced and stored under category ID
				// 0.
				mTAThemes.clearThemes();
				for (Theme item : lstTheme) {
					item.setThemeCategoryID(0);
					item.setOrder(orderAllTheme);
					try {
						mTAThemes.addTheme(item);
						orderAllTheme++;
					} catch (Exception e) {
					}
				}
				mUpdating.remove(UpdateType.UPDATE_MYAPPS);
				Log.i(TAG, "Finish Update MyApps");
				checkToFinishUpdateAll();
				break;
			// Places are not done yet. UPDATE_MYPLACES stays until the place events request answers
			// with GET_EVENT.
			case GET_PLACE:
				ArrayList<Place> mLst = mWSGetPlaces.parsePlaces(response);
				mTAMyPlaces.clearPlace();
				for (int i = 0; i < mLst.size(); i++) {
					Place item = mLst.get(i);
					mTAMyPlaces.addPlace(item, i);
				}
				mWSGetPlaceEvent.getEvents(Long.parseLong(mArticleID), "fr");
				break;
			case GET_COUPON:
				ArrayList<Coupon> listCoupon = mWSGetCoupons.parseCoupons(response);
				// Coupons are replaced only for this article ID; rows of other articles stay.
				mTACoupons.clearCoupons(Long.parseLong(mArticleID));
				for (int i = 0; i < listCoupon.size(); i++) {
					Coupon item = listCoupon.get(i);
					mTACoupons.addCoupon(item, Long.parseLong(mArticleID), i);
				}
				mUpdating.remove(UpdateType.UPDATE_MYCOUPONS);
				checkToFinishUpdateAll();
				Log.i(TAG, "Finish Update Coupon");
				break;
			case GET_STORE_CATEGORY:
				// The store is told apart only by its ID. If two configured stores share an ID,
				// the first matching branch handles every response for it, and the later store
				// never gets its own chain.
				int storeId = ((StoreWSControl)wsControl).getStoreId();
				mTACategories.clearStoreCategory(storeId);
				if (storeId == mStore1ID) {
					mStoreCategories1 = mWSStore1.parseStoreCategories(response);
					for (StoreCategory category : mStoreCategories1) {
						mTACategories.addStoreCategory(category);
					}
					mLoadingCategory1 = -1;
					loadNextStore1Category();
				}
				else if (storeId == mStore2ID) {
					mLoadingCategory2 = -1;
					mStoreCategories2 = mWSStore2.parseStoreCategories(response);
					for (StoreCategory category : mStoreCategories2) {
						mTACategories.addStoreCategory(category);
					}
					loadNextStore2Category();
				}
				else if (storeId == mStore3ID) {
					mStoreCategories3 = mWSStore3.parseStoreCategories(response);
					for (StoreCategory category : mStoreCategories3) {
						mTACategories.addStoreCategory(category);
					}
					mLoadingCategory3 = -1;
					loadNextStore3Category();
				}
				break;
			case GET_STORE_SUB_CATEGORY:
				int subCategoryStoreId = ((StoreWSControl)wsControl).getStoreId();
				if (subCategoryStoreId == mStore1ID) {
					mStoreSubCategories1 = mWSStore1.parseStoreSubCategories(response);
					// mLoadingCategory1 still names the category whose sub-categories were
					// requested; only that category's sub-categories are cleared before insert.
					mTASubCategories.clearStoreSubCategory(mStore1ID, mStoreCategories1.get(mLoadingCategory1).getID());
					for (StoreSubCategory subCategory : mStoreSubCategories1) {
						mTASubCategories.addStoreSubCategory(subCategory);
					}
					// The new sub-category list is walked from its start, requesting items for
					// each one that has none stored.
					mLoadingSubCategory1 = -1;
					loadNextStore1SubCategory();
				}
				else if (subCategoryStoreId == mStore2ID) {
					mStoreSubCategories2 = mWSStore2.parseStoreSubCategories(response);
					mTASubCategories.clearStoreSubCategory(mStore2ID, mStoreCategories2.get(mLoadingCategory2).getID());
					for (StoreSubCategory subCategory : mStoreSubCategories2) {
						mTASubCategories.addStoreSubCategory(subCategory);
					}
					mLoadingSubCategory2 = -1;
					loadNextStore2SubCategory();
				}
				else if (subCategoryStoreId == mStore3ID) {
					mStoreSubCategories3 = mWSStore3.parseStoreSubCategories(response);
					mTASubCategories.clearStoreSubCategory(mStore3ID, mStoreCategories3.get(mLoadingCategory3).getID());
					for (StoreSubCategory subCategory : mStoreSubCategories3) {
						mTASubCategories.addStoreSubCategory(subCategory);
					}
					mLoadingSubCategory3 = -1;
					loadNextStore3SubCategory();
				}
				break;
			case GET_STORE_ITEM:
				int itemStoreId = ((StoreWSControl) wsControl).getStoreId();
				if (itemStoreId == mStore1ID) {
					// Each parsed item is stamped with the current sub-category and store before
					// insert, the same pair the walker passes to getStoreItems.
					mTAItems.clearStoreItem(itemStoreId, mStoreSubCategories1.get(mLoadingSubCategory1).getID());
					long subCatId = mStoreSubCategories1.get(mLoadingSubCategory1).getID();
					for (StoreItem storeItem : mWSStore1.parseStoreItem(response)) {
						storeItem.setSubCategoryID(subCatId);
						storeItem.setStoreID(mStore1ID);
						mTAItems.addStoreItem(storeItem);
					}
					// Moves to the next sub-category; when they run out, the walker returns to the
					// next category.
					loadNextStore1SubCategory();
				}
				else if (itemStoreId == mStore2ID) {
					mTAItems.clearStoreItem(itemStoreId, mStoreSubCategories2.get(mLoadingSubCategory2).getID());
					long subCatId = mStoreSubCategories2.get(mLoadingSubCategory2).getID();
					for (StoreItem storeItem : mWSStore2.parseStoreItem(response)) {
						storeItem.setSubCategoryID(subCatId);
						storeItem.setStoreID(mStore2ID);
						mTAItems.addStoreItem(storeItem);
					}
					loadNextStore2SubCategory();
				}
				else if (itemStoreId == mStore3ID) {
					mTAItems.clearStoreItem(itemStoreId, mStoreSubCategories3.get(mLoadingSubCategory3).getID());
					long subCatId = mStoreSubCategories3.get(mLoadingSubCategory3).getID();
					for (StoreItem storeItem : mWSStore3.parseStoreItem(response)) {
						storeItem.setSubCategoryID(subCatId);
						storeItem.setStoreID(mStore3ID);
						mTAItems.addStoreItem(storeItem);
					}
					loadNextStore3SubCategory();
				}
				break;
			case GET_PICTURE:
				// Flat gallery without categories: all pictures are replaced at once.
				ArrayList<Picture> lst = mWSGetPictures.parsePictures(response);
				mTAPictures.clearPictures();
				for (Picture item : lst) {
					mTAPictures.addPicture(item);
				}
				mUpdating.remove(UpdateType.UPDATE_PICTURES);
				checkToFinishUpdateAll();
				Log.i(TAG, "Finish Update Picture");
				break;
			case GET_VIDEO:
				ArrayList<Video> mLstVideo = mWSGetVideos.parseVideos(response);
				mTAMyVideos.clearVideos();
				for (int i = 0; i < mLstVideo.size(); i++) {
					mTAMyVideos.addVideo(mLstVideo.get(i), i);
				}
				mUpdating.remove(UpdateType.UPDATE_MYVIDEOS);
				checkToFinishUpdateAll();
				Log.i(TAG, "Finish Update Videos");
				break;
			// This response closes UPDATE_MYPLACES whether it was requested after GET_PLACE or directly
			// from downloadAll when places were already stored.
			case GET_EVENT:
				ArrayList<Event> listEvent = mWSGetEvents.parseEvents(response);
				mTAPlaceEvent.clearEvents();
				for (int i = 0; i < listEvent.size(); i++) {
					mTAPlaceEvent.addEvent(listEvent.get(i), i);
				}
				mUpdating.remove(UpdateType.UPDATE_MYPLACES);
				checkToFinishUpdateAll();
				Log.i(TAG, "Finish Update Place");
				break;
			case GET_ALERT_SETTINGS:
				ArrayList<AlertSetting> settings = GetAlertDeviceWSControl.parseAlertSettings(response);
				// A null parse result leaves the stored alerts untouched, yet the section still
				// counts as done.
				if (settings != null) {
					mTAAlert.clearAlerts();
					for (int i = 0; i < settings.size(); i++) {
						mTAAlert.addAlert(settings.get(i), i);
					}
				}
				mUpdating.remove(UpdateType.UPDATE_ALERT);
				checkToFinishUpdateAll();
				Log.i(TAG, "Finish Update Alert");
				break;
			case GET_LANGUAGE:
				ArrayList<Language> languages = mWSGetLanguage.parseLanguages(response);
				// As with alerts, a null parse result keeps the stored languages and still
				// completes the section.
				if (languages != null) {
					mTALanguage.clearLanguages();
					for (int i = 0; i < languages.size(); i++) {
						Language language = languages.get(i);
						mTALanguage.addLanguage(language, i);
					}
				}
				mUpdating.remove(UpdateType.UPDATE_SETTINGS);
				Log.i(TAG, "Finish Update Setting");
				checkToFinishUpdateAll();
				break;
			case GET_EVENT_CATEGORY:
				mListEventCate = mWSGetEventCategories.parseEventCategories(response);
				mTAEventCategories.clearEventCategories();
				for (int i = 0; i < mListEventCate.size(); i++) {
					mTAEventCategories.addEventCategory(mListEventCate.get(i), i);
				}
				// Starts the event walk from the first category, as in the theme case.
				mLoadingEventCate = -1;
				loadNextEventCategory();
				break;
			case GET_EVENT_LANGUAGE:
				// mLoadingEventCate names the category whose events were requested; the events are
				// cleared and stored under that category's ID.
				EventCategory curEventCategory = mListEventCate.get(mLoadingEventCate);
				List<Event> events = mWSGetEvents.parseEvents(response);
				mTAEvents.clearEvents(curEventCategory.getId());
				for (int i = 0; i < events.size(); i++) {
					mTAEvents.addEvent(events.get(i), curEventCategory.getId(), i);
				}
				loadNextEventCategory();
				break;
			case GET_EVENT_HOME:
				List<Event> mEvents = mWSGetEventsHome.parseEvents(response, true);
				mTAEventsHome.clearEvents();
				for (int i = 0; i < mEvents.size(); i++) {
					mTAEventsHome.addEvent(mEvents.get(i), i);
				}
				mUpdating.remove(UpdateType.UPDATE_HOME);
				Log.i(TAG, "Finish Update Home");
				checkToFinishUpdateAll();
				break;
			case GET_NEWS:
				List<News> mNewsList = mWSGetNews.parseNews(response);
				// Passes false to both clearNews and addNew, where the home reply below passes
				// true.
				mTANewsHome.clearNews(false);
				for (int i = 0; i < mNewsList.size(); i++) {
					mTANewsHome.addNew(mNewsList.get(i), i, false);
				}
				mUpdating.remove(UpdateType.UPDATE_NEWS);
				checkToFinishUpdateAll();
				Log.i(TAG, "Finish Update New");
				break;
			case GET_NEWS_HOME:
				List<News> newList = mWSGetNewsHome.parseNews(response);
				mTANewsHome.clearNews(true);
				for (int i = 0; i < newList.size(); i++) {
					mTANewsHome.addNew(newList.get(i), i, true);
				}
				mUpdating.remove(UpdateType.UPDATE_HOME);
				checkToFinishUpdateAll();
				Log.i(TAG, "Finish Update Home");
				break;
			case GET_COUNTRY:
				// Parsed with mWSStore1 although mCartWSControl sent the request; countries are
				// filed under getStoreId, which rereads the config for each country.
				ArrayList<Country> lstCountry = mWSStore1.parseStoreCountries(response);
				mTAStoreCountries.clearStoreCountries(getStoreId());
				int orderCart = 0;
				for (Country country : lstCountry) {
					mTAStoreCountries.addCountry(country, getStoreId(), orderCart);
					orderCart ++;
				}
				mUpdating.remove(UpdateType.UPDATE_CART);
				Log.i(TAG, "Finish Update Cart");
				checkToFinishUpdateAll();
				break;
			case GET_ADS_THEMS:
				// Starts the ad chain: themes, then sub-themes per theme, ads per sub-theme and
				// images per ad, each level reading the index set by the level above.
				mListThemeAds = AnnonceoWSControl.parseThemes(response);
				mTAAdsTheme.clear();
				int orderThemeAds = 0;
				for (SubTheme t : mListThemeAds) {
					mTAAdsTheme.addTheme(t, orderThemeAds);
					orderThemeAds++;
				}
				mLoadingListThemeAds = -1;
				loadNextThemeAds();
				break;
			case GET_ADS_SUBTHEMES:
				mListSubThemeAds = AnnonceoWSControl.parseSubThemes(response);
				// Sub-themes are cleared and stored under the theme at mLoadingListThemeAds.
				mTAAdsSubTheme.clear(mListThemeAds.get(mLoadingListThemeAds).getID());
				int orderSubThemeAds = 0;
				for (SubTheme t : mListSubThemeAds) {
					mTAAdsSubTheme.addSubTheme(t, mListThemeAds.get(mLoadingListThemeAds).getID(), orderSubThemeAds);
					orderSubThemeAds++;
				}
				mLoadingListSubThemeAds = -1;
				loadNextSubThemeAds();
				break;
			case GET_ADS_LIST:
				mListAds = AnnonceoWSControl.pareAdsList(response);
				// Ads are cleared and stored under the sub-theme at mLoadingListSubThemeAds, then
				// walked for missing images.
				mTAAds.clear(mListSubThemeAds.get(mLoadingListSubThemeAds).getID());
				int orderAds = 0;
				for (AdsItem item : mListAds) {
					mTAAds.add(item, mListSubThemeAds.get(mLoadingListSubThemeAds).getID(), orderAds);
					orderAds++;
				}
				mLoadingListAds = -1;
				loadNextAds();
				break;
			case GET_ADS_IMAGES:
				List<AdsImage> images = AnnonceoWSControl.parseImage(response);
				// mLoadingListAds names the ad whose images were requested; after storing them the
				// walk moves to the next ad.
				AdsItem curAdsItem = mListAds.get(mLoadingListAds);
				mTAImageAds.clear(curAdsItem.getId());
				for (AdsImage image : images) {
					mTAImageAds.add(image, curAdsItem.getId());
				}
				loadNextAds();
				break;
			case GET_GALLERY_CATS:
				mListGalleryCate = mWSGetPictures.parseCategories(response);
				mTAGalleryCategories.clear();
				for (GalleryCategory item : mListGalleryCate) {
					mTAGalleryCategories.add(item);
				}
				// Starts the gallery walk from the first category.
				mLoadingGalleryCate = -1;
				loadNextGalleryItem();
				break;
			case GET_GALLERY_ITEMS:
				ArrayList<Picture> items = mWSGetPictures.parsePicturesGallery(response);
				GalleryCategory category = mListGalleryCate.get(mLoadingGalleryCate);
				mTAPictures.clearPictures(category.getId());
				for (Picture item : items) {
					item.setCatId(category.getId());
					// Each picture is tagged with its category and with mFunSpotId as article ID;
					// parseLong throws when mFunSpotId is null or not a number.
					item.setArticleID(Long.parseLong(mFunSpotId));
					mTAPictures.addPicture(item);
				}
				loadNextGalleryItem();
				break;
			case GET_MY_CONTACTS:
				mTAMyContacts.clear();
				int order = 0;
				for (MyContact item : mWSGetContacts.parseContacts(response)) {
					mTAMyContacts.add(item, order);
					order++;
				}
				Log.i(TAG, "Finish Update Contacts");
				mUpdating.remove(UpdateType.UPDATE_MYCONTACTS);
				checkToFinishUpdateAll();
				break;
			case GET_EVENT_NEWS_HOME:
				List<EventNews> mItems = mWSGetEventsNewsHome.parseEventNews(response);
				mTASliderHome.clear();
				for (int i = 0; i < mItems.size(); i++) {
					mTASliderHome.addEvent(mItems.get(i), i);
				}
				mUpdating.remove(UpdateType.UPDATE_HOME);
				Log.i(TAG, "Finish Update Home");
				checkToFinishUpdateAll();
				break;
			case GET_NOTIFY_THEMES:
				List<NotifyTheme> themes = mWSGetNotify.parseTheme(response);
				mTANotify.clear();
				for (NotifyTheme item : themes) {
					mTANotify.addTheme(item);
				}
				mUpdating.remove(UpdateType.UPDATE_NOTIFY);
				Log.i(TAG, "Finish Update Notify");
				checkToFinishUpdateAll();
				break;
		default:
			break;
		}
	}
	//================================================================================
	// LOAD AFTER UPDATE
	//================================================================================
	private void loadNextStore1Category() {
		// Advances store 1's category walk. Each category's sub-categories come from the table
		// when any are stored, otherwise from one request whose reply resets the sub-category
		// index and continues the walk. With everything cached, the category and sub-category
		// walkers call each other directly: for 2 categories with 1 cached sub-category each, the
		// calls run category 0, sub 0, sub 1 (past end), category 1, sub 0, sub 1, category 2,
		// which ends the walk.
		mLoadingCategory1++;
		if (mLoadingCategory1 < mStoreCategories1.size()) {
			Log.i(TAG, "Updating store1 cat: "+ mLoadingCategory1 + " of " + mStoreCategories1.size());
			// load the sub categories of the current category
			mStoreSubCategories1 = mTASubCategories.getStoreSubCategories(mStore1ID, mStoreCategories1.get(mLoadingCategory1).getID());
			if(mStoreSubCategories1.size() == 0) {
				mWSStore1.getStoreSubCategory(mStore1ID, mStoreCategories1.get(mLoadingCategory1).getID(), mSessionManager.getLanguage("fr"), "fr");
			} else {
				mLoadingSubCategory1 = -1;
				loadNextStore1SubCategory();
			}
		}
		else {
			Log.i(TAG, "Finish update store1");
			if (mUpdating.contains(UpdateType.UPDATE_STORE1)) {
				mUpdating.remove(UpdateType.UPDATE_STORE1);
				checkToFinishUpdateAll();
			}
		}
	}
	private void loadNextStore2Category() {
		// Same walk as store 1, using store 2's lists, indexes and control.
		mLoadingCategory2++;
		if (mLoadingCategory2 < mStoreCategories2.size()) {
			Log.i(TAG, "Update store2 cat: "+ mLoadingCategory2 + " of " + mStoreCategories2.size());
			// load the sub categories of the current category
			mStoreSubCategories2 = mTASubCategories.getStoreSubCategories(mStore2ID, mStoreCategories2.get(mLoadingCategory2).getID());
			if(mStoreSubCategories2.size() == 0) {
				mWSStore2.getStoreSubCategory(mStore2ID, mStoreCategories2.get(mLoadingCategory2).getID(), mSessionManager.getLanguage("fr"), "fr");
			} else {
				mLoadingSubCategory2 = -1;
				loadNextStore2SubCategory();
			}
		}
		else {
			Log.i(TAG, "Finish update store2");
			if (mUpdating.contains(UpdateType.UPDATE_STORE2)) {
				mUpdating.remove(UpdateType.UPDATE_STORE2);
				checkToFinishUpdateAll();
			}
		}
	}
	private void loadNextStore3Category() {
		// Same walk as store 1, using store 3's lists, indexes and control.
		mLoadingCategory3++;
		if (mLoadingCategory3 < mStoreCategories3.size()) {
			Log.i(TAG, "Updating store3 cat: "+ mLoadingCategory3 + " of " + mStoreCategories3.size());
			// load the sub categories of the current category
			mStoreSubCategories3 = mTASubCategories.getStoreSubCategories(mStore3ID, mStoreCategories3.get(mLoadingCategory3).getID());
			if(mStoreSubCategories3.size() == 0) {
				mWSStore3.getStoreSubCategory(mStore3ID, mStoreCategories3.get(mLoadingCategory3).getID(), mSessionManager.getLanguage("fr"), "fr");
			} else {
				mLoadingSubCategory3 = -1;
				loadNextStore3SubCategory();
			}
		}
		else {
			Log.i(TAG, "Finish update store3");
			if (mUpdating.contains(UpdateType.UPDATE_STORE3)) {
				mUpdating.remove(UpdateType.UPDATE_STORE3);
				checkToFinishUpdateAll();
			}
		}
	}
	private void loadNextStore1SubCategory() {
		// Advances store 1's sub-category walk. Items are requested only for a sub-category with
		// none stored, and the reply calls back here; stored ones are skipped by direct recursion.
		// Past the last sub-category the walk returns to the next category.
		mLoadingSubCategory1++;
		if (mLoadingSubCategory1 < mStoreSubCategories1.size()) {
			Log.i(TAG, "Updating store1 subcat: "+ mLoadingSubCategory1 + " of " + mStoreSubCategories1.size());
			ArrayList<StoreItem> mData = mTAItems.getStoreItems(mStore1ID, mStoreSubCategories1.get(mLoadingSubCategory1).getID());
			if (mData.size() == 0) {
				mWSStore1.getStoreItems(mStore1ID, mStoreSubCategories1.get(mLoadingSubCategory1).getID(), mSessionManager.getLanguage("fr"), "fr");
			} else {
				loadNextStore1SubCategory();
			}
		}
		else {
			loadNextStore1Category();
		}
	}
	private void loadNextStore2SubCategory() {
		// Same sub-category walk as store 1, for store 2.
		mLoadingSubCategory2++;
		if (mLoadingSubCategory2 < mStoreSubCategories2.size()) {
			Log.i(TAG, "Updating store2 subcat: "+ mLoadingSubCategory2 + " of " + mStoreSubCategories2.size());
			ArrayList<StoreItem> mData = mTAItems.getStoreItems(mStore2ID, mStoreSubCategories2.get(mLoadingSubCategory2).getID());
			if (mData.size() == 0) {
				mWSStore2.getStoreItems(mStore2ID, mStoreSubCategories2.get(mLoadingSubCategory2).getID(), mSessionManager.getLanguage("fr"), "fr");
			} else {
				loadNextStore2SubCategory();
			}
		}
		else {
			loadNextStore2Category();
		}
	}
	private void loadNextStore3SubCategory() {
		// Same sub-category walk as store 1, for store 3.
		mLoadingSubCategory3++;
		if (mLoadingSubCategory3 < mStoreSubCategories3.size()) {
			Log.i(TAG, "Updating store3 subcat: "+ mLoadingSubCategory3 + " of " + mStoreSubCategories3.size());
			ArrayList<StoreItem> mData = mTAItems.getStoreItems(mStore3ID, mStoreSubCategories3.get(mLoadingSubCategory3).getID());
			if (mData.size() == 0) {
				mWSStore3.getStoreItems(mStore3ID, mStoreSubCategories3.get(mLoadingSubCategory3).getID(), mSessionManager.getLanguage("fr"), "fr");
			} else {
				loadNextStore3SubCategory();
			}
		}
		else {
			loadNextStore3Category();
		}
	}
	/**
	 * Picks the cart's store: the first of stores 1 to 3 whose MagasinTypeId config is 10 or 11.
	 * With MagasinTypeId1 = 3 and MagasinTypeId2 = 11 it returns StoreId2; when none match it
	 * returns 0. A missing type defaults to 1 and never matches, while a non-numeric one makes
	 * parseInt throw.
	 */
	private long getStoreId(){
		long storeId;
		int magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId1", "1"));
		if(magasin == 10 || magasin == 11){
			storeId = Long.parseLong(mTAConfigs.getConfig("StoreId1", "0"));
		}
		else {
			magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId2", "1"));
			if(magasin == 10 || magasin == 11){
				storeId = Long.parseLong(mTAConfigs.getConfig("StoreId2", "0"));
			}
			else {
				magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId3", "1"));
				if(magasin == 10 || magasin == 11){
					storeId = Long.parseLong(mTAConfigs.getConfig("StoreId3", "0"));
				}
				else {
					storeId = 0;
				}
			}
		}
		
		return storeId;
	}
	
	private void loadNextEventCategory() {
		// Walks event categories, requesting events only for categories with none stored; each
		// reply calls back here. At the end UPDATE_EVENT is removed without a contains check,
		// which does nothing when it is already gone.
		mLoadingEventCate++;
		if (mLoadingEventCate < mListEventCate.size()) {
			ArrayList<Event> mDatas = mTAEvents.getEvents(mListEventCate.get(mLoadingEventCate).getId());
			if (mDatas.size() == 0) {
				mWSGetEvents.getEvents(Long.parseLong(mArticleID), mListEventCate.get(mLoadingEventCate).getId(), "fr", mSessionManager.getLanguage("fr"));
			} else {
				loadNextEventCategory();
			}
		}
		else {
			Log.i(TAG, "Finish Update Event");
			mUpdating.remove(UpdateType.UPDATE_EVENT);
			checkToFinishUpdateAll();
		}
	}
	
	private void loadNextGalleryItem() {
		// Walks gallery categories the same way, requesting pictures only for empty categories,
		// and closes UPDATE_PICTURES when the list is exhausted.
		mLoadingGalleryCate++;
		if (mLoadingGalleryCate < mListGalleryCate.size()) {
			ArrayList<Picture> mData = mTAPictures.getPictures(mListGalleryCate.get(mLoadingGalleryCate).getId());
			if (mData.size() == 0) {
				mWSGetPictures.getPicturesGallery(mListGalleryCate.get(mLoadingGalleryCate).getId(), "fr");
			} else {
				loadNextGalleryItem();
			}
		} else {
			if (mUpdating.contains(UpdateType.UPDATE_PICTURES)) {
				mUpdating.remove(UpdateType.UPDATE_PICTURES);
				checkToFinishUpdateAll();
				Log.i(TAG, "Finish Update Picture");
			}
		}
	}
	
	private void loadNextThemeCategory() {
		// Requests themes for each category in turn without looking at stored rows; each GET_THEME
		// reply calls back here. Past the last category it only reruns the finish check.
		mLoadingThemeCate ++;
		if (mLoadingThemeCate < mListThemeCate.size()) {
			mWSGetThemes.getThemes("YOUR_APP_KEY", mListThemeCate.get(mLoadingThemeCate).getID(), mSessionManager.getLanguage("fr"));
		}
		else {
			checkToFinishUpdateAll();
		}
	}
	
	private void loadNextThemeAds() {
		// Walks ad themes. Each theme's sub-themes come from the table or from one request, and
		// are then walked from index -1. Past the last theme the Annonceo section ends.
		mLoadingListThemeAds++;
		if (mLoadingListThemeAds < mListThemeAds.size()) {
			mListSubThemeAds = mTAAdsSubTheme.getSubThemes(mListThemeAds.get(mLoadingListThemeAds).getID());
			if (mListSubThemeAds.size() == 0) {
				mWSGetAds.getSubThemeList("YOUR_APP_KEY", mListThemeAds.get(mLoadingListThemeAds).getID(), mSessionManager.getLanguage("fr"), "fr");
			} else {
				mLoadingListSubThemeAds = -1;
				loadNextSubThemeAds();
			}
		} else {
			Log.i(TAG, "Finish Update Announceo");
			mUpdating.remove(UpdateType.UPDATE_ANNONCEO);
			checkToFinishUpdateAll();
		}
	}
	
	private void loadNextSubThemeAds() {
		// Walks sub-themes of the current theme; ads come from the table or one request, then
		// their images are walked. Past the last sub-theme it returns to the theme walk.
		mLoadingListSubThemeAds++;
		if (mLoadingListSubThemeAds < mListSubThemeAds.size()) {
			mListAds = mTAAds.get(mListSubThemeAds.get(mLoadingListSubThemeAds).getID());
			if (mListAds.size() == 0) {
				mWSGetAds.getAdsList("YOUR_APP_KEY", mListSubThemeAds.get(mLoadingListSubThemeAds).getID(), "fr");
			} else {
				mLoadingListAds = -1;
				loadNextAds();
			}
		} else {
			loadNextThemeAds();
		}
	}
	
	private void loadNextAds() {
		// Requests images only for an ad that names a main image and has none stored; other ads
		// are skipped by recursion. Past the last ad it returns to the sub-theme walk.
		mLoadingListAds++;
		if (mLoadingListAds < mListAds.size()) {
			if (!TextUtils.isEmpty(mListAds.get(mLoadingListAds).getImage())
					&& mTAImageAds.get(mListAds.get(mLoadingListAds).getId()).size() == 0) {
				mWSGetAds.getImages(mListAds.get(mLoadingListAds).getId(), "fr");
			} else {
				loadNextAds();
			}
		} else {
			loadNextSubThemeAds();
		}
	}
	
	//========================================================
	// DOWNLOAD ALL
	//========================================================
	private Set<Integer> mUpdating = new LinkedHashSet<Integer>();
	/**
	 * Web service controls built in createWebServiceController; the two GetNewsWSControl instances
	 * keep the news and home news requests on separate controls.
	 */
	private StoreWSControl mWSStore1;
	private StoreWSControl mCartWSControl;
	private StoreWSControl mWSStore2;
	private StoreWSControl mWSStore3;
	private ConfigsWSControl mWSConfigs;
	private TranslationsWSControl mWSTranslations;
	private GetNewsWSControl mWSGetNews;
	private GetNewsWSControl mWSGetNewsHome;
	private HomeEventNewsWSControl mWSGetEventsNewsHome;
	private GetEventsHomeWSControl mWSGetEventsHome;
	private GetEventCategoriesWSControl mWSGetEventCategories;
	private MyContactsWSControl mWSGetContacts;
	private PicturesWSControl mWSGetPictures;
	private GetVideosWSControl mWSGetVideos;
	private GetPlaceWSControl mWSGetPlaces;
	private GetCouponsWSControl mWSGetCoupons;
	private GetThemeCategoriesWSControl mWSGetThemeCates;
	private GetThemesWSControl mWSGetThemes;
	private NotifyWSControl mWSGetNotify;
	private AnnonceoWSControl mWSGetAds;
	private GetAlertDeviceWSControl mWsGetAlertDevice;
	private GetLanguageDeviceWSControl mWSGetLanguage;
	private GetEventsLanguageWSControl mWSGetEvents;
	private GetPlaceEventsWSControl mWSGetPlaceEvent;
	private GetVersionWSControl mWSGetVersion;
	
	/**
	 * Current category and sub-category lists per store. The sub-category list is replaced
	 * whenever a walk reaches a new category, from the table or from a reply.
	 */
	private List<StoreCategory> mStoreCategories1;
	private List<StoreCategory> mStoreCategories2;
	private List<StoreCategory> mStoreCategories3;
	private List<StoreSubCategory> mStoreSubCategories1;
	private List<StoreSubCategory> mStoreSubCategories2;
	private List<StoreSubCategory> mStoreSubCategories3;
	
	/**
	 * Parent lists the reply handlers read through the matching mLoading index.
	 */
	private List<EventCategory> mListEventCate;
	private ArrayList<GalleryCategory> mListGalleryCate; 
	private ArrayList<ThemeCategory> mListThemeCate;
	private List<SubTheme> mListThemeAds;
	private List<SubTheme> mListSubThemeAds;
	private List<AdsItem> mListAds;
	
	/**
	 * Chain positions; -1 means before the first entry, because each walker increments before
	 * reading.
	 */
	private int mLoadingCategory1 = -1;
	private int mLoadingSubCategory1 = -1;
	private int mLoadingCategory2 = -1;
	private int mLoadingSubCategory2 = -1;
	private int mLoadingCategory3 = -1;
	private int mLoadingSubCategory3 = -1;
	private int mLoadingGalleryCate = -1;
	private int mLoadingEventCate = -1;
	private int mLoadingThemeCate = -1;
	private int mLoadingListThemeAds = -1;
	private int mLoadingListSubThemeAds = -1;
	private int mLoadingListAds = -1;
	/**
	 * Store IDs from config, 0 when absent; compared against a control's store ID to route replies
	 * and errors.
	 */
	private int mStore1ID;
	private int mStore2ID;
	private int mStore3ID;
	private String mFunSpotId;
	private String mArticleID;
	/**
	 * True while downloadAll is still adding codes. A cached walk that ends synchronously can
	 * empty mUpdating before later sections are added, and this flag keeps checkToFinishUpdateAll
	 * from opening the latch then.
	 */
	private boolean isLoadData = true;
	
	private boolean isShowStore1;
	private boolean isShowStore2;
	private boolean isShowStore3;
	private boolean isShowEvent;
	private boolean isShowNews;
	private boolean isShowPicture;
	private boolean isShowMyContact;
	private boolean isShowMyVideo;
	private boolean isShowMyPlace;
	private boolean isShowMyCoupon;
	private boolean isShowMyApps;
	private boolean isShowAnnonceo;
	private boolean isShowCart;
	private boolean isShowNotify;
	
	/**
	 * Only the exact string "true" enables a section. A missing value or any other spelling leaves
	 * it off. My apps is always off, so UPDATE_MYAPPS is never added by downloadAll.
	 */
	private void reloadIsShowParam() {
		isShowStore1 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag"));
		isShowStore2 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag2"));
		isShowStore3 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag3"));
		isShowEvent = "true".equals(mTAConfigs.getConfig("PlaceIsShowEvent"));
		isShowNews = "true".equals(mTAConfigs.getConfig("PlaceIsShowNews"));
		isShowPicture = "true".equals(mTAConfigs.getConfig("PlaceIsGallery"));
		isShowMyContact = "true".equals(mTAConfigs.getConfig("PlaceIsMyContact"));
		isShowMyVideo = "true".equals(mTAConfigs.getConfig("PlaceIsShowVideo"));
		isShowMyCoupon = "true".equals(mTAConfigs.getConfig("PlaceIsShowCoupon"));
		isShowMyPlace = "true".equals(mTAConfigs.getConfig("PlaceIsShowPlace"));
		isShowAnnonceo = "true".equals(mTAConfigs.getConfig("PlaceIsShowAnnonce"));
		isShowMyApps = false;
		isShowCart = "true".equals(mTAConfigs.getConfig("PlaceIsMCom"));
		isShowNotify  = "true".equals(mTAConfigs.getConfig("PlaceIsNotify"));
	}
	
	/**
	 * Visits each section in a fixed order. A section whose top-level table is empty gets one
	 * request; one with stored parents starts its walk locally to fetch only missing children; a
	 * fully cached flat section adds nothing. Started sections add their code to mUpdating, a set,
	 * so adding one twice is harmless.
	 */
	private void downloadAll() {
		isLoadData = true;
		
		// STORE 1
		if (isShowStore1) {
			// The code is added before a cached walk starts: such a walk can end inside
			// loadNextStore1Category, whose contains check must find the code to remove it.
			mStoreCategories1 = mTACategories.getStoreCategory(mStore1ID);
			if (mStoreCategories1.size() == 0) {
				mWSStore1.setStoreId(mStore1ID);
				mUpdating.add(UpdateType.UPDATE_STORE1);
				mWSStore1.getStoreCategory(mStore1ID, mSessionManager.getLanguage("fr"), "fr");
			}
			else {
				mUpdating.add(UpdateType.UPDATE_STORE1);
				loadNextStore1Category();
			}
		}
		
		// STORE 2
		if (isShowStore2) {
			mStoreCategories2 = mTACategories.getStoreCategory(mStore2ID);
			if (mStoreCategories2.size() == 0) {
				mWSStore2.setStoreId(mStore2ID);
				mUpdating.add(UpdateType.UPDATE_STORE2);
				mWSStore2.getStoreCategory(mStore2ID, mSessionManager.getLanguage("fr"), "fr");
			}
			else {
				mUpdating.add(UpdateType.UPDATE_STORE2);
				loadNextStore2Category();
			}
		}

		// STORE 3
		if (isShowStore3) {
			mStoreCategories3 = mTACategories.getStoreCategory(mStore3ID);
			if (mStoreCategories3.size() == 0) {
				mWSStore3.setStoreId(mStore3ID);
				mUpdating.add(UpdateType.UPDATE_STORE3);
				mWSStore3.getStoreCategory(mStore3ID, mSessionManager.getLanguage("fr"), "fr");
			}
			else {
				mUpdating.add(UpdateType.UPDATE_STORE3);
				loadNextStore3Category();
			}
		}

		// NW and N2 use home news, SL and S2 the slider, EV and E2 home events; each branch runs
		// only when its own table is empty, and values matching none send nothing.
		String homeType = mTAConfigs.getConfig("PlaceHomeTypeId");
		// HOME PAGE
		if ("SP".equals(homeType)) {
			// nothing to download for this home type
		} else if (("NW".equals(homeType)
				|| "N2".equals(homeType))
				&& mTANewsHome.getAll().size() == 0) {
			mUpdating.add(UpdateType.UPDATE_HOME);
			mWSGetNewsHome.getNewsHome(mArticleID, mSessionManager.getLanguage("fr"), 40);
		} else if (("SL".equals(homeType)
				|| "S2".equals(homeType))
				&& mTASliderHome.getAll().size() == 0) {
			mWSGetEventsNewsHome.getEventNews(mArticleID, mSessionManager.getLanguage("fr"), "fr");
			mUpdating.add(UpdateType.UPDATE_HOME);
		} else if (("EV".equals(homeType)
				|| "E2".equals(homeType))
				&& mTAEventsHome.getEvents().size() == 0) {
			mWSGetEventsHome.getEvents(Long.parseLong(mArticleID), mSessionManager.getLanguage("fr"), 40);
			mUpdating.add(UpdateType.UPDATE_HOME);
		}
		
		// EVENT
		if (isShowEvent) {
			// Event categories in the table start the walk locally; otherwise the category reply
			// starts it.
			mListEventCate = mTAEventCategories.getEventCategories();
			if (mListEventCate.size() == 0) {
				mWSGetEventCategories.getEventCategories(Long.parseLong(mArticleID), "fr", mSessionManager.getLanguage("fr"));
				mUpdating.add(UpdateType.UPDATE_EVENT);
			} else {
				mUpdating.add(UpdateType.UPDATE_EVENT);
				loadNextEventCategory();
			}
		}
		
		// NEWS
		if (isShowNews) {
			// News needs mFunSpotId, so the section is skipped when articleid is absent from the
			// config.
			if (mFunSpotId != null) {
				if (mTANewsHome.getAll().size() == 0) {
					mUpdating.add(UpdateType.UPDATE_NEWS);
					mWSGetNews.getNews(mFunSpotId, "fr", mSessionManager.getLanguage("fr"));
				}
			}
		}
		
		// PICTURE
		if (isShowPicture) {
			// PlaceIsGalleryTheme chooses between the category gallery, walked per category, and
			// the flat picture list fetched in one request.
			boolean isTheme = "true".equals(mTAConfigs.getConfig("PlaceIsGalleryTheme"));
			if (isTheme) {
				mListGalleryCate = mTAGalleryCategories.getAll();
				if (mListGalleryCate.size() == 0) {
					mUpdating.add(UpdateType.UPDATE_PICTURES);
					mWSGetPictures.getCategories(mFunSpotId, "fr");
				}
				else {
					mUpdating.add(UpdateType.UPDATE_PICTURES);
					loadNextGalleryItem();
				}
			} else {
				if (mTAPictures.getPictures().size() == 0) {
					mUpdating.add(UpdateType.UPDATE_PICTURES);
					mWSGetPictures.getPictures(mArticleID, "fr");
				}
			}
		}
		
		// MY CONTACT
		if (isShowMyContact) {
			if (mTAMyContacts.getAll().size() == 0) {
				mUpdating.add(UpdateType.UPDATE_MYCONTACTS);
				mWSGetContacts.getContacts(mFunSpotId, mSessionManager.getAppCode(), "fr");
			}
		}
		
		// MY VIDEO
		if (isShowMyVideo) {
			if (mTAMyVideos.getVideos().size() == 0) {
				mUpdating.add(UpdateType.UPDATE_MYVIDEOS);
				mWSGetVideos.getVideos(mFunSpotId, "fr");
			}
		}
		
		// MY PLACE
		if (isShowMyPlace) {
			if (mTAMyPlaces.getPlaces().size() == 0) {
				mUpdating.add(UpdateType.UPDATE_MYPLACES);
				mWSGetPlaces.getPlace(mSessionManager.getAppCode(), mSessionManager.getLanguage("fr"), "fr");
			} else {
				if (mTAPlaceEvent.getEvents().size() == 0) {
					mUpdating.add(UpdateType.UPDATE_MYPLACES);
					mWSGetPlaceEvent.getEvents(Long.parseLong(mArticleID), "fr");					
				}
			}
		}
		
		// MY COUPON
		if (isShowMyCoupon) {
			if (mFunSpotId != null) {
				// Checks mFunSpotId but queries and requests by mArticleID; both come from the
				// articleid config.
				if (mTACoupons.getCoupons(Long.parseLong(mArticleID)).size() == 0) {
					mUpdating.add(UpdateType.UPDATE_MYCOUPONS);
					mWSGetCoupons.getCoupons(Long.parseLong(mArticleID), "fr");
				}
			}
		}
		
		// ANNONCEO
		mListThemeAds = mTAAdsTheme.getThemes();
		// mListThemeAds is read even when the section is off; with stored themes the walk starts
		// locally from the first theme.
		if (isShowAnnonceo) {
			if (mListThemeAds.size() == 0) {
				mUpdating.add(UpdateType.UPDATE_ANNONCEO);
				mWSGetAds.getThemeList("YOUR_APP_KEY", mSessionManager.getLanguage("fr"), "fr");
			} else {
				mLoadingListAds = -1;
				mUpdating.add(UpdateType.UPDATE_ANNONCEO);
				loadNextThemeAds();
			}
		}
		
		// MY APPS
		if (isShowMyApps) {
			boolean isTheme = "true".equals(mTAConfigs.getConfig("PlaceAppIsChooseTheme"));
			if (isTheme) {
				ArrayList<ThemeCategory> lstTCAT = mTAThemeCategories.getThemeCategories();
				if (lstTCAT.size() == 0) {
					mUpdating.add(UpdateType.UPDATE_MYAPPS);
					mWSGetThemeCates.getThemeCategories("YOUR_APP_KEY", mSessionManager.getLanguage("fr"), "fr");
				}
			} else {
				if (mTAThemes.getThemes().size() == 0) {
					mUpdating.add(UpdateType.UPDATE_MYAPPS);
					mWSGetThemes.getThemes(mSessionManager.getAppCode(), "YOUR_APP_KEY", "fr");
				}
			}
		}
		
		// MY CART
		if (isShowCart) {
			// Countries are keyed by getStoreId; with no store of type 10 or 11 that key is 0.
			if (mTAStoreCountries.getStoreCountries(getStoreId()).size() == 0) {
				mUpdating.add(UpdateType.UPDATE_CART);
				mCartWSControl.getCountries("YOUR_APP_KEY", getStoreId(), mSessionManager.getLanguage("fr"), "fr");
			}
		}
		
		// NOTIFY
		if (isShowNotify) {
			if (mTANotify.getAll().size() == 0) {
				mUpdating.add(UpdateType.UPDATE_NOTIFY);
				mWSGetNotify.getThemeList(mArticleID, mSessionManager.getLanguage("fr"), "fr");
			}
		}
		
		// Languages and alert settings do not depend on any show flag; alerts also need a
		// non-empty device ID.
		if(mTALanguage.getLanguages().size() == 0) {
			mUpdating.add(UpdateType.UPDATE_SETTINGS);
			mWSGetLanguage.getLanguage(mSessionManager.getAppCode(), "fr");
		}
		
		String mDeviceId = mSessionManager.getDeviceID();
		if (mDeviceId != null && mDeviceId.length() > 0) {
			if (mTAAlert.getAlerts().size() == 0) {
				mUpdating.add(UpdateType.UPDATE_ALERT);
				mWsGetAlertDevice.getAlertDevice(mSessionManager.getAppCode(), mDeviceId, "fr", mSessionManager.getLanguage("fr"));
			}
		}
		
		// Clearing the flag and checking once more opens the latch when nothing was started or
		// every started section already finished during this method.
		isLoadData = false;
		checkToFinishUpdateAll();
	}
	/**
	 * Called after each code removal and at the end of downloadAll. The latch starts at 1, so the
	 * first countDown releases doInBackground and later calls change nothing.
	 */
	private void checkToFinishUpdateAll() {
		if ((mUpdating.size() == 0) && !isLoadData) {
			mUpdateAllLatch.countDown();
			Log.i(TAG, "Finish Update All");
		}
	}
}
