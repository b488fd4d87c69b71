/*
 * A ViewPager with its own adapter over a private copy of the URL list. setViewUrls replaces that
 * copy, rebuilds the pages and returns to the first. Each page is a new ImageView, handed to the
 * ImageLoader if one is set, and a tap calls the listener with that page's position. The loader is
 * read only when a page is built, so pages built before setImageLoader show just the background
 * colour.
 */
package com.velberio.internetbar.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image pager for the home banners: one page per URL, drawn by the given ImageLoader; a tap on a
 * page reports its position.
 */
public class SimpleBanner extends ViewPager {
    private final List<String> urls = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerItemClickListener listener;

    public SimpleBanner(Context context) {
        this(context, null);
    }

    public SimpleBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new BannerAdapter());
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the pager. A null
     * argument throws from addAll.
     */
    public void setViewUrls(List<String> viewUrls) {
        urls.clear();
        urls.addAll(viewUrls);
        getAdapter().notifyDataSetChanged();
        setCurrentItem(0);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so new URLs
         * show even at positions that already had pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Placeholder colour shown until the loader draws, or for good when no loader is set.
            image.setBackgroundColor(Color.rgb(0x4A, 0x7B, 0xC8));
            image.setContentDescription("banner " + (position + 1));
            if (imageLoader != null) {
                imageLoader.displayImage(container.getContext(), urls.get(position), image);
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is the index into urls when the page was built. Since
                        // setViewUrls rebuilds all pages, it matches the current list.
                        listener.onBannerItemClick(position);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface ImageLoader {
        void displayImage(Context context, String imagePath, ImageView imageView);
    }

    public interface OnBannerItemClickListener {
        void onBannerItemClick(int position);
    }
}
