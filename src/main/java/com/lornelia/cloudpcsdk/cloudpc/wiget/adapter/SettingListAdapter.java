/*
 * Builds the settings list from a fixed array of titles, pairing each position with the icon at
 * the same index in imgIds and styling a divider below the row. Positions 2 and 5 get a thick gray
 * separator, other rows get a one-pixel line, and the last row gets none.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.sunmoonlib.util.DimenTable;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.CommonAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * <p>Description：MineFrag 设置列表</p>
 */

public class SettingListAdapter extends CommonAdapter<String>{

    private final int[] imgIds = {R.mipmap.dl_mine_charge,
                                  R.mipmap.dl_mine_points,
                                  R.mipmap.dl_mine_records,
                                  R.mipmap.dl_mine_testdelay,
                                  R.mipmap.dl_mine_help,
                                  R.mipmap.dl_mine_help
                                  };
    private Context mContext;

    public SettingListAdapter(Context context, String[] titles) {
        super(context, R.layout.dl_view_minefrag_item);
        // Arrays.asList gives a fixed-size list backed by the titles array.
        List<String> list = Arrays.asList(titles);
        setDatas(list);
        mContext = context;
    }

    @Override
    public void convert(ViewHolder viewHolder, String s, int position) {
        // Only the first six positions, the length of imgIds, are bound; rows past that keep their
        // views unfilled.
        if (position < imgIds.length) {
            viewHolder.getTextView(R.id.mineFrag_item_content).setText(s);
            viewHolder.getImageView(R.id.mineFrag_item_img).setImageResource(imgIds[position]);
            View dividerView = viewHolder.getView(R.id.mineFrag_item_divider);
            dividerView.setVisibility(View.VISIBLE);
            // 设置divider_view显示
            ViewGroup.LayoutParams lp = dividerView.getLayoutParams();
            if (lp == null)
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // The thick case is checked first, so with six titles the last row, position 5, still
            // shows its separator; with four titles, position 3 is last and its divider is hidden.
            if (position == 2 || position == 5) {
                lp.height = px(18);
                dividerView.setLayoutParams(lp);
                dividerView.setBackgroundColor(mContext.getResources().getColor(R.color.dl_light_gray));
            } else if (position != getDatas().size() - 1){
                lp.height = 1;
                dividerView.setLayoutParams(lp);
                dividerView.setBackgroundColor(mContext.getResources().getColor(R.color.dl_divider_color));
            } else {
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * pxIndex indexes DimenTable.pxDimenIds rather than being a size; the dimension resource found
     * there gives the pixel height.
     */
    private int px(int pxIndex) {
        return mContext.getResources().getDimensionPixelSize(DimenTable.pxDimenIds[pxIndex]);
    }
}
