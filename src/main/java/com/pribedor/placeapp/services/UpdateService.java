/*
 * Keeps the app's local database tables in step with remote web services, as a started Android
 * service driven by update broadcasts. Each request arrives at the receiver as an integer type and
 * fires a controller request, and the controller calls back onConnectionDone or onConnectionError
 * on this listener. Each response is parsed and written to its table in an AsyncTask on a shared
 * thread pool. Its onPostExecute then either sends the next request of a multi-level walk (store
 * categories, subcategories and items; ad themes, subthemes, ads and images; theme, event and
 * gallery categories) or closes the section. Two trackers share the progress: mUpdating holds
 * versioned sections and blocks duplicate starts, and mUpdateAll holds unversioned sections whose
 * completion gates the update-all finish broadcast. A configs-driven refresh runs configs, then
 * translations, then updateMain's section broadcasts.
 */
package com.pribedor.placeapp.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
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
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.VideosTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ConfigsWSControl;
import com.pribedor.placeapp.controls.ws.GetAlertDeviceWSControl;
import com.pribedor.placeapp.controls.ws.GetCouponsWSControl;
import com.pribedor.placeapp.controls.ws.GetEventCategoriesWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsHomeWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsLanguageWSControl;
import com.pribedor.placeapp.controls.ws.GetLanguageDeviceWSControl;
import com.pribedor.placeapp.controls.ws.GetNewsWSControl;
import com.pribedor.placeapp.controls.ws.GetPlaceEventsWSControl;
import com.pribedor.placeapp.controls.ws.GetPlaceWSControl;
import com.pribedor.placeapp.controls.ws.GetThemeCategoriesWSControl;
import com.pribedor.placeapp.controls.ws.GetThemesWSControl;
import com.pribedor.placeapp.controls.ws.GetVersionWSControl;
import com.pribedor.placeapp.controls.ws.GetVideosWSControl;
import com.pribedor.placeapp.controls.ws.HomeEventNewsWSControl;
import com.pribedor.placeapp.controls.ws.MyContactsWSControl;
import com.pribedor.placeapp.controls.ws.NotifyWSControl;
import com.pribedor.placeapp.controls.ws.PicturesWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.controls.ws.TranslationsWSControl;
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
import com.pribedor.placeapp.objects.IPair;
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
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpdateService extends Service implements WebServiceCommunicatorListener {
	public static final String TAG = "UPDATE_SERVICE";
	/**
	 * Pool sizes follow the device's core count; on 8 cores the pool keeps 9 core threads and may
	 * grow to 17.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 +  1;
    private static final int MAXSIZE_OF_QUEUE = 1000;
    
	/**
	 * Broadcast when an update-all run ends; the failure path adds is_success=false, while the
	 * success path sends the action with no extra.
	 */
	public static final String ACTION_UPDATE_ALL_COMPLETED = "com.sollatra.etam.sevices.UpdateService.UpdateAllCompleted";
	/**
	 * Broadcast once configs and translations are stored, just before updateMain starts the
	 * section updates.
	 */
	public static final String ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE = "com.sollatra.etam.sevices.UpdateConfigsTranslationComplete";
	/**
	 * Action the receiver listens for; this service also broadcasts it to itself to start each
	 * section, naming the section in the int extra type.
	 */
	public static final String ACTION_UPDATE = "com.sollatra.etam.sevices.UpdateService";
	
	// Key sent to the remote services (ads, themes, cart countries)
	private static final String ANNONCEO_KEY = "YOUR_ANNONCEO_KEY";
	
	/**
	 * Starts true and is cleared only by updateMain and updateAll; a gated-section error sets it
	 * again. While it is true, every checkToFinishUpdateAll call takes the failure branch.
	 */
	private boolean isFail = true;
	private SessionManager mSessionManager;
	/**
	 * Each table adapter is built once in onCreate with this service as context, and is written
	 * from the background half of the response tasks.
	 */
	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTAtranslations;
	private StoreCategoriesTableAdapter mTACategories;
	private StoreSubCategoriesTableAdapter mTASubCategories;
	private StoreItemsTableAdapter mTAItems;
	/**
	 * Serves both GET_NEWS and GET_NEWS_HOME; the boolean passed to its clear and add calls keeps
	 * the two result sets apart.
	 */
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
	private AdsSubThemesTableAdapter mTAAdsSubTheme;
	private AdsThemeTableAdapter mTAAdsTheme;
	private AdsTableAdapter mTAAds;
	private AlertsTableAdapter mTAAlert;
	private LanguagesTableAdapter mTALanguage;
	private EventsTableAdapter mTAEvents;
	private PlaceEventsTableAdapter mTAPlaceEvent;
	private AdsImageTableAdapter mTAImageAds;
	
	
	/**
	 * Store ids from the StoreId1..3 configs, 0 when absent. Responses and failures are routed by
	 * comparing a controller's store id with these in the order 1, 2, 3, so if two ids are equal
	 * the lower-numbered store's branch takes the response.
	 */
	private int mStore1ID;
	private int mStore2ID;
	private int mStore3ID;
	/**
	 * Both read the articleid config: mFunSpotId is null when it is missing, while mArticleID is
	 * then the string 0. Several requests parse mArticleID with Long.parseLong, which throws on a
	 * value that is not a whole number.
	 */
	private String mFunSpotId;
	private String mArticleID;
	
	HashMap<String, Integer> mAllVersion;
	
	/**
	 * Section switches from the configs table. The receiver does not start a switched-off section,
	 * and updateMain and updateAll skip broadcasting some sections when their switch is off.
	 */
	private boolean isShowStore1;
	private boolean isShowStore2;
	private boolean isShowStore3;
	private boolean isShowNews;
	private boolean isShowEvent;
	private boolean isShowMyContact;
	private boolean isShowPicture;
	private boolean isShowMyVideo;
	private boolean isShowMyPlace;
	private boolean isShowMyCoupon;
	private boolean isShowMyApps;
	private boolean isShowCart;
	private boolean isShowAnnonceo;
	private boolean isShowNotify;
	
	/**
	 * Versioned sections in progress, keyed by UpdateType, plus UPDATE_ALL for the run itself.
	 * Presence blocks a second start of the same section, and the UpdateBean's version is saved to
	 * the session when the section finishes. Entries are removed on completion or error, and
	 * cancelAll and updateAll clear the whole map.
	 */
	private Map<Integer, UpdateBean> mUpdating = new LinkedHashMap<Integer, UpdateService.UpdateBean>();
	/**
	 * Unversioned sections (home, my apps, cart, notify, settings) still running. Each is added
	 * when its request is sent and removed on its completion or error, and the update-all run can
	 * succeed only once the set is empty.
	 */
	private Set<Integer> mUpdateAll = new LinkedHashSet<Integer>();
	/**
	 * Taken from the is_update_all extra of every received intent and overwritten each time, so it
	 * holds the latest intent's flag. Versioned completions call checkToFinishUpdateAll only while
	 * it is true.
	 */
	private boolean isUpdateAll = false;

	/**
	 * Shared by every controller and by the response tasks, so network calls and parse-and-store
	 * work draw threads from the same pool.
	 */
	private Executor mExecutor;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The pool keeps CORE_POOL_SIZE threads and queues further tasks; extra threads up to
		// MAXIMUM_POOL_SIZE are only added once the 1000-slot queue is full, and submissions
		// beyond that are rejected. With 4 CPUs that is 5 core threads and at most 9. Idle
		// threads, core ones too, are dropped after 30 minutes, so the pool of a destroyed
		// service keeps none.
		mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30*60, 
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(MAXSIZE_OF_QUEUE));
		((ThreadPoolExecutor) mExecutor).allowCoreThreadTimeOut(true);
		// From API 33 a runtime receiver must say whether it is exported; RECEIVER_NOT_EXPORTED
		// lets only this app's own broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, new IntentFilter(ACTION_UPDATE), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter(ACTION_UPDATE));
		}
		
		// Order matters: the adapters come first because the next two calls read mTAConfigs, and
		// the params come before the controllers because createWebServiceController copies the
		// store ids into the store controllers.
		createTableAdapter();
		reloadIsShowParam();
		reloadSomeParam();
		createWebServiceController();
	}

	private void reloadSomeParam() {
		// A missing id falls back to 0; a stored value that is not a whole number makes
		// Integer.parseInt throw, which aborts onCreate or the receiver call that rereads it.
		mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
		mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
		mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
		mFunSpotId = mTAConfigs.getConfig("articleid");
		mArticleID = mTAConfigs.getConfig("articleid", "0");
	}

	/**
	 * Builds the session wrapper and one adapter per table, each with the service as its context.
	 */
	private void createTableAdapter() {

		mSessionManager = new SessionManager(this);
		mTAConfigs = new ConfigsTableAdapter(this);
		mTAtranslations = new TranslationsTableAdapter(this);
		mTACategories = new StoreCategoriesTableAdapter(this);
		mTASubCategories = new StoreSubCategoriesTableAdapter(this);
		mTAItems = new StoreItemsTableAdapter(this);
		mTANewsHome = new NewsTableAdapter(this);
		mTASliderHome = new EventsNewsTableAdapter(this);
		mTAEventsHome = new EventsHomeTableAdapter(this);
		mTAEventCategories = new EventCategoryTableAdapter(this);
		mTAGalleryCategories = new GalleryCategoriesTableAdapter(this);
		mTAMyContacts = new MyContactsTableAdapter(this);
		mTAPictures = new PicturesTableAdapter(this);
		mTAMyVideos = new VideosTableAdapter(this);
		mTAMyPlaces = new PlacesTableAdapter(this);
		mTACoupons = new CouponsTableAdapter(this);
		mTAThemeCategories = new ThemeCategoriesTableAdapter(this);
		mTAThemes = new ThemesTableAdapter(this);
		mTAStoreCountries = new StoreCountriesTableAdapter(this);
		mTANotify = new NotifyThemesTableAdapter(this);
		mTAAdsSubTheme = new AdsSubThemesTableAdapter(this);
		mTAAdsTheme = new AdsThemeTableAdapter(this);
		mTAAds = new AdsTableAdapter(this);
		mTAAlert = new AlertsTableAdapter(this);
		mTALanguage = new LanguagesTableAdapter(this);
		mTAEvents = new EventsTableAdapter(this);
		mTAPlaceEvent = new PlaceEventsTableAdapter(this);
		mTAImageAds = new AdsImageTableAdapter(this);
	}

	/**
	 * Every controller reports back to this service as listener and runs on mExecutor. The three
	 * store controllers get their ids here, and the receiver sets them again before each store
	 * request because a RELOAD can change the ids. mCartWSControl gets no id here; the cart
	 * request passes the id from getStoreId each time.
	 */
	private void createWebServiceController() {
		mWSStore1 = new StoreWSControl(this, this);
		mWSStore1.setStoreId(mStore1ID);
		mWSStore1.setExecutor(mExecutor);
		mCartWSControl = new StoreWSControl(this, this);
		mCartWSControl.setExecutor(mExecutor);
		
		mWSStore2 = new StoreWSControl(this, this);
		mWSStore2.setStoreId(mStore2ID);
		mWSStore2.setExecutor(mExecutor);
		
		mWSStore3 = new StoreWSControl(this, this);
		mWSStore3.setStoreId(mStore3ID);
		mWSStore3.setExecutor(mExecutor);
		
		mWSConfigs = new ConfigsWSControl(this, this);
		mWSConfigs.setExecutor(mExecutor);
		
		mWSTranslations = new TranslationsWSControl(this, this);
		mWSTranslations.setExecutor(mExecutor);
		
		mWSGetNews = new GetNewsWSControl(this, this);
		mWSGetNews.setExecutor(mExecutor);
		
		// A separate instance from mWSGetNews, so the home flow and the news section each have
		// their own controller, and cancelAll cancels both.
		mWSGetNewsHome = new GetNewsWSControl(this, this);
		mWSGetNewsHome.setExecutor(mExecutor);
		
		mWSGetEventsNewsHome = new HomeEventNewsWSControl(this, this);
		mWSGetEventsNewsHome.setExecutor(mExecutor);
		
		mWSGetEventsHome = new GetEventsHomeWSControl(this, this);
		mWSGetEventsHome.setExecutor(mExecutor);
		
		mWSGetEventCategories = new GetEventCategoriesWSControl(this, this);
		mWSGetEventCategories.setExecutor(mExecutor);
		
		mWSGetContacts = new MyContactsWSControl(this, this);
		mWSGetContacts.setExecutor(mExecutor);
		
		mWSGetPictures = new PicturesWSControl(this, this);
		mWSGetPictures.setExecutor(mExecutor);
		
		mWSGetVideos = new GetVideosWSControl(this, this);
		mWSGetVideos.setExecutor(mExecutor);
		
		mWSGetPlaces = new GetPlaceWSControl(this, this);
		mWSGetPlaces.setExecutor(mExecutor);
		
		mWSGetCoupons = new GetCouponsWSControl(this, this);
		mWSGetCoupons.setExecutor(mExecutor);
		
		mWSGetThemeCates = new GetThemeCategoriesWSControl(this, this);
		mWSGetThemeCates.setExecutor(mExecutor);
		
		mWSGetThemes = new GetThemesWSControl(this, this);
		mWSGetThemes.setExecutor(mExecutor);
		
		mWSGetNotify = new NotifyWSControl(this, this);
		mWSGetNotify.setExecutor(mExecutor);
		
		mWSGetAds = new AnnonceoWSControl(this, this);
		mWSGetAds.setExecutor(mExecutor);
		
		mWsGetAlertDevice = new GetAlertDeviceWSControl(this, this);
		mWsGetAlertDevice.setExecutor(mExecutor);
		
		mWSGetLanguage = new GetLanguageDeviceWSControl(this, this);
		mWSGetLanguage.setExecutor(mExecutor);
		
		mWSGetEvents = new GetEventsLanguageWSControl(this, this);
		mWSGetEvents.setExecutor(mExecutor);
		
		mWSGetPlaceEvent = new GetPlaceEventsWSControl(this, this);
		mWSGetPlaceEvent.setExecutor(mExecutor);
		
		mWSGetVersion = new GetVersionWSControl(this, this);
		mWSGetVersion.setExecutor(mExecutor);
	}
	
	/**
	 * A null config fails the equals check, so a missing key turns its section off. isShowMyApps
	 * is fixed to false, so the receiver's UPDATE_MYAPPS branch does not start and neither
	 * updateMain nor updateAll broadcasts that type.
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
		isShowNotify = "true".equals(mTAConfigs.getConfig("PlaceIsNotify"));
	}
	
	private ConfigsWSControl mWSConfigs;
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
	/**
	 * Current lists of the ads walk, one per level; each is replaced when its level's response
	 * arrives, and the matching mLoadingList cursor points into it.
	 */
	private List<SubTheme> mListThemeAds;
	private List<SubTheme> mListSubThemeAds;
	private List<AdsItem> mListAds;
	private GetAlertDeviceWSControl mWsGetAlertDevice;
	private GetLanguageDeviceWSControl mWSGetLanguage;
	private GetEventsLanguageWSControl mWSGetEvents;
	private GetPlaceEventsWSControl mWSGetPlaceEvent;
	private GetVersionWSControl mWSGetVersion;

	// Webservice & base param update for Magasin
	private TranslationsWSControl mWSTranslations;
	private StoreWSControl mWSStore1;
	private StoreWSControl mWSStore2;
	private StoreWSControl mWSStore3;
	private StoreWSControl mCartWSControl;
	/**
	 * Cursor into a store's category or subcategory list. It is -1 before a walk so that the first
	 * loadNext call moves it to index 0. Each store has its own pair, so the three stores walk
	 * independently.
	 */
	private int mLoadingCategory1 = -1;
	private int mLoadingSubCategory1 = -1;
	private int mLoadingCategory2 = -1;
	private int mLoadingSubCategory2 = -1;
	private int mLoadingCategory3 = -1;
	private int mLoadingSubCategory3 = -1;
	private List<StoreCategory> mStoreCategories1;
	private List<StoreSubCategory> mStoreSubCategories1;
	private List<StoreCategory> mStoreCategories2;
	private List<StoreSubCategory> mStoreSubCategories2;
	private List<StoreCategory> mStoreCategories3;
	private List<StoreSubCategory> mStoreSubCategories3;

	/**
	 * Cursors and lists for the gallery, event and theme category walks, with the same -1 start as
	 * the store cursors.
	 */
	private int mLoadingGalleryCate = -1;
	private ArrayList<GalleryCategory> mListGalleryCate;
	private int mLoadingEventCate = -1;
	private List<EventCategory> mListEventCate;

	private int mLoadingThemeCate = -1;
	private ArrayList<ThemeCategory> mListThemeCate;
	
	/**
	 * Cursors of the ads walk's three levels; each is reset to -1 when its level's list arrives.
	 */
	private int mLoadingListThemeAds = -1;
	private int mLoadingListSubThemeAds = -1;
	private int mLoadingListAds = -1;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Nothing happens when a request opens; progress is tracked only on done and on error.
	 */
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {

	}

	/**
	 * Picks one AsyncTask per response flag. doInBackground parses the response and rewrites its
	 * table off the main thread; onPostExecute, on the main thread, then sends the next request of
	 * a walk or closes the section and updates the trackers. A flag with no case, or a store
	 * response whose id matches no store, leaves task null, and the response is dropped.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		AsyncTask<String, Void, Void> task = null;
		
		switch(flag) {
		case GET_CONFIG_LANGUAGE: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					// Cached images are removed before the new configs are written, so the lookups
					// use the previous config values rather than the incoming ones.
					clearCacheMainData();
					
					ArrayList<IPair> data = mWSConfigs.parseConfigs(params[0]);
					for(IPair iPair : data) {
						mTAConfigs.addConfig((String) iPair.getFirstItem(), (String) iPair.getSecondItem());
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// Translations are requested only after configs are stored, which gives the
					// chain configs, translations, then updateMain.
					mWSTranslations.getTranslation(mSessionManager.getLanguage("fr"), 
							"fr");
					Log.i(TAG, "Finish Update Config");
				}
			};
		} break;
		case GET_THEME_CATEGORY: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					// The list is kept in a field because the follow-up GET_THEME responses read
					// the category at mLoadingThemeCate. Position i becomes the category's stored
					// order.
					mListThemeCate = mWSGetThemeCates.parseThemeCategories(params[0]);
					mTAThemeCategories.clearThemeCategories();
					for(int i = 0; i < mListThemeCate.size(); i++) {
						mTAThemeCategories.addThemeCategory(mListThemeCate.get(i), i);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// Reset to -1 so that loadNextThemeCategory starts the per-category theme
					// requests at index 0.
					mLoadingThemeCate = -1;
					loadNextThemeCategory();
				}
			};
		} break;
		case GET_THEME: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					// The response belongs to the category at the walk's current index: requests
					// go out one at a time, and the index moves only in loadNextThemeCategory.
					ThemeCategory curThemeCategory = mListThemeCate.get(mLoadingThemeCate);
					mTAThemes.clearThemes(curThemeCategory.getID());
					if(curThemeCategory != null) {
						ArrayList<Theme> listTheme = mWSGetThemes.parseTheme(params[0]);
						// The order counts only stored themes. With three themes whose second
						// insert throws, the first and third get orders 0 and 1; a failed insert
						// is skipped without stopping the loop.
						int orderapp = 0;
						for(Theme item : listTheme)	{
							item.setThemeCategoryID(curThemeCategory.getID());
							item.setOrder(orderapp);
							try {
								mTAThemes.addTheme(item);
								orderapp++;
							} catch (Exception e) {
							}
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					loadNextThemeCategory();
				}
			};
		} break;
		case GET_ALL_THEME: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					ArrayList<Theme> lstTheme = mWSGetThemes.parseTheme(params[0]);
					int orderAllTheme = 0;
					// Without categories the whole themes table is cleared first, every theme gets
					// category id 0, and orders are counted as in GET_THEME.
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
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// Closes UPDATE_MYAPPS directly, since this path has no category walk.
					mUpdateAll.remove(UpdateType.UPDATE_MYAPPS);
					Log.i(TAG, "Finish Update MyApps");
					checkToFinishUpdateAll();
				}
			};
		} break;
		// My Places
		case GET_PLACE: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					ArrayList<Place> mLst = mWSGetPlaces.parsePlaces(params[0]);
					mTAMyPlaces.clearPlace();
					for (int i = 0; i < mLst.size(); i++) {
						Place item = mLst.get(i);
						mTAMyPlaces.addPlace(item, i);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Places alone do not close UPDATE_MYPLACES; that happens when a GET_EVENT
					// result is stored, and onConnectionError drops the entry on either flag.
					// mArticleID must parse as a long here.
					mWSGetPlaceEvent.getEvents(Long.parseLong(mArticleID),
							"fr");
				}
			};
		} break;
		// My Coupon
		case GET_COUPON: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					ArrayList<Coupon> listCoupon = mWSGetCoupons.parseCoupons(params[0]);
					// Only the coupons of the current article id are cleared, then the new ones
					// are stored with their list position as order.
					mTACoupons.clearCoupons(Long.parseLong(mArticleID));
					for (int i = 0; i < listCoupon.size(); i++) {
						Coupon item = listCoupon.get(i);
						mTACoupons.addCoupon(item, Long.parseLong(mArticleID), i);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// A version of 0, the default when the start intent had none, is never written
					// to the session. The entry is removed either way, so a later request can
					// start the section again.
					if (mUpdating.containsKey(UpdateType.UPDATE_MYCOUPONS) && mUpdating.get(UpdateType.UPDATE_MYCOUPONS).version > 0) {
						mSessionManager.setCouponVersion(mUpdating.get(UpdateType.UPDATE_MYCOUPONS).version);
					}
					
					mUpdating.remove(UpdateType.UPDATE_MYCOUPONS);
					// Versioned sections report to checkToFinishUpdateAll only while isUpdateAll
					// is set.
					if (isUpdateAll) {
						checkToFinishUpdateAll();
					}
					Log.i(TAG, "Finish Update Coupon");
				}
			};
		} break;
		// Translation
		case GET_TRANSLATION: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					ArrayList<Translation> data = mWSTranslations.parseTranslations(params[0]);
					// The table is cleared and refilled in full, so translations missing from the
					// response are gone afterwards.
					mTAtranslations.clearTranslations();
					for(Translation translation : data) {
						mTAtranslations.addTranslation(translation.getID(), translation.getName(), translation.getValue());
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					Log.i(TAG, "Finish Update Translation");
					// Listeners learn that configs and translations are in place before any
					// section update starts.
					sendBroadcast(new Intent(ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE));
					// updateMain rereads the switches, since the new configs may have changed
					// them, then starts the gated sections.
					updateMain();
				}
			};
		} break;
		// Magasin
		case GET_STORE_CATEGORY: {
			// The store is identified by the responding controller's id, not by the flag. That
			// id's categories are cleared here on the calling thread before the task is built, and
			// the new list is written in the background.
			final int storeId = ((StoreWSControl)wsControl).getStoreId();
			mTACategories.clearStoreCategory(storeId);
			if (storeId == mStore1ID) {
				task = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						// Kept in a field because the subcategory walk reads mStoreCategories1 at
						// mLoadingCategory1.
						mStoreCategories1 = mWSStore1.parseStoreCategories(params[0]);
						for (StoreCategory category : mStoreCategories1) {
							mTACategories.addStoreCategory(category);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Resetting to -1 restarts the category walk; with 2 categories, the next
						// call requests subcategories of index 0, and index 2 later ends the store
						// update.
						mLoadingCategory1 = -1;
						loadNextStore1Category();
					}
				};
			} else if (storeId == mStore2ID) {
				// Same steps as store 1, using the store-2 list, cursor and walk.
				task = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mStoreCategories2 = mWSStore2.parseStoreCategories(params[0]);
						for (StoreCategory category : mStoreCategories2) {
							mTACategories.addStoreCategory(category);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mLoadingCategory2 = -1;
						loadNextStore2Category();
					}
				};
			} else if (storeId == mStore3ID) {
				// Same steps as store 1, using the store-3 list, cursor and walk.
				task = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mStoreCategories3 = mWSStore3.parseStoreCategories(params[0]);
						for (StoreCategory category : mStoreCategories3) {
							mTACategories.addStoreCategory(category);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mLoadingCategory3 = -1;
						loadNextStore3Category();
					}
				};
			}
		} break;
		case GET_STORE_SUB_CATEGORY: {
			int storeId = ((StoreWSControl)wsControl).getStoreId();
			if (storeId == mStore1ID) {
				task = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mStoreSubCategories1 = mWSStore1.parseStoreSubCategories(params[0]);
						// Subcategories are cleared only for the category being walked. That
						// category is still mStoreCategories1 at mLoadingCategory1, because the
						// cursor does not move until its subcategory walk finishes.
						mTASubCategories.clearStoreSubCategory(mStore1ID, mStoreCategories1.get(mLoadingCategory1).getID());
						for (StoreSubCategory subCategory : mStoreSubCategories1) {
							mTASubCategories.addStoreSubCategory(subCategory);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Starts the item requests at subcategory 0; an empty list goes straight
						// back to the next category.
						mLoadingSubCategory1 = -1;
						loadNextStore1SubCategory();
					}
				};
			} else if (storeId == mStore2ID) {
				task = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mStoreSubCategories2 = mWSStore2.parseStoreSubCategories(params[0]);
						mTASubCategories.clearStoreSubCategory(mStore2ID, mStoreCategories2.get(mLoadingCategory2).getID());
						for (StoreSubCategory subCategory : mStoreSubCategories2) {
							mTASubCategories.addStoreSubCategory(subCategory);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mLoadingSubCategory2 = -1;
						loadNextStore2SubCategory();
					}
				};
			} else if (storeId == mStore3ID) {
				task = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mStoreSubCategories3 = mWSStore3.parseStoreSubCategories(params[0]);
						mTASubCategories.clearStoreSubCategory(mStore3ID, mStoreCategories3.get(mLoadingCategory3).getID());
						for (StoreSubCategory subCategory : mStoreSubCategories3) {
							mTASubCategories.addStoreSubCategory(subCategory);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mLoadingSubCategory3 = -1;
						loadNextStore3SubCategory();
					}
				};
			}
		} break;
		case GET_STORE_ITEM: {
			final int storeId = ((StoreWSControl)wsControl).getStoreId();
			if (storeId == mStore1ID) {
				task = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						// Items are cleared for the current subcategory. Each stored item is
						// stamped with that subcategory id and the store id taken from the walk
						// position, not from the response.
						mTAItems.clearStoreItem(storeId,mStoreSubCategories1.get(mLoadingSubCategory1).getID());
						long subCatId = mStoreSubCategories1.get(mLoadingSubCategory1).getID();
						for (StoreItem storeItem : mWSStore1.parseStoreItem(params[0])) {
							storeItem.setSubCategoryID(subCatId);
							storeItem.setStoreID(mStore1ID);
							mTAItems.addStoreItem(storeItem);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Moves on to the next subcategory; the cursor is not reset here, unlike
						// after a subcategory response.
						loadNextStore1SubCategory();

					}
				};
			} else if (storeId == mStore2ID) {
				// Store-2 copy of the item step, driven by mLoadingSubCategory2.
				task = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mTAItems.clearStoreItem(storeId, mStoreSubCategories2.get(mLoadingSubCategory2).getID());
						long subCatId = mStoreSubCategories2.get(mLoadingSubCategory2).getID();
						for (StoreItem storeItem : mWSStore2.parseStoreItem(params[0])) {
							storeItem.setSubCategoryID(subCatId);
							storeItem.setStoreID(mStore2ID);
							mTAItems.addStoreItem(storeItem);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						loadNextStore2SubCategory();
					}
				};
			} else if (storeId == mStore3ID) {
				// Store-3 copy of the item step, driven by mLoadingSubCategory3.
				task = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mTAItems.clearStoreItem(storeId, mStoreSubCategories3.get(mLoadingSubCategory3).getID());
						long subCatId = mStoreSubCategories3.get(mLoadingSubCategory3).getID();
						for (StoreItem storeItem : mWSStore3.parseStoreItem(params[0])) {
							storeItem.setSubCategoryID(subCatId);
							storeItem.setStoreID(mStore3ID);
							mTAItems.addStoreItem(storeItem);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						loadNextStore3SubCategory();
					}
				};
			}
		} break;
		case GET_PICTURE: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					ArrayList<Picture> lst = mWSGetPictures.parsePictures(params[0]);
					// Flat gallery: the no-argument clear is used here, unlike the per-category
					// clear in GET_GALLERY_ITEMS.
					mTAPictures.clearPictures();
					for (Picture item : lst) {
						mTAPictures.addPicture(item);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Same closing steps as the coupon section, saving the gallery version.
					if (mUpdating.containsKey(UpdateType.UPDATE_PICTURES) && mUpdating.get(UpdateType.UPDATE_PICTURES).version > 0) {
						mSessionManager.setGalleryVersion(mUpdating.get(UpdateType.UPDATE_PICTURES).version);
					}
					
					mUpdating.remove(UpdateType.UPDATE_PICTURES);
					if (isUpdateAll) {
						checkToFinishUpdateAll();
					}
					Log.i(TAG, "Finish Update Picture");
				}
			};
		} break;
		case GET_VIDEO: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					ArrayList<Video> mLstVideo = mWSGetVideos.parseVideos(params[0]);
					mTAMyVideos.clearVideos();
					for (int i = 0; i < mLstVideo.size(); i++) {
						// Each video's list position is stored as its order.
						mTAMyVideos.addVideo(mLstVideo.get(i), i);
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (mUpdating.containsKey(UpdateType.UPDATE_MYVIDEOS) && mUpdating.get(UpdateType.UPDATE_MYVIDEOS).version > 0) {
						mSessionManager.setVideoVersion(mUpdating.get(UpdateType.UPDATE_MYVIDEOS).version);
					}
					
					mUpdating.remove(UpdateType.UPDATE_MYVIDEOS);
					if (isUpdateAll) {
						checkToFinishUpdateAll();
					}
					
					Log.i(TAG, "Finish Update Videos");
				}
			};
		} break;
		case GET_EVENT: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					// These events fill the place events table, not the per-category events table
					// that GET_EVENT_LANGUAGE writes.
					ArrayList<Event> listEvent = mWSGetEvents.parseEvents(params[0]);
					mTAPlaceEvent.clearEvents();
					for (int i = 0; i < listEvent.size(); i++) {
						mTAPlaceEvent.addEvent(listEvent.get(i), i);
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (mUpdating.containsKey(UpdateType.UPDATE_MYPLACES) && mUpdating.get(UpdateType.UPDATE_MYPLACES).version > 0) {
						mSessionManager.setPlaceVersion(mUpdating.get(UpdateType.UPDATE_MYPLACES).version);
					}
					
					mUpdating.remove(UpdateType.UPDATE_MYPLACES);
					if (isUpdateAll) {
						checkToFinishUpdateAll();
					}
					Log.i(TAG, "Finish Update Place");
				}
			};
		} break;
		case GET_ALERT_SETTINGS: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					ArrayList<AlertSetting> settings = GetAlertDeviceWSControl.parseAlertSettings(params[0]);
					// A null parse result leaves the stored alerts untouched; only a list, even an
					// empty one, replaces them.
					if (settings != null) {
						mTAAlert.clearAlerts();
						for (int i = 0; i < settings.size(); i++) {
							mTAAlert.addAlert(settings.get(i), i);
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// UPDATE_ALERT saves no version and does not report to checkToFinishUpdateAll.
					mUpdating.remove(UpdateType.UPDATE_ALERT);
					Log.i(TAG, "Finish Update Alert");
				}
			};
		} break;
		case GET_LANGUAGE: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					ArrayList<Language> languages = mWSGetLanguage.parseLanguages(params[0]);
					// As with alerts, a null language list keeps the stored languages.
					if (languages != null) {
						mTALanguage.clearLanguages();
						for (int i = 0; i < languages.size(); i++) {
							Language language = languages.get(i);
							mTALanguage.addLanguage(language, i);
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// UPDATE_SETTINGS is a gated section, so its completion always reports to
					// checkToFinishUpdateAll.
					mUpdateAll.remove(UpdateType.UPDATE_SETTINGS);
					Log.i(TAG, "Finish Update Setting");
					checkToFinishUpdateAll();
				}
			};
		} break;
		case GET_EVENT_CATEGORY: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					// Kept in a field because each GET_EVENT_LANGUAGE response reads the category
					// at mLoadingEventCate.
					mListEventCate = mWSGetEventCategories.parseEventCategories(params[0]);
					mTAEventCategories.clearEventCategories();
					for (int i = 0; i < mListEventCate.size(); i++) {
						mTAEventCategories.addEventCategory(mListEventCate.get(i), i);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					mLoadingEventCate = -1;
					loadNextEventCategory();
				}
			};
		} break;
		case GET_EVENT_LANGUAGE: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					// The events belong to the category at the current cursor; that category's old
					// events are cleared and the new ones are stored with their list position as
					// order.
					EventCategory curEventCategory = mListEventCate.get(mLoadingEventCate);
					List<Event> events = mWSGetEvents.parseEvents(params[0]);
					mTAEvents.clearEvents(curEventCategory.getId());
					for (int i = 0; i < events.size(); i++) {
						mTAEvents.addEvent(events.get(i), curEventCategory.getId(), i);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					loadNextEventCategory();
				}
			};
		} break;
		case GET_EVENT_HOME: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					List<Event> mEvents = mWSGetEventsHome.parseEvents(params[0], true);
					mTAEventsHome.clearEvents();
					for (int i = 0; i < mEvents.size(); i++) {
						mTAEventsHome.addEvent(mEvents.get(i), i);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// Three home flows share UPDATE_HOME. The receiver starts one of them per run,
					// chosen by PlaceHomeTypeId, and each removes the same entry.
					mUpdateAll.remove(UpdateType.UPDATE_HOME);
					Log.i(TAG, "Finish Update Home");
					checkToFinishUpdateAll();
				}
			};
		} break;
		case GET_NEWS: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					List<News> mNewsList = mWSGetNews.parseNews(params[0]);
					// The false flag keeps this section's news apart from the home news that
					// GET_NEWS_HOME writes with true.
					mTANewsHome.clearNews(false);
					for (int i = 0; i < mNewsList.size(); i++) {
						mTANewsHome.addNew(mNewsList.get(i), i, false);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					if (mUpdating.containsKey(UpdateType.UPDATE_NEWS) && mUpdating.get(UpdateType.UPDATE_NEWS).version > 0) {
						mSessionManager.setNewVersion(mUpdating.get(UpdateType.UPDATE_NEWS).version);
					}
					
					mUpdating.remove(UpdateType.UPDATE_NEWS);
					if (isUpdateAll) {
						checkToFinishUpdateAll();
					}
					
					Log.i(TAG, "Finish Update New");
				}
			};
		} break;
		case GET_NEWS_HOME: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					List<News> newList = mWSGetNewsHome.parseNews(params[0]);
					// Home news are cleared and stored with true, leaving the news section's rows
					// alone.
					mTANewsHome.clearNews(true);
					for (int i = 0; i < newList.size(); i++) {
						mTANewsHome.addNew(newList.get(i), i, true);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					mUpdateAll.remove(UpdateType.UPDATE_HOME);
					checkToFinishUpdateAll();
					Log.i(TAG, "Finish Update Home");
				}
			};
		} break;
		case GET_COUNTRY: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					ArrayList<Country> lstCountry = mWSStore1.parseStoreCountries(params[0]);
					// Countries are stored under the store id from getStoreId, which is recomputed
					// from the configs on each call, and are ordered by position.
					mTAStoreCountries.clearStoreCountries(getStoreId());
					int orderCart = 0;
					for (Country country : lstCountry) {
						mTAStoreCountries.addCountry(country, getStoreId(), orderCart++);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					mUpdateAll.remove(UpdateType.UPDATE_CART);
					Log.i(TAG, "Finish Update Cart");
					checkToFinishUpdateAll();
				}
			};
		} break;
		case GET_ADS_THEMS: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					// Top level of the ads walk. The theme list stays in a field because subtheme
					// responses read it at mLoadingListThemeAds.
					mListThemeAds = AnnonceoWSControl.parseThemes(params[0]);
					mTAAdsTheme.clear();
					int orderThemeAds = 0;
					for (SubTheme t : mListThemeAds) {
						mTAAdsTheme.addTheme(t, orderThemeAds++);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					mLoadingListThemeAds = -1;
					loadNextThemeAds();
				}
			};
		} break;
		case GET_ADS_SUBTHEMES: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					mListSubThemeAds = AnnonceoWSControl.parseSubThemes(params[0]);
					// Only the subthemes of the current theme are replaced, each ordered by
					// position.
					mTAAdsSubTheme.clear(mListThemeAds.get(mLoadingListThemeAds).getID());
					int orderSubThemeAds = 0;
					for (SubTheme t : mListSubThemeAds) {
						mTAAdsSubTheme.addSubTheme(t, 
								mListThemeAds.get(mLoadingListThemeAds).getID(), orderSubThemeAds++);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					mLoadingListSubThemeAds = -1;
					loadNextSubThemeAds();
				}
			};
		} break;
		case GET_ADS_LIST: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					mListAds = AnnonceoWSControl.pareAdsList(params[0]);
					// Ads are replaced for the current subtheme only, and the list is kept because
					// image requests walk it.
					mTAAds.clear(mListSubThemeAds.get(mLoadingListSubThemeAds).getID());
					int orderAds = 0;
					for (AdsItem item : mListAds) {
						mTAAds.add(item, 
								mListSubThemeAds.get(mLoadingListSubThemeAds).getID(), orderAds++);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// Resets the ad cursor so that image requests start at the first ad; with no
					// ads the walk moves on to the next subtheme.
					mLoadingListAds = -1;
					loadNextAds();
				}
			};
		} break;
		case GET_ADS_IMAGES: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					List<AdsImage> images = AnnonceoWSControl.parseImage(params[0]);
					// Images belong to the ad at mLoadingListAds; that ad's old images are cleared
					// first.
					AdsItem curAdsItem = mListAds.get(mLoadingListAds);
					mTAImageAds.clear(curAdsItem.getId());
					for (AdsImage image : images) {
						mTAImageAds.add(image, curAdsItem.getId());
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					loadNextAds();
				}
			};
		} break;
		case GET_GALLERY_CATS: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					// Kept in a field for the per-category item requests that follow.
					mListGalleryCate = mWSGetPictures.parseCategories(params[0]);
					mTAGalleryCategories.clear();
					for (GalleryCategory item : mListGalleryCate) {
						mTAGalleryCategories.add(item);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					mLoadingGalleryCate = -1;
					loadNextGalleryItem();
				}
			};
		} break;
		case GET_GALLERY_ITEMS: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					ArrayList<Picture> items = mWSGetPictures.parsePicturesGallery(params[0]);
					// Each picture gets the current category id and the article id parsed from
					// mFunSpotId, so Long.parseLong needs that value to be a numeric string.
					GalleryCategory category = mListGalleryCate.get(mLoadingGalleryCate);
					mTAPictures.clearPictures(category.getId());
					for (Picture item : items) {
						item.setCatId(category.getId());
						item.setArticleID(Long.parseLong(mFunSpotId)); 
						mTAPictures.addPicture(item);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					loadNextGalleryItem();
				}
			};
		} break;
		case GET_MY_CONTACTS: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					// Contacts are cleared and refilled, with the order counted as they are
					// stored.
					mTAMyContacts.clear();
					int order = 0;
					for (MyContact item : mWSGetContacts.parseContacts(params[0])) {
						mTAMyContacts.add(item, order++);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					Log.i(TAG, "Finish Update Contacts");
					if (mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS) && mUpdating.get(UpdateType.UPDATE_MYCONTACTS).version > 0) {
						mSessionManager.setMyContactVersion(mUpdating.get(UpdateType.UPDATE_MYCONTACTS).version);
					}
					
					mUpdating.remove(UpdateType.UPDATE_MYCONTACTS);
					if (isUpdateAll) {
						checkToFinishUpdateAll();
					}
				}
			};
		} break;
		case GET_EVENT_NEWS_HOME: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					List<EventNews> mItems = mWSGetEventsNewsHome.parseEventNews(params[0]);
					// The slider table is replaced as a whole, ordered by position.
					mTASliderHome.clear();
					for (int i = 0; i < mItems.size(); i++) {
						mTASliderHome.addEvent(mItems.get(i), i);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					mUpdateAll.remove(UpdateType.UPDATE_HOME);
					Log.i(TAG, "Finish Update Home");
					checkToFinishUpdateAll();
				}
			};
		} break;
		case GET_NOTIFY_THEMES: {
			task = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					List<NotifyTheme> themes = mWSGetNotify.parseTheme(params[0]);
					// Notify themes are replaced as a whole.
					mTANotify.clear();
					for (NotifyTheme item : themes) {
						mTANotify.addTheme(item);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					mUpdateAll.remove(UpdateType.UPDATE_NOTIFY);
					Log.i(TAG, "Finish Update Notify");
					checkToFinishUpdateAll();
				}
			};
		} break;
	    default:
	    	break;
		}
		
		if (task != null) {
			// From API 11, AsyncTask.execute runs tasks one at a time on a serial executor;
			// executeOnExecutor with the pool lets responses of different sections be parsed in
			// parallel. The response string is the task's only parameter, read as params[0].
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mExecutor != null) { 
			    task.executeOnExecutor(mExecutor, response);
			} else {
			    task.execute(response);
			}
		}
	}
	
	/**
	 * Advances the event walk. Each call requests the events of the next category, and
	 * GET_EVENT_LANGUAGE calls back here after storing them. Past the last category it saves the
	 * event version and closes UPDATE_EVENT; with an empty category list, the first call already
	 * closes it.
	 */
	private void loadNextEventCategory() {
		mLoadingEventCate++;
		if (mLoadingEventCate < mListEventCate.size()) {
			mWSGetEvents.getEvents(Long.parseLong(mArticleID), mListEventCate.get(mLoadingEventCate).getId(), "fr", mSessionManager.getLanguage("fr"));
		} else {
			Log.i(TAG, "Finish Update Event");
			if (mUpdating.containsKey(UpdateType.UPDATE_EVENT) && mUpdating.get(UpdateType.UPDATE_EVENT).version > 0) {
				mSessionManager.setEventVersion(mUpdating.get(UpdateType.UPDATE_EVENT).version);
			}
			
			mUpdating.remove(UpdateType.UPDATE_EVENT);
			if (isUpdateAll) {
				checkToFinishUpdateAll();
			}
		}
	}

	/**
	 * Outermost step of the ads walk; each inner level calls the next one up when its cursor
	 * passes the end. For 1 theme with 2 subthemes of 1 ad each, the requests after the themes are
	 * subthemes, ads, images, ads, images; then the theme cursor reaches 1 and the section closes.
	 */
	private void loadNextThemeAds() {
		mLoadingListThemeAds++;
		if (mLoadingListThemeAds < mListThemeAds.size()) {
			mWSGetAds.getSubThemeList(ANNONCEO_KEY, mListThemeAds.get(mLoadingListThemeAds).getID(),
					mSessionManager.getLanguage("fr"), "fr");
		} else {
			Log.i(TAG, "Finish Update Announceo");
			if (mUpdating.containsKey(UpdateType.UPDATE_ANNONCEO) && mUpdating.get(UpdateType.UPDATE_ANNONCEO).version > 0) {
				mSessionManager.setAnnonceVersion(mUpdating.get(UpdateType.UPDATE_ANNONCEO).version);
			}
			
			mUpdating.remove(UpdateType.UPDATE_ANNONCEO);
			if (isUpdateAll) {
				checkToFinishUpdateAll();
			}
		}
	}
	
	/**
	 * When the subthemes of the current theme are exhausted, control returns to the theme level.
	 */
	private void loadNextSubThemeAds() {
		mLoadingListSubThemeAds++;
		if (mLoadingListSubThemeAds < mListSubThemeAds.size()) {
			mWSGetAds.getAdsList(ANNONCEO_KEY, mListSubThemeAds.get(mLoadingListSubThemeAds).getID(), "fr");
		} else {
			loadNextThemeAds();
		}
	}
	
	/**
	 * When the current subtheme's ads are exhausted, control returns to the subtheme level.
	 */
	private void loadNextAds() {
		mLoadingListAds++;
		if (mLoadingListAds < mListAds.size()) {
			mWSGetAds.getImages(mListAds.get(mLoadingListAds).getId(), "fr");
		} else {
			loadNextSubThemeAds();
		}
	}

	/**
	 * Past the last category it closes UPDATE_MYAPPS only if it is still in mUpdateAll, so a run
	 * whose entry was already removed does not report again.
	 */
	private void loadNextThemeCategory() {
		mLoadingThemeCate++;
		if (mLoadingThemeCate < mListThemeCate.size()) {
			mWSGetThemes.getThemes(ANNONCEO_KEY, mListThemeCate
					.get(mLoadingThemeCate).getID(), mSessionManager.getLanguage("fr"));
		} else {
			if (mUpdateAll.contains(UpdateType.UPDATE_MYAPPS)) {
				mUpdateAll.remove(UpdateType.UPDATE_MYAPPS);
				Log.i(TAG, "Finish Update MyApps");
				checkToFinishUpdateAll();
			}
		}
	}

	/**
	 * Past the end it closes UPDATE_PICTURES only while the entry exists; once an error or
	 * cancelAll has removed it, nothing is saved or reported.
	 */
	private void loadNextGalleryItem() {
		mLoadingGalleryCate++;
		if (mLoadingGalleryCate < mListGalleryCate.size()) {
			mWSGetPictures.getPicturesGallery(mListGalleryCate.get(mLoadingGalleryCate).getId(), "fr");
		} else if (mUpdating.containsKey(UpdateType.UPDATE_PICTURES)) {
			if (mUpdating.get(UpdateType.UPDATE_PICTURES).version > 0) {
				mSessionManager.setGalleryVersion(mUpdating.get(UpdateType.UPDATE_PICTURES).version);
			}
			
			mUpdating.remove(UpdateType.UPDATE_PICTURES);
			if (isUpdateAll) {
				checkToFinishUpdateAll();
			}
			Log.i(TAG, "Finish Update Picture");
		}
	}

	/**
	 * Store walk, one level per response. With category A (2 subcategories) and category B (none),
	 * the requests are subcategories of A, items of A1, items of A2, then subcategories of B; the
	 * cursor then reaches 2 and the store closes.
	 */
	private void loadNextStore1Category() {
		mLoadingCategory1++;
		if (mLoadingCategory1 < mStoreCategories1.size()) {
			Log.i(TAG, "Updating store1 cat: " + mLoadingCategory1 + " of " + mStoreCategories1.size());
			mWSStore1.getStoreSubCategory(mStore1ID, mStoreCategories1.get(mLoadingCategory1).getID(), 
					mSessionManager.getLanguage("fr"), "fr");
		} else {
			Log.i(TAG, "Finish update store1");
			// When the entry is gone, as after onConnectionError or cancelAll removed it, the walk
			// ends without saving a version.
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE1)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE1).version > 0) {
					mSessionManager.setStore1Version(mUpdating.get(UpdateType.UPDATE_STORE1).version);
				}
				
				mUpdating.remove(UpdateType.UPDATE_STORE1);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}
		}
	}

	/**
	 * Items of each subcategory are requested in turn; GET_STORE_ITEM calls back here after
	 * storing them.
	 */
	private void loadNextStore1SubCategory() {
		mLoadingSubCategory1++;
		if (mLoadingSubCategory1 < mStoreSubCategories1.size()) {
			Log.i(TAG, "Updating store1 subcat: " + mLoadingSubCategory1 + " of " + mStoreSubCategories1.size());
			mWSStore1.getStoreItems(mStore1ID, mStoreSubCategories1.get(mLoadingSubCategory1).getID(),
					mSessionManager.getLanguage("fr"), "fr");
		} else {
			loadNextStore1Category();
		}
	}
	
	/**
	 * Store-2 counterpart of loadNextStore1Category.
	 */
	private void loadNextStore2Category() {
		mLoadingCategory2++;
		if (mLoadingCategory2 < mStoreCategories2.size()) {
			Log.i(TAG, "Update store2 cat: " + mLoadingCategory2 + " of " + mStoreCategories2.size());
			mWSStore2.getStoreSubCategory(mStore2ID, mStoreCategories2.get(mLoadingCategory2).getID(), 
					mSessionManager.getLanguage("fr"), "fr");
		} else {
			Log.i(TAG, "Finish update store2");
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE2)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE2).version > 0) {
					mSessionManager.setStore2Version(mUpdating.get(UpdateType.UPDATE_STORE2).version);
				}
				
				mUpdating.remove(UpdateType.UPDATE_STORE2);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}
		}
	}
	/**
	 * Store-2 counterpart of loadNextStore1SubCategory.
	 */
	private void loadNextStore2SubCategory() {
		mLoadingSubCategory2++;
		if (mLoadingSubCategory2 < mStoreSubCategories2.size()) {
			Log.i(TAG, "Updating store2 subcat: " + mLoadingSubCategory2 + " of " + mStoreSubCategories2.size());
			mWSStore2.getStoreItems(mStore2ID, mStoreSubCategories2.get(mLoadingSubCategory2).getID(),
					mSessionManager.getLanguage("fr"), "fr");
		} else {
			loadNextStore2Category();
		}
	}
	
	/**
	 * Store-3 counterpart of loadNextStore1Category.
	 */
	private void loadNextStore3Category() {
		mLoadingCategory3++;
		if (mLoadingCategory3 < mStoreCategories3.size()) {
			Log.i(TAG, "Updating store3 cat: " + mLoadingCategory3 + " of " + mStoreCategories3.size());
			mWSStore3.getStoreSubCategory(mStore3ID, mStoreCategories3.get(mLoadingCategory3).getID(), 
					mSessionManager.getLanguage("fr"), "fr");
		} else {
			Log.i(TAG, "Finish update store3");
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE3)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE3).version > 0) {
					mSessionManager.setStore3Version(mUpdating.get(UpdateType.UPDATE_STORE3).version);
				}
				
				mUpdating.remove(UpdateType.UPDATE_STORE3);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}
		}
	}
	/**
	 * Store-3 counterpart of loadNextStore1SubCategory.
	 */
	private void loadNextStore3SubCategory() {
		mLoadingSubCategory3++;
		if (mLoadingSubCategory3 < mStoreSubCategories3.size()) {
			Log.i(TAG, "Updating store3 subcat: " + mLoadingSubCategory3 + " of " + mStoreSubCategories3.size());
			mWSStore3.getStoreItems(mStore3ID, mStoreSubCategories3.get(mLoadingSubCategory3).getID(),
					mSessionManager.getLanguage("fr"), "fr");
		} else {
			loadNextStore3Category();
		}
	}
	
	// Store id of the first store whose type is 10 or 11, otherwise 0
	private long getStoreId() {
		// A missing type id defaults to 1, which never matches, so an unset slot is skipped. Types
		// 3, 10 and 11 with StoreId2=42 give 42, because slot 2 is checked before slot 3.
		int magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId1", "1"));
		if (magasin == 10 || magasin == 11) {
			
			return Long.parseLong(mTAConfigs.getConfig("StoreId1", "0"));
		} else {
			magasin =  Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId2", "1"));
			if (magasin == 10 || magasin == 11) {
				return Long.parseLong(mTAConfigs.getConfig("StoreId2", "0"));
			} else {
				magasin =  Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId3", "1"));
				if (magasin == 10 || magasin == 11) {
					
					return Long.parseLong(mTAConfigs.getConfig("StoreId3", "0"));
				} else {
					return 0;
				}
			}
		}
	}

	/**
	 * Second half of a configs-driven refresh, called after translations are stored. It clears
	 * isFail so the gated sections can report success, and rereads switches and ids from the new
	 * configs. It then broadcasts a start for MYAPPS if shown, CART, NOTIFY if shown, SETTINGS and
	 * HOME. CART is passed as true here, but the receiver still needs isShowCart to start it.
	 */
	private void updateMain() {
		isFail = false;
		
		reloadIsShowParam();
		reloadSomeParam();
		
		// isShow and arrUpdateType are parallel arrays: entry i decides whether type i is
		// broadcast, so both must keep the same length and order.
		boolean[] isShow = {isShowMyApps, true, isShowNotify, 
			true, true};
		
		int[] arrUpdateType = {UpdateType.UPDATE_MYAPPS, 
				UpdateType.UPDATE_CART, UpdateType.UPDATE_NOTIFY, 
				UpdateType.UPDATE_SETTINGS, UpdateType.UPDATE_HOME};
		
		// One Intent is reused, with its type extra overwritten before each send. These intents
		// carry no is_update_all extra, so each one received sets isUpdateAll to false.
		Intent intent = new Intent(ACTION_UPDATE);
		for (int i = 0; i < arrUpdateType.length; i++) {
			if (isShow[i]) {
				intent.putExtra("type", arrUpdateType[i]);
				sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Resets all tracking and broadcasts a start for every section whose flag is set. Each gated
	 * type joins mUpdateAll when the receiver starts it.
	 */
	private void updateAll() {
		isFail = false;
		
		reloadIsShowParam();
		reloadSomeParam();
		
		// Clearing both trackers first drops any running sections, so every switched-on section
		// below starts anew. UPDATE_ALL is put back after the clear with version 0, so this path
		// saves no app version at the end.
		mUpdating.clear();
		mUpdateAll.clear();
		
		mUpdating.put(UpdateType.UPDATE_ALL, new UpdateBean(UpdateType.UPDATE_ALL, 0));
		
		// Parallel to arrUpdateType; ALERT, HOME and SETTINGS are always sent. As in updateMain,
		// the receiver still applies its own checks for each type.
		boolean[] isShow = {true, isShowAnnonceo, isShowCart, 
				isShowEvent, true, isShowMyApps, 
				isShowMyContact, isShowMyCoupon, 
				isShowMyPlace, isShowMyVideo, 
				isShowNews, isShowNotify, 
				isShowPicture, true, isShowStore1, 
				isShowStore2, isShowStore3};
		
		int[] arrUpdateType = {UpdateType.UPDATE_ALERT, 
				UpdateType.UPDATE_ANNONCEO, UpdateType.UPDATE_CART, 
				UpdateType.UPDATE_EVENT, UpdateType.UPDATE_HOME, 
				UpdateType.UPDATE_MYAPPS, UpdateType.UPDATE_MYCONTACTS, 
				UpdateType.UPDATE_MYCOUPONS, UpdateType.UPDATE_MYPLACES, 
				UpdateType.UPDATE_MYVIDEOS, UpdateType.UPDATE_NEWS, 
				UpdateType.UPDATE_NOTIFY, UpdateType.UPDATE_PICTURES, 
				UpdateType.UPDATE_SETTINGS, UpdateType.UPDATE_STORE1, 
				UpdateType.UPDATE_STORE2, UpdateType.UPDATE_STORE3};
		
		Intent intent = new Intent(ACTION_UPDATE);
		for (int i = 0; i < arrUpdateType.length; i++) {
			if (isShow[i]) {
				intent.putExtra("type", arrUpdateType[i]);
				sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Success needs UPDATE_ALL in mUpdating, an empty mUpdateAll and isFail false; versioned
	 * sections are not waited for. With CART and HOME pending, the CART completion does nothing
	 * and the HOME completion sends success. Once isFail is set, any call sends is_success=false
	 * and clears mUpdateAll, even without UPDATE_ALL recorded, and keeps doing so until the next
	 * updateMain or updateAll.
	 */
	private void checkToFinishUpdateAll() {
		if (mUpdating.containsKey(UpdateType.UPDATE_ALL)
				&& mUpdateAll.size() == 0 && !isFail) {
			
			UpdateBean update = mUpdating.get(UpdateType.UPDATE_ALL);
			// A version of 0, which is what updateAll records, leaves the stored app version as it
			// was.
			if (update.version > 0) {
				mSessionManager.setAppVersion(update.version);
			}
			
			mUpdating.remove(UpdateType.UPDATE_ALL);
			sendBroadcast(new Intent(ACTION_UPDATE_ALL_COMPLETED));
			Log.i(TAG, "Finish Update All");
		} else if (isFail) {
			mUpdating.remove(UpdateType.UPDATE_ALL);
			mUpdateAll.clear();
			Intent intent = new Intent(ACTION_UPDATE_ALL_COMPLETED);
			intent.putExtra("is_success", false);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Cancels every controller's request but the cart's and drops all versioned in-progress
	 * entries. mUpdateAll is left as it is.
	 */
	private void cancelAll() {
		if (mWSConfigs != null) {
			mWSConfigs.cancel();
		}
		
		if (mWSGetAds != null) {
			mWSGetAds.cancel();
		}
		
		if (mWSGetContacts != null) {
			mWSGetContacts.cancel();
		}
		
		if (mWSGetCoupons != null) {
			mWSGetCoupons.cancel();
		}
		
		if (mWSGetEventCategories != null) {
			mWSGetEventCategories.cancel();
		}
		
		if (mWSGetEventCategories != null) {
			mWSGetEventCategories.cancel();
		}
		
		if (mWSGetEvents != null) {
			mWSGetEvents.cancel();
		}
		
		if (mWSGetEventsHome != null) {
			mWSGetEventsHome.cancel();
		}
		
		if (mWSGetEventsNewsHome != null) {
			mWSGetEventsNewsHome.cancel();
		}
		
		
		if (mWSGetLanguage != null) {
			mWSGetLanguage.cancel();
		}
		
		if (mWSGetNews != null) {
			mWSGetNews.cancel();
		}
		
		if (mWSGetNewsHome != null) {
			mWSGetNewsHome.cancel();
		}
		
		if (mWSGetNotify != null) {
			mWSGetNotify.cancel();
		}
		
		if (mWSGetPictures != null) {
			mWSGetPictures.cancel();
		}
		
		if (mWSGetPictures != null) {
			mWSGetPictures.cancel();
		}
		
		if (mWSGetPlaceEvent != null) {
			mWSGetPlaceEvent.cancel();
		}
		
		if (mWSGetPlaces != null) {
			mWSGetPlaces.cancel();
		}
		
		if (mWSGetThemeCates != null) {
			mWSGetThemeCates.cancel();
		}
		
		if (mWSGetThemes != null) {
			mWSGetThemes.cancel();
		}
		
		if (mWSGetVersion != null) {
			mWSGetVersion.cancel();
		}
		
		if (mWSGetVideos != null) {
			mWSGetVideos.cancel();
		}
		
		if (mWSStore1 != null) {
			mWSStore1.cancel();
		}
		
		if (mWSStore2 != null) {
			mWSStore2.cancel();
		}
		
		if (mWSStore3 != null) {
			mWSStore3.cancel();
		}
		
		if (mWSTranslations != null) {
			mWSTranslations.cancel();
		}
		
		if (mWsGetAlertDevice != null) {
			mWsGetAlertDevice.cancel();
		}
		
		// Clearing mUpdating also drops UPDATE_ALL and every versioned entry, so responses still
		// arriving afterwards save no version, and any section can be started again.
		mUpdating.clear();
	}
	
	/**
	 * Update requests arrive as ACTION_UPDATE broadcasts carrying a "type" extra, including those
	 * this service sends to itself, or as start intents that onStartCommand hands on. The optional
	 * "version" extra defaults to 0.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// version defaults to 0, which no completion saves. type defaults to RELOAD, so a
			// broadcast without type rereads the configs and cancels.
			int version = intent.getIntExtra("version", 0);
			int type = intent.getIntExtra("type", UpdateType.RELOAD);
			isUpdateAll = intent.getBooleanExtra("is_update_all", false);
			switch(type) {
			case UpdateType.RELOAD: {
				reloadIsShowParam();
				reloadSomeParam();
				// Switches and ids are reread before cancelling, so sections started afterwards
				// use the current configs.
				cancelAll();
			} break;
			case UpdateType.UPDATE_ALL: {
				// With is_update_all=true the section broadcasts go out at once from the current
				// configs; otherwise configs are fetched first, and the chain continues through
				// translations to updateMain. A plain UPDATE_ALL is ignored while one is recorded.
				if (isUpdateAll) {
					updateAll();
				} else if (!mUpdating.containsKey(UpdateType.UPDATE_ALL)) {
					mWSConfigs.getConfigs(mSessionManager.getAppCode(), 
							mSessionManager.getLanguage("fr"), "fr");
					// The version stored here is saved by checkToFinishUpdateAll on success; a
					// config or translation error removes the record without any broadcast.
					mUpdating.put(UpdateType.UPDATE_ALL, new UpdateBean(UpdateType.UPDATE_ALL, version));
				}
			} break;
			case UpdateType.UPDATE_STORE1: {
				// The reload extra forces a restart even while the store is running or switched
				// off; without it, a running or hidden store is left alone. The id is set again
				// because a RELOAD may have changed mStore1ID.
				if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE1) && isShowStore1) || intent.hasExtra("reload")) {
					mWSStore1.setStoreId(mStore1ID);
					mWSStore1.getStoreCategory(mStore1ID, mSessionManager.getLanguage("fr"),
							"fr");
					mUpdating.put(UpdateType.UPDATE_STORE1, new UpdateBean(UpdateType.UPDATE_STORE1, version));
				}
			} break;
			case UpdateType.UPDATE_STORE2: {
				if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE2) && isShowStore2) || intent.hasExtra("reload")) {
					mWSStore2.setStoreId(mStore2ID);
					mWSStore2.getStoreCategory(mStore2ID, mSessionManager.getLanguage("fr"),
							"fr");
					mUpdating.put(UpdateType.UPDATE_STORE2, new UpdateBean(UpdateType.UPDATE_STORE2, version));
				}
			} break;
			case UpdateType.UPDATE_STORE3: {
				if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE3) && isShowStore3) || intent.hasExtra("reload")) {
					mWSStore3.setStoreId(mStore3ID);
					mWSStore3.getStoreCategory(mStore3ID, mSessionManager.getLanguage("fr"),
							"fr");
					mUpdating.put(UpdateType.UPDATE_STORE3, new UpdateBean(UpdateType.UPDATE_STORE3, version));
				}
			} break;
			case UpdateType.UPDATE_HOME: {
				// UPDATE_HOME is marked in mUpdateAll only when a home request goes out. For SP,
				// or any value not listed, nothing is sent or marked, so the home section then
				// does not hold up the update-all finish.
				if (!mUpdateAll.contains(UpdateType.UPDATE_HOME)) {
					String homeType = mTAConfigs.getConfig("PlaceHomeTypeId");
					if ("SP".equals(homeType)) {
						return;
					} else if ("NW".equals(homeType) 
							|| "N2".equals(homeType)) {
						mWSGetNewsHome.getNewsHome(mArticleID, mSessionManager.getLanguage("fr"), 40);
						mUpdateAll.add(UpdateType.UPDATE_HOME);
					} else if ("SL".equals(homeType)
							|| "S2".equals(homeType)) {
						mWSGetEventsNewsHome.getEventNews(mArticleID, 
								mSessionManager.getLanguage("fr"), "fr");
						mUpdateAll.add(UpdateType.UPDATE_HOME);
					} else if ("EV".equals(homeType)
							|| "E2".equals(homeType)) {
						mWSGetEventsHome.getEvents(Long.parseLong(mArticleID), 
								mSessionManager.getLanguage("fr"), 40);
						mUpdateAll.add(UpdateType.UPDATE_HOME);
					}
				}
			} break;
			case UpdateType.UPDATE_EVENT: {
				// The event walk starts with the category list; its GET_EVENT_CATEGORY response
				// begins the per-category requests.
				if (!mUpdating.containsKey(UpdateType.UPDATE_EVENT) && isShowEvent) {
					mWSGetEventCategories.getEventCategories(Long.parseLong(mArticleID), "fr", mSessionManager.getLanguage("fr"));
					mUpdating.put(UpdateType.UPDATE_EVENT, new UpdateBean(UpdateType.UPDATE_EVENT, version));
				}
			} break;
			case UpdateType.UPDATE_NEWS: {
				if (!mUpdating.containsKey(UpdateType.UPDATE_NEWS) && isShowNews) {
					// With no articleid config no news request is sent, yet the entry is still
					// recorded, so further UPDATE_NEWS intents are ignored until cancelAll or
					// updateAll clears mUpdating.
					if (mFunSpotId != null) {
						mWSGetNews.getNews(mFunSpotId, "fr", mSessionManager.getLanguage("fr"));
					}
					mUpdating.put(UpdateType.UPDATE_NEWS, new UpdateBean(UpdateType.UPDATE_NEWS, version));
				}
			} break;
			case UpdateType.UPDATE_PICTURES: {
				if (!mUpdating.containsKey(UpdateType.UPDATE_PICTURES) && isShowPicture) {
					// PlaceIsGalleryTheme picks the per-category gallery walk over the flat
					// picture list; both end by closing UPDATE_PICTURES.
					if ("true".equals(mTAConfigs.getConfig("PlaceIsGalleryTheme"))) {
						mWSGetPictures.getCategories(mFunSpotId, "fr");
					} else {
						mWSGetPictures.getPictures(mArticleID, "fr");
					}
					mUpdating.put(UpdateType.UPDATE_PICTURES, new UpdateBean(UpdateType.UPDATE_PICTURES, version));
				}
			} break;
			case UpdateType.UPDATE_MYCONTACTS: {
				if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS) && isShowMyContact) {
					// Contacts are requested with mFunSpotId and the app code; the GET_MY_CONTACTS
					// response closes the entry.
					mWSGetContacts.getContacts(mFunSpotId, mSessionManager.getAppCode(), "fr");
					mUpdating.put(UpdateType.UPDATE_MYCONTACTS, new UpdateBean(UpdateType.UPDATE_MYCONTACTS, version));
				}
			} break;
			case UpdateType.UPDATE_MYVIDEOS: {
				if (!mUpdating.containsKey(UpdateType.UPDATE_MYVIDEOS) && isShowMyVideo) {
					mWSGetVideos.getVideos(mFunSpotId, "fr");
					mUpdating.put(UpdateType.UPDATE_MYVIDEOS, new UpdateBean(UpdateType.UPDATE_MYVIDEOS, version));
				}
			} break;
			case UpdateType.UPDATE_MYPLACES: {
				if (!mUpdating.containsKey(UpdateType.UPDATE_MYPLACES) && isShowMyPlace) {
					// Places are requested by app code; the place events that follow finish the
					// section.
					mWSGetPlaces.getPlace(mSessionManager.getAppCode(), mSessionManager.getLanguage("fr"), "fr");
					mUpdating.put(UpdateType.UPDATE_MYPLACES, new UpdateBean(UpdateType.UPDATE_MYPLACES, version));
				}
			} break;
			case UpdateType.UPDATE_MYCOUPONS: {
				if (!mUpdating.containsKey(UpdateType.UPDATE_MYCOUPONS) && isShowMyCoupon) {
					// The request is skipped when mFunSpotId is null, but the entry is still
					// recorded, which blocks later coupon updates until mUpdating is cleared.
					if (mFunSpotId != null) {
						mWSGetCoupons.getCoupons(Long.parseLong(mArticleID), "fr");
					}
					mUpdating.put(UpdateType.UPDATE_MYCOUPONS, new UpdateBean(UpdateType.UPDATE_MYCOUPONS, version));
				}
			} break;
			case UpdateType.UPDATE_ANNONCEO: {
				if (!mUpdating.containsKey(UpdateType.UPDATE_ANNONCEO) && isShowAnnonceo) {
					// Starts the ads walk at the theme level; GET_ADS_THEMS continues it.
					mWSGetAds.getThemeList(ANNONCEO_KEY, 
							mSessionManager.getLanguage("fr"), "fr");
					mUpdating.put(UpdateType.UPDATE_ANNONCEO, new UpdateBean(UpdateType.UPDATE_ANNONCEO, version));
				}
			} break;
			case UpdateType.UPDATE_MYAPPS: {
				if (!mUpdateAll.contains(UpdateType.UPDATE_MYAPPS) 
						&& isShowMyApps) {
					// PlaceAppIsChooseTheme selects the category walk over a single request for
					// all themes; either way, the section is then marked as running in mUpdateAll.
					if ("true".equals(mTAConfigs.getConfig("PlaceAppIsChooseTheme"))) {
						mWSGetThemeCates.getThemeCategories(ANNONCEO_KEY, 
								mSessionManager.getLanguage("fr"), "fr");
					} else {
						mWSGetThemes.getThemes(mSessionManager.getAppCode(), 
								ANNONCEO_KEY, "fr");
					}
					mUpdateAll.add(UpdateType.UPDATE_MYAPPS);
				}
			} break;
			case UpdateType.UPDATE_CART: {
				if (!mUpdateAll.contains(UpdateType.UPDATE_CART) 
						&& isShowCart) {
					// Uses the separate cart controller, which cancelAll does not cancel, with the
					// id that getStoreId derives from the configs.
					mCartWSControl.getCountries(ANNONCEO_KEY, 
							getStoreId(),
							mSessionManager.getLanguage("fr"), "fr");
					mUpdateAll.add(UpdateType.UPDATE_CART);
				}
			} break;
			case UpdateType.UPDATE_NOTIFY: {
				if (!mUpdateAll.contains(UpdateType.UPDATE_NOTIFY)
						&& isShowNotify) {
					mWSGetNotify.getThemeList(mArticleID,
							mSessionManager.getLanguage("fr"), "fr");
					mUpdateAll.add(UpdateType.UPDATE_NOTIFY);
				}
			} break;
			case UpdateType.UPDATE_SETTINGS:
				// Starts whenever it is not already running, with no switch check, and always
				// joins the gated set.
				if (!mUpdateAll.contains(UpdateType.UPDATE_SETTINGS)) {
					mWSGetLanguage.getLanguage(mSessionManager.getAppCode(), "fr");
					mUpdateAll.add(UpdateType.UPDATE_SETTINGS);
				}
				break;
			case UpdateType.UPDATE_ALERT: {
				// Without a device id no request is sent, but the entry is still recorded,
				// blocking later alert updates until cancelAll or updateAll clears mUpdating.
				if (!mUpdating.containsKey(UpdateType.UPDATE_ALERT)) {
					String mDeviceId = mSessionManager.getDeviceID();
					if (mDeviceId != null && mDeviceId.length() > 0) {
						mWsGetAlertDevice.getAlertDevice(mSessionManager.getAppCode(),
								mDeviceId, "fr", mSessionManager.getLanguage("fr"));
					}
					mUpdating.put(UpdateType.UPDATE_ALERT, new UpdateBean(UpdateType.UPDATE_ALERT, version));
				}
			} break;
			default:
				break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The service is not recreated after being killed. Work is driven by the broadcasts it
		// takes while it exists, and by a start request's "type", taken the same way.
		if (intent != null && intent.hasExtra("type")) {
			// onStartCommand runs on the main thread, the same thread that delivers the receiver's
			// broadcasts, so both paths update the trackers from one thread.
			receiver.onReceive(this, intent);
		}
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// Unregistering stops further update broadcasts; requests and tasks already running are
		// not cancelled here.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Two kinds of failure handling. Versioned sections only drop their mUpdating entry, so they
	 * can be retried, save no version and do not report to the update-all run. Gated sections drop
	 * their mUpdateAll entry, set isFail and call checkToFinishUpdateAll, which ends the run with
	 * is_success=false.
	 */
	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String error) {
		Log.d(TAG, wsControl.toString() + " - " + flag);
		switch(flag) {
		case GET_CONFIG_LANGUAGE:
		case GET_TRANSLATION: {
			// No completion broadcast is sent for this failure; since the record is gone, a later
			// plain UPDATE_ALL can start again.
			mUpdating.remove(UpdateType.UPDATE_ALL);
			Log.i(TAG, "Fail UpdateAll");
		} break;
		
		case GET_THEME_CATEGORY:
		case GET_THEME:
		case GET_ALL_THEME:  {
			mUpdateAll.remove(UpdateType.UPDATE_MYAPPS);
			isFail = true;
			
			checkToFinishUpdateAll();
			
			Log.i(TAG, "Fail Update MyApps");
		} break;
		
		case GET_PLACE:
		case GET_EVENT: {
			mUpdating.remove(UpdateType.UPDATE_MYPLACES);
			Log.i(TAG, "Fail Update Place");
		} break;
		
		case GET_COUPON: {
			mUpdating.remove(UpdateType.UPDATE_MYCOUPONS);
			Log.i(TAG, "Fail Update Coupon");
		} break;
		
		case GET_STORE_CATEGORY: 
		case GET_STORE_SUB_CATEGORY:
		case GET_STORE_ITEM: {
			// Failures are routed by store id in the same 1, 2, 3 order as responses; an id
			// matching no store changes nothing.
			int storeId = ((StoreWSControl)wsControl).getStoreId();
			if (storeId == mStore1ID) {
				mUpdating.remove(UpdateType.UPDATE_STORE1);
				Log.i(TAG, "Fail Update Store1");
			} else if (storeId == mStore2ID) {
				mUpdating.remove(UpdateType.UPDATE_STORE2);
				Log.i(TAG, "Fail Update Store2");
			} else if (storeId == mStore3ID) {
				mUpdating.remove(UpdateType.UPDATE_STORE3);
				Log.i(TAG, "Fail Update Store3");
			}
		} break;
		
		case GET_PICTURE:
		case GET_GALLERY_CATS:
		case GET_GALLERY_ITEMS: {
			mUpdating.remove(UpdateType.UPDATE_PICTURES);
			Log.i(TAG, "Fail Update Picture");
		} break;
		
		case GET_VIDEO: {
			mUpdating.remove(UpdateType.UPDATE_MYVIDEOS);
			Log.i(TAG, "Fail Update Videos");
		} break;
		
		case GET_ALERT_SETTINGS: {
			mUpdating.remove(UpdateType.UPDATE_ALERT);
			Log.i(TAG, "Fail Update Alert");
		} break;
		
		case GET_LANGUAGE: {
			mUpdateAll.remove(UpdateType.UPDATE_SETTINGS);
			isFail = true;
			Log.i(TAG, "Fail Update Setting");
			
			checkToFinishUpdateAll();
		} break;
		
		case GET_EVENT_CATEGORY:
		case GET_EVENT_LANGUAGE: {
			mUpdating.remove(UpdateType.UPDATE_EVENT);
			Log.i(TAG, "Fail Update Event");
		} break;
		
		case GET_EVENT_HOME:
		case GET_NEWS_HOME:
		case GET_EVENT_NEWS_HOME: {
			mUpdateAll.remove(UpdateType.UPDATE_HOME);
			isFail = true;
			Log.i(TAG, "Fail Update Home");
			checkToFinishUpdateAll();
		} break;
		
		case GET_NEWS: {
			mUpdating.remove(UpdateType.UPDATE_NEWS);
			Log.i(TAG, "Fail Update New");
		} break;
		
		case GET_COUNTRY: {
			mUpdateAll.remove(UpdateType.UPDATE_CART);
			isFail = true;
			
			checkToFinishUpdateAll();
			
			Log.i(TAG, "Fail Update Cart");
		} break;
		
		case GET_ADS_THEMS: 
		case GET_ADS_SUBTHEMES:
		case GET_ADS_LIST:
		case GET_ADS_IMAGES: {
			mUpdating.remove(UpdateType.UPDATE_ANNONCEO);
			Log.i(TAG, "Fail Update Annonceo");
		} break;
		case GET_MY_CONTACTS: {
			mUpdating.remove(UpdateType.UPDATE_MYCONTACTS);
		} break;
		case GET_NOTIFY_THEMES: {
			mUpdateAll.remove(UpdateType.UPDATE_NOTIFY);
			isFail = true;
			Log.i(TAG, "Fail Update Notify");
			checkToFinishUpdateAll();
		} break;
		default: 
			break;
		}
	}
	
	/**
	 * Values of the type extra. RELOAD, -1, is what the receiver assumes when type is missing; 0
	 * is the update-all run itself, and the rest name the sections.
	 */
	public class UpdateType {
		public static final int RELOAD = -1;
		public static final int UPDATE_ALL = 0;
		public static final int UPDATE_STORE1 = 1;
		public static final int UPDATE_STORE2 = 2;
		public static final int UPDATE_STORE3 = 3;
		public static final int UPDATE_HOME = 4;
		public static final int UPDATE_EVENT = 5;
		public static final int UPDATE_NEWS = 6;
		public static final int UPDATE_PICTURES = 7;
		public static final int UPDATE_MYCONTACTS = 8;
		public static final int UPDATE_MYVIDEOS = 9;
		public static final int UPDATE_MYPLACES = 10;
		public static final int UPDATE_MYCOUPONS = 11;
		public static final int UPDATE_ANNONCEO = 12;
		public static final int UPDATE_MYAPPS = 13;
		public static final int UPDATE_CART = 14;
		public static final int UPDATE_NOTIFY = 15;
		public static final int UPDATE_SETTINGS = 16;
		public static final int UPDATE_ALERT = 17;
		
	}
	
	/**
	 * In-progress record kept in mUpdating; on completion, a section saves version to the session
	 * only when it is positive.
	 */
	private class UpdateBean {
		int type;
		int version;
		
		public UpdateBean(int type, int version) {
			this.type = type;
			this.version = version;
		}			
	}
	
	/**
	 * Deletes disc-cached images whose URIs are stored under the listed config keys, so the next
	 * load fetches them again; keys with no config value are skipped. It runs from the config task
	 * before the new configs are written, so it sees the previous values.
	 */
	private void clearCacheMainData() {
		String[] keys = {"TabLogoStore", 
				"TabLogoLocation",
				"TabLogoGallery", "TabLogoGallery",
				"TabLogoEvent", "TabLogoNews",
				"TabLogoCoupon", "TabLogoChoose",
				"TabLogoProfile", "TabLogoVideo",
				"TabLogoPlace", "TabLogoSite",
				"TabLogoCart", "TabLogoStore2",
				"TabLogoStore3", "TabLogoSite2",
				"TabLogoSite3", "PlaceTabLogo",
				"TabLogoQuestion", "TabLogoFidel",
				"TabLogoMember", "TabLogoAnnonce", 
				"TabLogoRssFeed1", "TabLogoRssFeed2",
				"TabLogoRssFeed3", "TabLogoShare",
				"TabLogoQRReader", "TabLogoMyContact",
				"TabLogoFavori", "TabLogoNotify",
				"TabLogoNotify2", "TabLogoPostCard",
				"TabLogoForm", "TabLogoBRReader",
				"TabLogoRFReader", "TabLogoIBReader",
				"TabLogoSpecific", "TabLogoLangue",
				"TabHomeLogo", "TabHomeLogo",
				"TabLogoContact"
		};
		
		for (String key : keys) {
			if (key != null && mTAConfigs.getConfig(key) != null) {
				File file = ImageLoader.getInstance().getDiscCache().get(mTAConfigs.getConfig(key));
				// The cache returns a file for the URI whether or not it was ever cached, so
				// existence is checked before deleting.
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}
}
