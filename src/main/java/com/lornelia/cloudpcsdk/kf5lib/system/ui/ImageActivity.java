/*
 * Shows a list of image URLs, passed in the launching intent, as swipeable pages with a "position
 * of total" indicator. onCreate reads the start index and URLs, builds one ImageDetailFragment
 * page per URL through ImagePagerAdapter, and keeps the indicator in step through a page-change
 * listener. The current page is written to the saved state.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.kf5lib.system.fragment.ImageDetailFragment;

import java.util.List;

public class ImageActivity extends FragmentActivity {
    private ViewPager viewPager;
    private TextView indicatorView;
    private int currentPosition;
    private List<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kf5_image_detail_pager);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("STATE_POSITION");
        } else {
            currentPosition = getIntent().getIntExtra("image_index", 0);
        }
        imageUrls = (List<String>) getIntent().getStringArrayListExtra("image_urls");

        viewPager = (ViewPager) findViewById(R.id.kf5_pager);
        indicatorView = (TextView) findViewById(R.id.kf5_indicator);
        // The URL list is copied into an array that the adapter keeps for its lifetime.
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageUrls.toArray(new String[imageUrls.size()])));
        indicatorView.setText(getString(R.string.kf5_viewpager_indicator, 1, viewPager.getAdapter().getCount()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }


            public void onPageSelected(int arg0) {
                // Pages are zero-based, so page 2 is shown as position 3 of the adapter's count.
                indicatorView.setText(getString(R.string.kf5_viewpager_indicator, arg0 + 1, viewPager.getAdapter().getCount()));
            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The listener is already registered, so a start index of 3 fires onPageSelected and the
        // indicator reads 4 of the total. Index 0 leaves the 1 set above.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby page fragments and stores the state of the ones
     * it removes.
     */
    private static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final String[] urls;

        private ImagePagerAdapter(FragmentManager fm, String[] urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A null array gives zero pages rather than an exception.
            return urls == null ? 0 : urls.length;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(urls[position]);
        }
    }
}
