/*
 * Picks a random default placeholder drawable id, either from an array of plain icons or from a
 * parallel array of circular ones, each holding six entries. The class cannot be instantiated: the
 * constructor throws, even when it is called by reflection.
 */
package com.lornelia.gamestream.core.utils;

import com.lornelia.gamestream.core.R;

import java.util.Random;

public class PlaceHolderIconFactory {

    private static final int[] DEF_PLACEHOLDER_ID = {R.drawable.dl_default_placeholder_1, R.drawable.dl_default_placeholder_2, R.drawable.dl_default_placeholder_3, R.drawable.dl_default_placeholder_4, R.drawable.dl_default_placeholder_5, R.drawable.dl_default_palceholder_6};// 默认显示的图标资源
    private static final int[] DEF_PLACEHOLDER_ROUND_ID = {R.drawable.dl_default_placeholder_circle_1, R.drawable.dl_default_placeholder_circle_2, R.drawable.dl_default_placeholder_circle_3, R.drawable.dl_default_placeholder_circle_4, R.drawable.dl_default_placeholder_circle_5, R.drawable.dl_default_palceholder_circle_6};// 圆形默认图标
    /**
     * One Random is shared by both methods. nextInt(length) yields 0 to 5 here, which is always a
     * valid index.
     */
    private static Random mRandom = new Random();

    private PlaceHolderIconFactory() {
        throw new UnsupportedOperationException("Placeholder cannot be initialzed");
    }

    /**
     * Each call is independent, so consecutive calls may return the same id.
     */
    public static int provideDefCirclePlaceholder() {
        int pos = mRandom.nextInt(DEF_PLACEHOLDER_ROUND_ID.length);
        return DEF_PLACEHOLDER_ROUND_ID[pos];
    }

    public static int provideDefPlaceholder() {
        int pos = mRandom.nextInt(DEF_PLACEHOLDER_ID.length);
        return DEF_PLACEHOLDER_ID[pos];
    }
}
