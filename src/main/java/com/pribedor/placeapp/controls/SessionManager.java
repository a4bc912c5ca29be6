package com.pribedor.placeapp.controls;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollatra.etam.R;

/**
 * The app's stored settings: app code, language, signed-in intranet member, device id and the
 * versions of the synced sections.
 */
public class SessionManager {

    private static final String PREFS = "placeapp_session";

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public SessionManager(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The place this build belongs to, sent with every request.
     */
    public String getAppCode() {
        return mContext.getString(R.string.app_code);
    }

    public String getLanguage() {
        return getLanguage("fr");
    }

    public String getLanguage(String defaultLanguage) {
        return mPrefs.getString("language", defaultLanguage);
    }

    public void setLanguage(String language) {
        mPrefs.edit().putString("language", language).apply();
    }

    /**
     * @return the signed-in member, 0 when nobody is signed in
     */
    public long getIntranetMemberID() {
        return mPrefs.getLong("intranet_member_id", 0);
    }

    public void setIntranetMemberID(long memberId) {
        mPrefs.edit().putLong("intranet_member_id", memberId).apply();
    }

    /**
     * @return the device's push id, null while the device has none
     */
    public String getDeviceID() {
        return mPrefs.getString("device_id", null);
    }

    // The versions of the synced sections, stored once a section has been fetched.

    public void setAppVersion(int version) {
        mPrefs.edit().putInt("app_version", version).apply();
    }

    public void setStore1Version(int version) {
        mPrefs.edit().putInt("store1_version", version).apply();
    }

    public void setStore2Version(int version) {
        mPrefs.edit().putInt("store2_version", version).apply();
    }

    public void setStore3Version(int version) {
        mPrefs.edit().putInt("store3_version", version).apply();
    }

    public void setEventVersion(int version) {
        mPrefs.edit().putInt("event_version", version).apply();
    }

    public void setNewVersion(int version) {
        mPrefs.edit().putInt("news_version", version).apply();
    }

    public void setGalleryVersion(int version) {
        mPrefs.edit().putInt("gallery_version", version).apply();
    }

    public void setMyContactVersion(int version) {
        mPrefs.edit().putInt("my_contact_version", version).apply();
    }

    public void setVideoVersion(int version) {
        mPrefs.edit().putInt("video_version", version).apply();
    }

    public void setPlaceVersion(int version) {
        mPrefs.edit().putInt("place_version", version).apply();
    }

    public void setCouponVersion(int version) {
        mPrefs.edit().putInt("coupon_version", version).apply();
    }

    public void setAnnonceVersion(int version) {
        mPrefs.edit().putInt("annonce_version", version).apply();
    }
}
