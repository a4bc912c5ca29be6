package com.pribedor.placeapp.activities.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.etam.R;

/**
 * Every screen: a nav bar (title, left and right buttons) in the place's colours above the
 * layout of initLayout(), then initComponents() and addListener().
 */
public abstract class BaseActivity extends FragmentActivity {

    protected ConfigsTableAdapter mTAConfigs;
    protected TranslationsTableAdapter mTATranslations;
    protected SessionManager mSessionManager;

    private TextView mTvNavTitle;
    private ImageView mBtnNavLeft;
    private ImageView mBtnNavRight;

    protected abstract int initLayout();

    protected abstract void initComponents();

    protected abstract void addListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTAConfigs = new ConfigsTableAdapter(this);
        mTATranslations = new TranslationsTableAdapter(this);
        mSessionManager = new SessionManager(this);

        setContentView(R.layout.activity_base);
        mTvNavTitle = (TextView) findViewById(R.id.tv_nav_title);
        mBtnNavLeft = (ImageView) findViewById(R.id.btn_nav_left);
        mBtnNavRight = (ImageView) findViewById(R.id.btn_nav_right);
        // The colours are configured as hex without '#'.
        String colorNav = mTAConfigs.getConfig("color_nav");
        if (colorNav != null) {
            findViewById(R.id.layout_nav_bar).setBackgroundColor(Color.parseColor("#" + colorNav));
        }
        mTvNavTitle.setTextColor(getColorNavText());
        getLayoutInflater().inflate(initLayout(), (ViewGroup) findViewById(R.id.layout_content));

        initComponents();
        addListener();
    }

    public void setNavTitle(String title) {
        mTvNavTitle.setText(title);
    }

    protected void setNavTitle(int resId) {
        mTvNavTitle.setText(resId);
    }

    public String getNavTitle() {
        return mTvNavTitle.getText().toString();
    }

    protected void showNavBtnLeft(String iconUrl, int defaultIconRes, View.OnClickListener listener) {
        showNavButton(mBtnNavLeft, iconUrl, defaultIconRes, listener);
    }

    public void showNavBtnRight(String iconUrl, int defaultIconRes, View.OnClickListener listener) {
        showNavButton(mBtnNavRight, iconUrl, defaultIconRes, listener);
    }

    public void hideNavBtnRight() {
        mBtnNavRight.setVisibility(View.GONE);
    }

    /**
     * Shows the configured icon, or the given drawable while it loads and when none is set.
     */
    private void showNavButton(ImageView button, String iconUrl, int defaultIconRes,
                               View.OnClickListener listener) {
        if (TextUtils.isEmpty(iconUrl)) {
            button.setImageResource(defaultIconRes);
        } else {
            ImageLoader.getInstance().displayImage(iconUrl, button, new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultIconRes)
                    .showImageOnFail(defaultIconRes)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build());
        }
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The configured text colour, black when none is set.
     */
    protected int getTextColor() {
        String value = mTAConfigs.getConfig("color_text");
        return value != null ? Color.parseColor("#" + value) : Color.BLACK;
    }

    /**
     * The configured colour of the nav bar's texts, white when none is set.
     */
    protected int getColorNavText() {
        String value = mTAConfigs.getConfig("color_nav_text");
        return value != null ? Color.parseColor("#" + value) : Color.WHITE;
    }

    /**
     * Gives the button the nav bar's colours, when both are configured.
     */
    protected void setBtnBackground(Button button) {
        String colorNormal = mTAConfigs.getConfig("color_nav");
        String colorPressed = mTAConfigs.getConfig("color_active");
        if (colorNormal != null && colorPressed != null) {
            button.setBackground(new IStateListDrawable(colorNormal, colorPressed));
        }
    }

    /**
     * Shares on Facebook. Stand-in for the Facebook sign-in share service: hands the message to
     * Android's share chooser (see share).
     */
    protected void shareFB(ShareKitMessage message) {
        share(message);
    }

    /**
     * Shares on Twitter. Stand-in for the Twitter sign-in share service: hands the message to
     * Android's share chooser (see share).
     */
    protected void shareTwitter(ShareKitMessage message) {
        share(message);
    }

    /**
     * Stand-in for the sign-in share services: offers the message's text and link (and the
     * picture's URL) to the apps of Android's ACTION_SEND chooser; a picture given as a local
     * path goes as the attached stream.
     */
    private void share(ShareKitMessage message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, message.getName());
        StringBuilder text = new StringBuilder(message.getMessage());
        if (message.getLink() != null) {
            text.append("\n").append(message.getLink());
        }
        String picture = message.getPicture();
        if (picture != null && picture.startsWith("/")) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + picture));
        } else if (picture != null && !picture.equals(message.getLink())) {
            text.append("\n").append(picture);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(intent, null));
    }
}
