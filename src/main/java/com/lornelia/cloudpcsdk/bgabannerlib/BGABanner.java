/*
 * RelativeLayout holding a ViewPager with one ImageView page per model and a tip TextView pinned
 * to the bottom. setData rebuilds the pages. Each ImageView gets a click handler that reports to
 * the Delegate and is filled by the Adapter if one is set, and an inner PagerAdapter hands out
 * these prebuilt views. Page changes update the tip. autoPlayTask advances one page every 3
 * seconds, wrapping to the first; it is stopped on detach and restarted on attach. The Adapter
 * must be set before setData, because pages are filled only there.
 */
package com.lornelia.cloudpcsdk.bgabannerlib;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播: 每个数据一页 (ViewPager), 可自动播放, 点击交给 Delegate, 填充交给 Adapter
 */
public class BGABanner extends RelativeLayout {
    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final TextView tipView;
    private final List<ImageView> itemViews = new ArrayList<>();
    private List<?> models = new ArrayList<>();
    private List<String> tips;
    private Delegate delegate;
    private Adapter adapter;
    private boolean autoPlayAble = true;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (itemViews.size() > 1) {
                // The modulo wraps the last page back to the first, e.g. page 2 of 3 goes to 0;
                // the task reposts itself only while there is more than one page.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % itemViews.size(), true);
                postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tipView = new TextView(context);
        tipView.setVisibility(GONE);
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(tipView, tipParams);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return itemViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = itemViews.get(position);
                // The same ImageView instance is added and removed as pages scroll in and out;
                // pages are only rebuilt by setData.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so
                // rebuilt itemViews replace the old ones.
                return POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTip(position);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void setData(List<?> models, List<String> tips) {
        // A null list is treated as empty, so no pages are built and auto play stays off.
        this.models = models == null ? new ArrayList<>() : models;
        this.tips = tips;
        itemViews.clear();
        for (int i = 0; i < this.models.size(); i++) {
            final int position = i;
            final ImageView itemView = new ImageView(getContext());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onBannerItemClick(BGABanner.this, itemView, BGABanner.this.models.get(position), position);
                    }
                }
            });
            // The Adapter is called only here, so one set after setData does not fill existing
            // pages.
            if (adapter != null) {
                adapter.fillBannerItem(this, itemView, this.models.get(i), i);
            }
            itemViews.add(itemView);
        }
        // Refreshes the pager with the new pages, resets to the first page and its tip, and then
        // restarts the 3 s countdown.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        showTip(0);
        restartAutoPlay();
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        restartAutoPlay();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    private void showTip(int position) {
        // The tip shows only when tips has an entry for the page; e.g. 3 pages with 2 tips hide it
        // on page 2, and null tips always hide it.
        boolean show = tips != null && position < tips.size();
        tipView.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            tipView.setText(tips.get(position));
        }
    }

    private void restartAutoPlay() {
        // Removing first keeps a single pending task, so repeated calls never speed up the cycle.
        removeCallbacks(autoPlayTask);
        if (autoPlayAble && itemViews.size() > 1) {
            postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting task so it does not keep running for a detached banner.
        removeCallbacks(autoPlayTask);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }
}
