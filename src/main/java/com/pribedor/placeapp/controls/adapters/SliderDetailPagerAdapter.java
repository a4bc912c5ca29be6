/*
 * Supplies ViewPager pages for a list of EventNews. Each page is inflated from item_slider_detail
 * and filled with title and description, and its photo is loaded by URL when the item has one.
 * Each page's view is itself the key object, which isViewFromObject matches by identity and
 * destroyItem removes.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribedor.placeapp.objects.EventNews;
import com.sollatra.etam.R;

import java.util.List;

/**
 * The pages of the home slider's items: photo, title and description.
 */
public class SliderDetailPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<EventNews> mItems;

    public SliderDetailPagerAdapter(Context context, List<EventNews> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EventNews item = mItems.get(position);
        // Inflated without attaching and then added by hand below, since a PagerAdapter must add
        // the page to the container itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_slider_detail, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_description)).setText(item.getDescription());
        // Items with no photo load nothing, leaving the image view as the layout sets it.
        if (!TextUtils.isEmpty(item.getPhoto())) {
            // The URL the share menu finds the cached photo under: events under
            // upload/EventGroup, news under upload/news.
            String url = "EV".equalsIgnoreCase(item.getType()) ? "http://fr.events.example/upload/EventGroup/" + item.getId()
                    + "/" + item.getPhoto() : "http://fr.events.example/upload/news/" + item.getId() + "/" + item.getPhoto();
            // Type "EV" in any case picks the event folder, and any other type, including null,
            // picks the news folder. E.g. type "ev", id 7 and photo "a.jpg" give
            // .../upload/EventGroup/7/a.jpg.
            ImageLoader.getInstance().displayImage(url, (ImageView) view.findViewById(R.id.img_photo));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
