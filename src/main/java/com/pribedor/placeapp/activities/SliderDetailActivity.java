/*
 * Shows a swipeable pager of EventNews items, read from the intent under "items", opened at the
 * page given by "position", and shares the page on screen. initComponents builds the pager over
 * the list and adds a share button, whose handler passes the pager's current item to onShare.
 * onShare offers four translated choices in a dialog, and each choice builds its own message from
 * the item's title, description and photo. Mail and Twitter attach the photo only when the image
 * loader's disk cache already holds it. finish adds a slide animation to every close.
 */
package com.pribedor.placeapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.SliderDetailPagerAdapter;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.etam.R;

import java.io.File;
import java.util.List;

public class SliderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both the pager adapter and the share handler index into this list by pager position.
     */
    private List<EventNews> mItems;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_event_detail;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void initComponents() {
        setNavTitle(R.string.app_name);

        // Unchecked cast: the extra must be a serialized List of EventNews, and a null list
        // reaches the adapter without any check here.
        mItems = (List<EventNews>) getIntent().getSerializableExtra("items");
        mPager = (ViewPager)findViewById(R.id.viewpager);
        mPager.setAdapter(new SliderDetailPagerAdapter(this, mItems));

        // Position 0 is skipped because a ViewPager already starts at page 0.
        int position = getIntent().getIntExtra("position", 0);
        if (position > 0) {
            mPager.setCurrentItem(position);
        }

        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Jumps to the same starting page again, this time only for a non-empty list; both jumps
        // read the same extra with the same default.
        if (mItems != null && mItems.size() > 0) {
            mPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        }

        showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the page on screen at tap time, so the user shares whatever they swiped
                // to, not the page they opened.
                onShare(mItems.get(mPager.getCurrentItem()), mPager.getCurrentItem());

            }
        });

    }

    @Override
    protected void addListener() {
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that every close of this screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only the imv_menu view closes the screen; clicks on any other id do nothing.
        switch (v.getId()) {
            case R.id.imv_menu:
                finish();
                break;
            default:
                break;
        }
    }

    public void onShare(final EventNews item, final int position) {

        // The order of these labels fixes the indices 0 to 3 that the switch below handles, so the
        // two must be reordered together.
        String[] shareItems = {
                mTATranslations.getTranslation("sms", "SMS").getValue(),
                mTATranslations.getTranslation("mail", "Mail").getValue(),
                mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
                mTATranslations.getTranslation("menu_tw", "Twitter").getValue()};
        AlertDialog.Builder builder = new AlertDialog.Builder(SliderDetailActivity.this);
        builder.setTitle(mTATranslations.getTranslation("share_with", "Partager avec").getValue());
        builder.setItems(shareItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // SMS
                        // The SMS body is the title, followed by the description on a new line
                        // when the description is non-empty. Exceptions from starting the SMS app,
                        // such as no app handling smsto, are caught and printed instead of
                        // crashing.
                        try {
                            StringBuilder content = new StringBuilder();
                            content.append(item.getTitle());
                            if (item.getDescription() != null && item.getDescription().length() > 0) {
                                content.append("\n").append(item.getDescription());
                            }

                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                            smsIntent.putExtra("sms_body", content.toString());
                            startActivity(smsIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 1: // Mail
                        // The mail body is the bold title, then the description with each newline
                        // turned into <br/>. Html.fromHtml turns this markup into styled text for
                        // EXTRA_TEXT.
                        StringBuilder html = new StringBuilder();
                        html.append("<b>").append(item.getTitle()).append("</b>");
                        if (item.getDescription() != null && item.getDescription().length() > 0) {
                            html.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
                        }

                        Intent emailIntent = new Intent(
                                Intent.ACTION_SENDTO);
                        emailIntent.setType("text/html");
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,  Html.fromHtml(html.toString()));

                        // The photo is attached only if the image loader already has it in its
                        // disk cache, under the URL the pages show it from. Nothing is downloaded
                        // here.
                        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                            // An item whose type is "EV", in any case, uses the EventGroup upload
                            // path and every other type uses the news path. For example, type
                            // "ev", id 12 and photo "a.jpg" give EventGroup/12/a.jpg.
                            String photoUrl = "EV".equalsIgnoreCase(item.getType()) ? "http://fr.events.example/upload/EventGroup/" + item.getId()
                                    + "/" + item.getPhoto() : "http://fr.events.example/upload/news/" + item.getId() + "/" + item.getPhoto();
                            File file = ImageLoader.getInstance().getDiscCache().get(photoUrl);
                            if (file.exists()) {
                                Uri streamUri = Uri.parse("file://" + file);
                                emailIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
                            }
                        }

                        // The chooser lets the user pick which mail app sends the message.
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));

                        break;
                    case 2: // Facebook
                        // With a photo, the post is a story carrying name, caption, description,
                        // link and picture. The link is the item's news URL, or the image URL when
                        // there is no news URL. Without a photo it is a plain status holding just
                        // the text.
                        ShareKitMessage message = new ShareKitMessage();

                        StringBuilder content = new StringBuilder();
                        content.append(item.getTitle());
                        if (item.getDescription() != null && item.getDescription().length() > 0) {
                            content.append("\n").append(item.getDescription());
                        }

                        message.setMessage(content.toString());
                        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                            message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                            message.setName(item.getTitle());
                            message.setCaption(item.getDescription());
                            message.setDescription(item.getDescription());
                            String imageUrl = "EV".equalsIgnoreCase(item.getType()) ? "http://fr.events.example/upload/EventGroup/" + item.getId()
                                    + "/" + item.getPhoto() : "http://fr.events.example/upload/news/" + item.getId() + "/" + item.getPhoto();

                            message.setLink(item.getNewsUrl() == null ? imageUrl : item.getNewsUrl());
                            message.setPicture(imageUrl);

                        }
                        else {
                            message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                        }

                        shareFB(message);

                        break;
                    case 3: // Twitter
                        message = new ShareKitMessage();

                        content = new StringBuilder();
                        content.append(item.getTitle());
                        // The URL is built before the photo check, but it is only looked up in the
                        // cache when the photo name is non-empty.
                        String attachmentUrl = "EV".equalsIgnoreCase(item.getType()) ? "http://fr.events.example/upload/EventGroup/" + item.getId()
                                + "/" + item.getPhoto() : "http://fr.events.example/upload/news/" + item.getId() + "/" + item.getPhoto();

                        // The post becomes a story with the cached file path as its picture only
                        // when the photo is already in the cache. With no photo, or a photo not
                        // yet cached, it falls back to a plain status.
                        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                            File file = ImageLoader.getInstance().getDiscCache().get(attachmentUrl);
                            if (file.exists()) {
                                message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                message.setPicture(file.getPath());
                            }
                            else {
                                message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                            }
                        }
                        else {
                            message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                        }

                        // Trim the description to fit the tweet length, leaving room for an attached picture
                        if (item.getDescription() != null && item.getDescription().length() > 0) {
                            // The room left for the description is 140 characters minus the title
                            // and minus 1 for the newline. A story gives up 23 more for the
                            // picture. For example, a 50-character title with no picture leaves 89
                            // characters.
                            int maxContentLength = 140 - content.length() - 1;
                            if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                maxContentLength -= 23;
                            }
                            // A description exactly as long as the limit still fits whole, with no
                            // ellipsis.
                            if (item.getDescription().length() <= maxContentLength) {
                                content.append("\n").append(item.getDescription());
                            }
                            else if (maxContentLength > 3) {
                                // A description longer than the limit keeps its first
                                // maxContentLength − 3 characters plus "...". With the limit of
                                // 86, that is 83 characters and the ellipsis. A title that leaves
                                // no room goes out alone.
                                content.append("\n").append(item.getDescription().substring(0, maxContentLength - 3  )).append("...");
                            }
                        }

                        // The final text is the title alone or the title with a full or shortened
                        // description, whatever type was chosen above.
                        message.setMessage(content.toString());

                        shareTwitter(message);
                        break;
                }
            }
        });
        builder.create().show();
    }
}
