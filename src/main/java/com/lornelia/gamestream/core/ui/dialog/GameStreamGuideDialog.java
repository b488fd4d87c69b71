/*
 * Shows a full-screen pager of guide pages with a sliding page indicator, and closes itself when
 * the user drags past the pages. isDragging is updated from the pager's scroll-state callback and
 * read in onPageScrolled, so a finger drag can be told apart from a settling scroll. show resizes
 * the window to match its parent and clears the decor padding after the base show. Any exception
 * from this is logged, not thrown.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.adapter.GameStreamGuideVpAdapter;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.widget.pageindicatorview.PageIndicatorView;
import com.lornelia.gamestream.core.widget.pageindicatorview.animation.type.AnimationType;

/**
 * App 游戏界面使用引导窗口
 */

public class GameStreamGuideDialog extends Dialog {
    /**
     * True only while the pager reports SCROLL_STATE_DRAGGING.
     */
    private boolean isDragging = false;
    private int currentPage = 0;

    public GameStreamGuideDialog(Context context){
        super(context, R.style.dl_style_game_stream_guide_dialog);
    }

    private void initPager() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.vp_game_stream_guide_dialog);
        PageIndicatorView indicatorView = (PageIndicatorView) findViewById(R.id.piv_game_stream_guide_dialog);
        final GameStreamGuideVpAdapter adapter = new GameStreamGuideVpAdapter();
        viewPager.setAdapter(adapter);
        indicatorView.setViewPager(viewPager);
        indicatorView.setAnimationType(AnimationType.SLIDE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 拖动越过页面边界时关闭引导
                boolean dismissable = isDragging && positionOffsetPixels == 0 && position > 0
                        || (positionOffset > 0.9999 && isDragging && currentPage == adapter.getCount() - 1);
                // Because && binds tighter than ||, this closes the guide in either of two cases.
                // The first is a drag that lands exactly on a page after the first (offset pixels
                // 0, position above 0). The second is an offset above 0.9999 while dragging, with
                // currentPage equal to the last adapter index, for example 2 for three pages.
                if(dismissable){
                    dismiss();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragging = (state == ViewPager.SCROLL_STATE_DRAGGING);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_game_stream_guide);
        if(getWindow() != null){
            getWindow().setWindowAnimations(R.style.dl_style_game_stream_guide_dialog);
        }
        initPager();
        // Back cannot close the guide; within this class only the drag test above dismisses it.
        setCancelable(false);
    }

    @Override
    public void show() {
        try{
            super.show();
            if(getWindow() != null){
                WindowManager.LayoutParams wparams = getWindow().getAttributes();
                // Applied after super.show() so the guide fills the whole screen. The decor
                // padding is zeroed so no inset border remains.
                wparams.width = WindowManager.LayoutParams.MATCH_PARENT;
                wparams.height = WindowManager.LayoutParams.MATCH_PARENT;
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                getWindow().setAttributes(wparams);
            }
        }catch (Exception e){
            GSLog.info("GameStreamGuideDialog e: "+e.getMessage());
        }
    }
}
