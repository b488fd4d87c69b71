/*
 * Provides a base RecyclerView adapter that arranges one adapter list as header views, an optional
 * empty-view slot, data items and footer views, and converts between adapter positions and data
 * positions in both directions. Subclasses supply convert() and may override getViewType();
 * negative view types are reserved for the empty view, headers and footers, and onCreateViewHolder
 * turns them back into the stored views. The constructor registers a data observer and a layout
 * listener on the bound RecyclerView, so inserts, removals, full changes and height changes of the
 * RecyclerView all rerun checkEmptyView. checkEmptyView sizes the empty view and collapses or
 * restores headers and footers according to their tags. Divider and SpanSizeLookup use the same
 * position helpers to space and span items, and ViewHolder caches child views and keeps click
 * listeners and animations in view tags.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.AnimRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Dimension;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ConvertUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.DimenTable;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ViewSizes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类描述: 所有RecyclerView适配器的基类
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    /**                             L o g                               **/

    private static final String TAG = "Z#RecyclerAdapter";

    /**                             F i e l d                           **/

    private final int TYPE_EMPTY_VIEW = -100;
    /**
     * Reserved view types: -100 is the empty view, header i gets -1000 - i and footer i gets
     * -10000 - i, so getViewType results must be non-negative. With 2 headers and 1 footer the
     * types are -1000, -1001 and -10000.
     */
    private final int TYPE_HEADER_START_VALUE = -1000;
    private final int TYPE_FOOTER_START_VALUE = -10000;

    /**
     * The adapter owns this list, and its indexes are the data positions used by the public
     * methods. getDatas exposes it by reference.
     */
    private ArrayList<T> data;
    private ArrayList<View> headers;
    private ArrayList<View> footers;
    /**
     * Once set, the empty view takes one adapter slot right after the headers, even when data
     * exists; checkEmptyView gives it height 0 in that case.
     */
    private View emptyView;
    /**
     * True after checkEmptyView has sized the empty view and stored the heights of hidden headers
     * and footers in their tags; it prevents those heights from being stored a second time.
     */
    private boolean isEmptyViewShowing = false;
    /**
     * ParentHeightWatcher sets this so that checkEmptyView recomputes the empty view height even
     * while the empty view is already showing.
     */
    private boolean isParentHeightChanged = false;

    private OnItemClickListener onItemClickListener;
    private Divider divider;

    private RecyclerView recyclerView;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Indexed by the value getViewType returns; onCreateViewHolder inflates layoutIds[viewType].
     */
    private int[] layoutIds;

    /**                             C o n s t u c t o r                                 **/

    /**
     * 构造方法，只有一种item布局，无需重写getViewType()方法
     *
     * @param recyclerView 要绑定适配器的RecyclerView
     * @param layoutId     item布局ID
     */
    public RecyclerAdapter(RecyclerView recyclerView, int layoutId) {
        // Wraps the single layout in a one-element array, so the default getViewType result 0
        // selects it.
        this(recyclerView, new int[]{layoutId});
    }

    /**
     * 构造方法，多种item布局时需要重写getViewType()方法，返回layoutIds中的下标
     *
     * @param recyclerView 要绑定适配器的RecyclerView
     * @param layoutIds    item布局ID列表
     */
    public RecyclerAdapter(RecyclerView recyclerView, int[] layoutIds) {
        // The context and inflater come from the RecyclerView and are reused by inflate, color,
        // dimen and the other resource helpers.
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
        inflater = LayoutInflater.from(context);
        this.layoutIds = layoutIds;
        data = new ArrayList<>();
        headers = new ArrayList<>();
        footers = new ArrayList<>();

        // The adapter observes its own notifications, so every notifyItemInserted,
        // notifyItemRemoved, notifyItemRangeRemoved and notifyDataSetChanged call re-evaluates the
        // empty view.
        registerAdapterDataObserver(new EmptyViewDataObserver());
        // Listens to layout changes of the RecyclerView itself, so the empty view can be resized
        // to fill a new height.
        recyclerView.addOnLayoutChangeListener(new ParentHeightWatcher());
    }

    /**                             P u b l i c    M e t h o d                          **/

    /**
     * 添加一条数据，并自动刷新
     */
    public void addData(T data) {
        this.data.add(data);
        // The adapter position skips the headers and the empty slot. With 2 headers, an empty view
        // and 3 existing items, the new item at data index 3 is announced at adapter position 6.
        notifyItemInserted(outDataPosition(this.data.size() - 1));
    }

    /**
     * 添加一条数据到指定位置，并自动刷新
     */
    public void addData(T data, int position) {
        // position is a data index; List.add throws IndexOutOfBoundsException if it is greater
        // than the current size.
        this.data.add(position, data);
        notifyItemInserted(outDataPosition(position));
    }

    /**
     * 在原有数据基本上添加一组数据，并自动刷新
     */
    public void addDatas(int position, List<T> datas) {
        if (datas == null)//避免空指针异常
            return;
        // Sends a full refresh instead of a range insert; the observer's onChanged still triggers
        // checkEmptyView.
        this.data.addAll(position, datas);
        notifyDataSetChanged();
    }

    /**
     * 在原有数据基本上添加一组数据，并自动刷新
     */
    public void addDatas(List<T> datas) {
        if (datas == null)//避免空指针异常
            return;
        this.data.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 添加底部视图
     */
    public void addFooterView(View footer) {
        // No notification is sent here, so a footer added after the list is shown appears on the
        // next refresh. The default layout params (full width, wrap content) are applied only when
        // the view has none.
        footers.add(footer);
        if (footer.getLayoutParams() == null)
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 添加底部视图
     */
    public void addFooterView(View footer, int width, int height) {
        footers.add(footer);
        if (footer.getLayoutParams() == null)
            footer.setLayoutParams(new RecyclerView.LayoutParams(width, height));
    }

    /**
     * 添加顶部视图
     */
    public void addHeaderView(View header) {
        // Appends to the end of the header block without notifying the RecyclerView, the same as
        // addFooterView.
        headers.add(header);
        if (header.getLayoutParams() == null)
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 添加顶部视图
     */
    public void addHeaderView(View header, int width, int height) {
        headers.add(header);
        if (header.getLayoutParams() == null)
            header.setLayoutParams(new RecyclerView.LayoutParams(width, height));
    }

    /**
     * 清空所有数据，并自动刷新
     */
    public void clearData() {
        // The size is read before clearing because the removal notice needs the number of items
        // that were there.
        int size = data.size();
        data.clear();
        // The range starts after the headers and the empty slot. For example, 1 header, an empty
        // view and 4 items means adapter positions 2 to 5 are removed.
        notifyItemRangeRemoved(outDataPosition(0), size);
    }

    /**
     * 事实同R.color.colorId，但使用此方法不会使低版本应用崩溃
     */
    @ColorInt
    public int color(@ColorRes int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * 绑定数据到ViewHolder，dataPosition表示数据的绝对位置
     */
    public abstract void convert(ViewHolder holder, T data, int dataPosition);

    /**
     * 事实同R.dimen.dimenId
     */
    @Dimension
    public int dimen(@DimenRes int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * 根据屏幕的密度将dpValue转换为pxValue，此方法用于代码中动态改变尺寸
     */
    @Dimension
    public int dp(@Dimension(unit = Dimension.DP) int dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 实同R.drawable.drawableId，但使用此方法不会使低版本应用崩溃
     */
    public Drawable drawable(@DrawableRes int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Bounds are set to the intrinsic size so the drawable can be passed to APIs that draw it
        // at its own bounds, such as TextView.setCompoundDrawables.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * 用于将图片转为Drawable
     */
    public Drawable drawable(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // Sets bounds the same way as the resource variant, using the BitmapDrawable's intrinsic
        // size for the given resources.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * 获取初始化时构造器传入的Context对象
     */
    public Context getContext() {
        return context;
    }

    /**
     * 获取指定位置的数据，dataPosition表示数据的绝对位置
     */
    public T getData(int dataPosition) {
        return data.get(dataPosition);
    }

    /**
     * 获取数据个数
     */
    public final int getDataCount() {
        return data.size();
    }

    /**
     * 获取所有Datas,返回列表引用本身，如果执行列表的一些操作，请使用setDatas(getDatasClone())，否则可能会导致刷新不及时
     */
    public ArrayList<T> getDatas() {
        return data;
    }

    /**
     * 获取所有Datas副本，可安全的对列表进行操作，使用此方法创建了一个新的数组导致更耗内存，且不能监听到添加、删除、清空等操作导致刷新不及时
     */
    public ArrayList<T> getDatasClone() {
        return new ArrayList<>(data);
    }

    /**
     * 获取当前Adapter底部视图个数
     */
    public int getFooterViewsCount() {
        return footers.size();
    }

    /**
     * 获取当前Adapter顶部视图个数
     */
    public int getHeaderViewsCount() {
        return headers.size();
    }

    /**
     * 获取顶部视图、空视图、数据项和底部视图的总个数，final修饰
     */
    @Override
    public final int getItemCount() {
        // The empty slot counts whenever an empty view is set, even with data present. Example: 2
        // headers, an empty view, 3 items and 1 footer give 7.
        return headers.size() + getExpandHeaderViewsCount() + data.size() + footers.size();
    }

    /**
     * 获取数据项类型，final修饰，重写getViewType()方法
     */
    @Override
    public final int getItemViewType(int adapterPosition) {
        // The checks run in order: empty slot, then headers, then footers, and only the positions
        // left over are data. For the 7-item example the types are -1000, -1001, -100, three
        // subclass types, then -10000.
        return isEmptyView(adapterPosition) ? TYPE_EMPTY_VIEW
                : isHeader(adapterPosition) ? TYPE_HEADER_START_VALUE - adapterPosition
                : isFooter(adapterPosition) ? TYPE_FOOTER_START_VALUE - inFooterPosition(adapterPosition)
                : getViewType(inDataPosition(adapterPosition));
    }

    /**
     * 事实同R.string.stringId
     */
    public String getString(@StringRes int stringId) {
        return context.getResources().getString(stringId);
    }

    /**
     * 获取Item的ViewType，用于多样式适应,dataPosition表示数据的绝对位置
     */
    public int getViewType(int dataPosition) {
        // Override this for several layouts. The value must lie in 0..layoutIds.length-1, because
        // it is both the RecyclerView view type and the index into layoutIds.
        return 0;
    }

    /**
     * 将Layout填充为View
     */
    public View inflate(@LayoutRes int layoutId, ViewGroup parentView) {
        // attachToRoot is false, so parentView only supplies layout params and the caller must add
        // the view itself, as setViewGroup does.
        return inflater.inflate(layoutId, parentView, false);
    }

    /**
     * Compares with equals and returns the first match, or -1 when the value is absent.
     */
    public int indexOfData(T data) {
        return this.data.indexOf(data);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int adapterPosition) {
        // Header, footer and empty-view holders wrap views the caller supplied, so nothing is
        // bound to them here.
        if (isEmptyView(adapterPosition) || isHeader(adapterPosition) || isFooter(adapterPosition))
            return;
        // The item click handler is attached at bind time, so a listener set after an item is
        // bound takes effect only when that item is bound again.
        if (onItemClickListener != null) {
            holder.getItemView().setOnClickListener(holder);
        }

        // convert receives the data index: the adapter position minus the headers and the empty
        // slot.
        int dataPosition = inDataPosition(adapterPosition);
        convert(holder, data.get(dataPosition), dataPosition);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int adapterPosition) {
        View view = null;
        // The parameter holds the view type. Footer types must be tested before header types,
        // because every footer type (at most -10000) also satisfies <= -1000. Type -10002 yields
        // footers.get(2) and -1001 yields headers.get(1).
        if (adapterPosition == TYPE_EMPTY_VIEW) {
            view = emptyView;
        } else if (adapterPosition <= TYPE_FOOTER_START_VALUE) {
            view = footers.get(TYPE_FOOTER_START_VALUE - adapterPosition);
        } else if (adapterPosition <= TYPE_HEADER_START_VALUE) {
            view = headers.get(TYPE_HEADER_START_VALUE - adapterPosition);
        } else {
            // A non-negative type is used directly as the index into layoutIds.
            view = inflater.inflate(layoutIds[adapterPosition], parent, false);
        }
        // Header, footer and empty-view holders wrap the view instances stored in the adapter, not
        // newly inflated views.
        return new ViewHolder(view, this);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Replays the animations registered through ViewHolder.setAnimation each time the item is
        // attached to the window.
        holder.startAnimation();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears the animations on the registered child views when the item is detached.
        holder.stopAnimation();
    }

    /**
     * 获取DimenTable中第number个dimen资源的像素值
     */
    @Dimension
    public int px(int number) {
        // number is an index into DimenTable.pxDimenIds; an index outside that array throws
        // ArrayIndexOutOfBoundsException.
        return context.getResources().getDimensionPixelSize(DimenTable.pxDimenIds[number]);
    }

    /**
     * 删除指定位置的数据，并自动刷新，dataPosition表示数据的绝对位置
     */
    public void removeData(int dataPosition) {
        data.remove(dataPosition);
        // Converting after the list change is correct, because outDataPosition depends only on the
        // headers and the empty slot, not on the data size.
        notifyItemRemoved(outDataPosition(dataPosition));
    }

    /**
     * 删除连在一起的一部分数据，并自动刷新，dataPosition表示数据的绝对位置
     */
    public void removeData(int dataPosition, int count) {
        // Removing at the same index count times works because the list shifts left: with [a, b,
        // c, d], removeData(1, 2) removes b, then c.
        for (int i = 0; i < count; i++) {
            data.remove(dataPosition);
        }
        notifyItemRangeRemoved(outDataPosition(dataPosition), count);
    }

    /**
     * 删除一个数据
     */
    public void removeData(T data) {
        // Looks up by equals and removes only the first match; an absent value is ignored.
        int index = this.data.indexOf(data);
        if (index == -1)
            return;
        removeData(index);
    }

    /**
     * 删除一个底部视图
     */
    public void removeFooterView(View view) {
        // The adapter position is computed before the list shrinks. With 2 headers, no empty view,
        // 3 items and footers [f0, f1], removing f1 notifies position 6.
        int adapterPosition = outFooterPosition(footers.indexOf(view));
        footers.remove(view);
        notifyItemRemoved(adapterPosition);
    }

    /**
     * 删除一个顶部视图
     */
    public void removeHeaderView(View view) {
        // Headers start at adapter position 0, so a header's list index is also its adapter
        // position.
        int adapterPosition = headers.indexOf(view);
        headers.remove(view);
        notifyItemRemoved(adapterPosition);
    }

    /**
     * 设定Adapter显示数据，内存中有一份clone数据
     */

    public void setDatas(List<T> datas) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list are not seen; null empties the adapter.
        data.clear();
        if (datas != null)
            data.addAll(datas);

        notifyDataSetChanged();
    }

    /**
     * 给RecyclerView添加（等宽的）分割线（高度或宽度）,暂时只能设置一种,此后每调用一次此方法都会覆盖上次的操作
     */
    public void setDivider(int dp) {
        // Only one Divider is kept on the RecyclerView: the previous one is removed before the new
        // one is added. The value is stored unchanged as Divider.space.
        if (divider != null) {
            recyclerView.removeItemDecoration(divider);
        }
        divider = new Divider(dp);
        recyclerView.addItemDecoration(divider);
    }

    /**
     * 给RecyclerView添加（等宽的）分割线（宽度和颜色）,暂时只能设置一种,此后每调用一次此方法都会覆盖上次的操作
     *
     * @param dp    分割线的宽度
     * @param color 分割线的颜色
     */
    public void setDivider(int dp, @ColorInt int color) {
        if (divider != null) {
            recyclerView.removeItemDecoration(divider);
        }
        divider = new Divider(dp, color);
        recyclerView.addItemDecoration(divider);
    }

    /**
     * 给数据为空时添加一个空视图
     */
    public void setEmptyView(View emptyView) {
        // From here on the empty view counts as an adapter slot. No notification is sent.
        this.emptyView = emptyView;
        if (emptyView.getLayoutParams() == null)
            emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only stored here; onBindViewHolder attaches it to item views and ViewHolder.onClick calls
     * it.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 给GridLayoutManager设置适配器
     */
    public GridLayoutManager setUseGridLayoutManager(boolean isVertical, int spanCount) {
        // Builds a grid and installs this adapter's SpanSizeLookup, so headers, footers and the
        // empty view span the full row while each data item takes one cell. The manager is
        // returned for further setup.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount,
                isVertical ? GridLayoutManager.VERTICAL : GridLayoutManager.HORIZONTAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSpanSizeLookup(new SpanSizeLookup(spanCount));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        return layoutManager;
    }

    /**
     * 给LinearLayoutManager设置适配器
     */
    public LinearLayoutManager setUseLinearLayoutManager(boolean isVertical) {
        // No span lookup is needed here, since each item takes a full row or column.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), isVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(this);
        return layoutManager;
    }

    /**
     * 给StaggeredGridLayoutManager设置适配器
     */
    public StaggeredGridLayoutManager setUseStaggeredGridLayoutManager(boolean isVertical, int spanCount) {
        // Only the manager and the adapter are set here; no full-span setting is applied to
        // headers, footers or the empty view.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, isVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this);
        return layoutManager;
    }

    /**
     * 更新某处Position的数据
     */
    public void updateData(int dataPosition) {
        // Takes a data index and notifies the matching adapter position.
        notifyItemChanged(outDataPosition(dataPosition));
    }

    /**
     * 更新数据data的显示（如果存在）
     */
    public void updateData(T data) {
        // Looks up by equals; only the first equal item is refreshed, and an absent one is
        // ignored.
        int index = this.data.indexOf(data);
        if (index == -1)
            return;
        notifyItemChanged(outDataPosition(index));
    }

    /**                             P u b l i c    I n t e r f a c e                    **/

    /**
     * item中子view的点击监听，回调数据位置
     */
    public interface OnClickListener {
        /**
         * dataPosition is computed from the holder's current adapter position at click time.
         */
        void onClick(View view, int dataPosition);
    }

    /**
     * 初始化subItemView的监听
     */
    public interface InitViewGroupListener<T> {
        /**
         * dataPosition here is the index within the list passed to setViewGroup, not within the
         * adapter's data.
         */
        void convert(ViewHolder holder, T data, int dataPosition);
    }

    public interface OnItemClickListener {
        /**
         * Receives the bound RecyclerView, the clicked item view and its data index.
         */
        void onItemClick(RecyclerView recyclerView, View view, int dataPosition);
    }

    /**                             P u b l i c    I n n e r    C l a s s                **/

    /**
     * 分割线：按LayoutManager类型给数据项留出间隔；设置了颜色时，在顶部视图和底部视图之间绘制背景色
     */
    public class Divider extends RecyclerView.ItemDecoration {

        //分割线的宽度
        int space;

        //只有设置了颜色时才绘制
        Paint paint;
        /**
         * A zero-size placeholder footer, created lazily for grid layouts. It supplies a first
         * footer, whose top offset in a vertical grid leaves a gap below the last data row even
         * when the caller added no footers.
         */
        View footer;
        //布局过程中不能改动适配器，空底部视图的增删放到布局之后并通知RecyclerView
        Runnable syncFooter = new Runnable() {
            // Runs after the current layout pass through recyclerView.post, and rechecks the
            // footer count because it may have changed in between.
            @Override
            public void run() {
                if (footers.size() == 0) {
                    addFooterView(footer);
                    // addFooterView does not notify, so the insertion is announced here at the
                    // first footer position.
                    notifyItemInserted(outFooterPosition(0));
                } else if (footers.size() > 1 && footers.contains(footer)) {
                    // Once a real footer exists besides the placeholder, the placeholder is
                    // removed; removeFooterView sends the notification.
                    removeFooterView(footer);
                }
            }
        };

        /**
         * Offsets only: with no paint, onDraw draws nothing.
         */
        public Divider(int space) {
            this.space = space;
        }

        /**
         * A color also makes onDraw fill the band between headers and footers.
         */
        public Divider(int space, int color) {
            this.space = space;

            paint = new Paint();
            paint.setColor(color);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            RecyclerView.LayoutParams child = (RecyclerView.LayoutParams) view.getLayoutParams();

            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // The layout position stored in the child's layout params is interpreted by the
            // position helpers using the adapter's current counts.
            int adapterPosition = child.getViewLayoutPosition();

            if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {//注意 GridLayoutManager继承了LinearLayoutManager

                // StaggeredGridLayoutManager does not extend LinearLayoutManager, so its
                // orientation is read through its own type.
                boolean isVertical = manager instanceof GridLayoutManager ?
                        ((GridLayoutManager) manager).getOrientation() == GridLayoutManager.VERTICAL : ((StaggeredGridLayoutManager) manager).getOrientation() == StaggeredGridLayoutManager.VERTICAL;

                //没有底部视图时添加一个空的底部视图，已有其他底部视图时移除它
                if (footers.size() == 0) {
                    if (null == footer) {
                        footer = new View(getContext());
                        footer.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    }
                    // getItemOffsets runs for each child, so the same Runnable can be posted
                    // several times. After the first run adds the footer, the later runs find one
                    // footer and do nothing.
                    recyclerView.post(syncFooter);
                } else if (footers.size() > 1) {
                    if (footers.contains(footer)) {
                        // Removal is queued only while the placeholder is among several footers.
                        recyclerView.post(syncFooter);
                    }
                }

                //Vertical:
                if (isVertical) {
                    // Each item gets space on its left and top, and the RecyclerView gets right
                    // padding of space so the last column also has a gap on its right. With space
                    // 10 and 3 columns, every gap between and around cells is 10px.
                    recyclerView.setPadding(0, 0, space, 0);
                    outRect.set(space, space, 0, 0);

                    // Headers, the empty slot and footers after the first get only the left
                    // offset, so no row gap appears above them. The first footer keeps its top
                    // offset, which creates the gap under the last data row.
                    if (!isData(adapterPosition)) {
                        outRect.set(space, 0, 0, 0);
                        if (inFooterPosition(adapterPosition) == 0) {
                            outRect.set(space, space, 0, 0);
                        }
                    }
                } else {
                    //Horizontal
                    recyclerView.setPadding(0, 0, 0, space);
                    // Horizontal grids mirror this: every item, headers and footers included, gets
                    // left and top offsets, and the RecyclerView gets bottom padding.
                    outRect.set(space, space, 0, 0);
                }
            } else if (manager instanceof LinearLayoutManager) {
                // Reached only for a plain LinearLayoutManager, because the grid case is tested
                // first.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                boolean isVertical = linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL;

                //最后一项不留间隔
                int dealtSpace = adapterPosition == adapter.getItemCount() - 1 ? 0 : space;
                // Only data items get a gap, placed after them in the scroll direction, and the
                // item at the last adapter position gets none. With 5 items and no headers,
                // footers or empty view, positions 0 to 3 get space and position 4 gets 0. If a
                // footer follows, the last data item keeps its gap.
                if (!isData(adapterPosition)) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    if (isVertical) {
                        outRect.set(0, 0, 0, dealtSpace);
                    } else {
                        outRect.set(0, 0, dealtSpace, 0);
                    }
                }
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
            super.onDraw(canvas, recyclerView, state);
            if (paint != null) {//只有设置了颜色时才绘制
                //在最后一个顶部视图和第一个底部视图之间绘制背景色
                View headView = null;
                // Scans the attached children in child order: headView ends as the last header
                // seen, and the loop stops at the first footer.
                View footView = null;
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    int adapPos = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();

                    if (isHeader(adapPos)) {
                        headView = child;
                    }

                    if (isFooter(adapPos)) {
                        footView = child;
                        break;
                    }
                }
                // The band spans the full width, from the last header's bottom (or 0) down to the
                // first footer's top (or the RecyclerView height). ItemDecoration.onDraw draws
                // beneath the item views, so it shows as a background behind the data items and
                // their gaps.
                canvas.drawRect(0,
                        headView == null ? 0 : headView.getBottom(),
                        recyclerView.getWidth(),
                        footView == null ? recyclerView.getHeight() : footView.getTop(), paint);
            }
        }
    }

    /**
     * Gives the empty slot, headers and footers the full row and each data item one cell; with
     * spanCount 3 a header occupies all 3 columns.
     */
    public class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        int spanCount;

        public SpanSizeLookup(int spanCount) {
            this.spanCount = spanCount;
        }

        @Override
        public int getSpanSize(int adapterPosition) {
            return isEmptyView(adapterPosition) || isHeader(adapterPosition)
                    || isFooter(adapterPosition) ? spanCount : 1;
        }
    }

    /**
     * 缓存item中的子view，并管理子view的动画和点击监听
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Cache of child views by id, filled lazily by getView.
         */
        private SparseArray<View> views = new SparseArray<>();
        private View convertView;
        /**
         * Back reference used for click dispatch, position conversion and the inflation in
         * setViewGroup.
         */
        private RecyclerAdapter adapter;
        /**
         * Ids of the child views whose animation startAnimation replays on attach.
         */
        private Set<Integer> animationIds;

        public ViewHolder(View itemView, RecyclerAdapter adapter) {
            super(itemView);
            this.convertView = itemView;
            this.adapter = adapter;

            animationIds = new HashSet<>();
        }

        /**
         * Marks the view's AnimationTag as cancelled and drops the id. A missing or different tag
         * causes an exception, which is swallowed.
         */
        public void clearAnimation(@IdRes int viewId) {
            View view = getView(viewId);
            try {
                ((AnimationTag) view.getTag()).cancelled = true;
            } catch (Exception e) {
            }

            animationIds.remove(viewId);
        }

        public Button getButton(@IdRes int viewId) {
            return (Button) getView(viewId);
        }

        public CompoundButton getCheckBox(@IdRes int viewId) {
            return (CompoundButton) getView(viewId);
        }

        public ImageView getImageView(@IdRes int viewId) {
            return (ImageView) getView(viewId);
        }

        public View getItemView() {
            return itemView;
        }

        public TextView getTextView(@IdRes int viewId) {
            return (TextView) getView(viewId);
        }

        @SuppressWarnings("unchecked")
        public <U extends View> U getView(@IdRes int viewId) {
            // A null findViewById result is cached as well, but SparseArray.get returns null for
            // it, so the lookup is retried on the next call.
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (U) view;
        }

        @Override
        public void onClick(View view) {
            // -1 is RecyclerView.NO_POSITION; clicks on a holder without a position are dropped.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == -1)
                return;
            int dataPosition = adapter.inDataPosition(adapterPosition);
            // One handler serves both the item view and any child registered with
            // setOnClickListener; the identity of the clicked view decides which callback runs.
            if (view == itemView) {
                if (adapter.onItemClickListener != null) {
                    adapter.onItemClickListener.onItemClick(adapter.recyclerView, view, dataPosition);
                }
            } else {
                try {
                    // The child's listener is kept in the keyed tag R.id.dl_tag_first. A missing
                    // tag or listener ends in an exception that is ignored.
                    AnimationTag animationTag = (AnimationTag) view.getTag(R.id.dl_tag_first);
                    animationTag.clickListener.onClick(view, dataPosition);
                } catch (Exception ignored) {

                }
            }
        }

        /**
         * 给指定view设置动画，item附着到窗口时播放
         */
        public void setAnimation(@IdRes int viewId, @AnimRes int animResId) {
            // The animation state is kept in the view's plain tag, separate from the keyed tag
            // that setOnClickListener uses, so one view can hold both.
            View view = getView(viewId);
            Object tag = view.getTag();
            // Any other object already in the plain tag is replaced by a new AnimationTag.
            if (tag == null || !(tag instanceof AnimationTag)) {
                tag = new AnimationTag();
                view.setTag(tag);
            }

            AnimationTag animationTag = (AnimationTag) tag;
            animationTag.cancelled = false;//重设动画播放权限
            //动画资源变化时重新加载
            if (animationTag.animation == null || animationTag.animationId != animResId) {
                animationTag.animationId = animResId;
                // The animation is loaded only when none is cached or a different resource is
                // requested, so rebinding with the same id reuses the Animation.
                animationTag.animation = AnimationUtils.loadAnimation(view.getContext(), animResId);
            }

            // The ids are kept in a set, so repeated calls for the same view register it once.
            animationIds.add(viewId);
        }

        /**
         * 给item中的子view设置点击监听，监听记录在view的R.id.dl_tag_first标签中
         */
        public void setOnClickListener(@IdRes int viewId, OnClickListener listener) {
            View view = getView(viewId);
            Object tag = view.getTag(R.id.dl_tag_first);
            // Reuses an existing AnimationTag under the keyed tag; any other object stored there
            // is replaced.
            if (tag == null || !(tag instanceof AnimationTag)) {
                tag = new AnimationTag();
                view.setTag(R.id.dl_tag_first, tag);
            }

            ((AnimationTag) tag).clickListener = listener;
            // The holder is the View listener and forwards to onClick, which resolves the data
            // index at click time.
            view.setOnClickListener(this);
        }

        /**
         * 如果Item中存在多个子控件同过ViewGroup.addView加入到layout中，这个方法让你方便的赋值
         *
         * @param groupId      xml中存在的资源ViewGroup，所有的subItemView都会填充到其
         * @param itemLayoutId 子control模板布局Id
         * @param datas        数据集合
         * @param listener     调用者对解耦的数据和子View赋值
         */
        public <T> void setViewGroup(@IdRes int groupId, @LayoutRes int itemLayoutId, List<T> datas, InitViewGroupListener<T> listener) {
            // Child views are kept across binds: missing ones are inflated and surplus ones
            // hidden. Children already in the group are expected to carry a ViewHolder tag, as the
            // ones created here do.
            ViewGroup typeOne = (ViewGroup) ViewHolder.this.getView(groupId);
            // null data counts as empty, so every existing child is hidden.
            int memberCount = datas == null ? 0 : datas.size();

            for (int i = 0; i < memberCount; i++) {
                //初始化加入view到viewGroup中
                if (typeOne.getChildCount() <= i) {
                    View subView = adapter.inflate(itemLayoutId, typeOne);
                    // Each sub-view gets its own ViewHolder in its plain tag, which gives the
                    // listener cached lookups for that sub-view.
                    subView.setTag(new ViewHolder(subView, adapter));
                    typeOne.addView(subView);
                }
                //绑定数据到view中；
                listener.convert((ViewHolder) typeOne.getChildAt(i).getTag(), datas.get(i), i);
                // Made visible again because an earlier bind with fewer items may have set it to
                // GONE. Example: with 5 children and 3 items, children 0 to 2 are bound and 3 and
                // 4 are hidden.
                typeOne.getChildAt(i).setVisibility(View.VISIBLE);
            }

            //之前view可能visible
            for (int i = typeOne.getChildCount() - 1; i >= memberCount; i--) {
                typeOne.getChildAt(i).setVisibility(View.GONE);
            }
        }

        /**
         * Called from onViewAttachedToWindow; the loop variable holds view ids. Only views that
         * are visible and not cancelled are animated, and any tag problem is swallowed.
         */
        void startAnimation() {
            for (Integer animResId : animationIds) {
                View view = getView(animResId);
                try {
                    AnimationTag animationTag = (AnimationTag) view.getTag();
                    if (!animationTag.cancelled && view.getVisibility() == View.VISIBLE) {
                        view.startAnimation(animationTag.animation);
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Called from onViewDetachedFromWindow; clears whatever animation each registered view
         * has.
         */
        void stopAnimation() {
            for (Integer animResId : animationIds) {
                View view = getView(animResId);
                if (view != null) {
                    view.clearAnimation();
                }
            }
        }

    }

    /**                             P r i v a t e    M e t h o d                        **/

    private void checkEmptyView() {
        // Shows the empty view only while it is set and the data list is empty. The work is redone
        // on the first show, or after ParentHeightWatcher reported a new height.
        if (emptyView != null && data.size() == 0) {
            if (!isEmptyViewShowing || isParentHeightChanged) {
                int parentHeight = recyclerView.getHeight();

                // Headers and footers are handled the same way.
                ArrayList<View> expandHeaders = new ArrayList<>();
                expandHeaders.addAll(headers);
                expandHeaders.addAll(footers);

                int viewHeaderHeight = 0;
                for (View expandHeader : expandHeaders) {
                    // Tag rules: a tag containing empty_show keeps the view and subtracts its
                    // height, and empty_not keeps it without subtracting. A null tag, or another
                    // tag containing empty_ (such as a stored height), marks the view for hiding.
                    // Any other tag throws IllegalStateException.
                    Object tag = expandHeader.getTag();
                    boolean needHide = true;
                    if (tag != null) {
                        if (tag.toString().contains("empty_show")) {
                            viewHeaderHeight += expandHeader.getHeight();
                            needHide = false;
                        } else if (tag.toString().contains("empty_not")) {
                            needHide = false;
                        } else if (!tag.toString().contains("empty_")) {
                            throw new IllegalStateException("Header and footer tag must be start with 'empty_not' or 'empty_show'");
                        }
                    }

                    // Heights are stored only on the first show. On a later height-change pass,
                    // storing again would overwrite the original height kept in the tag.
                    if (needHide && !isEmptyViewShowing) {
                        // The original layout-param height, such as 120 or -2 for WRAP_CONTENT, is
                        // written into the tag as empty_120 or empty_-2 before the height is set
                        // to 0.
                        expandHeader.setTag("empty_" + expandHeader.getLayoutParams().height);
                        ViewSizes.setHeight(expandHeader, 0);
                    }
                }

                isEmptyViewShowing = true;
                isParentHeightChanged = false;
                // The empty view takes the rest of the RecyclerView height: 1200px with one 200px
                // empty_show header gives 1000px.
                ViewSizes.setHeight(emptyView, parentHeight - viewHeaderHeight);
            }
        } else if (isEmptyViewShowing) {
            // Reached once the data list is no longer empty or the empty view is no longer set,
            // while it was showing; the stored heights are restored.
            isEmptyViewShowing = false;

            ArrayList<View> expandHeaders = new ArrayList<>();
            expandHeaders.addAll(headers);
            expandHeaders.addAll(footers);

            for (View expandHeader : expandHeaders) {
                Object tag = expandHeader.getTag();
                // The pattern also accepts negative numbers such as -1 and -2, the values of
                // MATCH_PARENT and WRAP_CONTENT. Tags with empty_show or empty_not do not match
                // and are left untouched.
                if (tag != null && tag.toString().matches("empty_-?\\d*")) {//不要看错了，”empty_“之后没有空格
                    // The text after the prefix is parsed with WRAP_CONTENT passed as the
                    // fallback, e.g. for a bare empty_ tag. The tag itself stays, so the next hide
                    // stores the current height again.
                    int height = ConvertUtil.parseIntOr(tag.toString().substring("empty_".length(), tag.toString().length()), ViewGroup.LayoutParams.WRAP_CONTENT);
                    ViewSizes.setHeight(expandHeader, height);
                }
            }
            // The empty slot stays in the adapter but gets height 0 while data is shown.
            ViewSizes.setHeight(emptyView, 0);
        }
    }

    /**
     * header和footer之间最多有一个emptyView
     */
    private int getExpandHeaderViewsCount() {
        // Returns 0 or 1: the slot exists whenever an empty view is set, regardless of data.
        return emptyView == null ? 0 : 1;
    }

    /**
     * 根据getItemViewType()的相反规则inDataPosition = adapterPosition - headerViewsCount - expandHeaderViewsCount
     */
    private int inDataPosition(int adapterPosition) {
        // Example: 2 headers and an empty view turn adapter position 5 into data index 2; header
        // positions give negative values.
        return adapterPosition - (headers.size() + getExpandHeaderViewsCount());
    }

    private int inFooterPosition(int adapterPosition) {
        // Index among the footers; negative for positions before the footer block.
        return adapterPosition - (headers.size() + getExpandHeaderViewsCount() + data.size());
    }

    private boolean isData(int adapterPosition) {
        int dataPosition = inDataPosition(adapterPosition);
        // Divider uses this to tell data items apart from headers, the empty slot and footers.
        return dataPosition >= 0 && dataPosition < data.size();
    }

    private boolean isEmptyView(int adapterPosition) {
        int headerPosition = adapterPosition - headers.size();
        // The empty slot sits right after the last header, at adapter position headers.size().
        return emptyView != null && headerPosition == 0;
    }

    private boolean isFooter(int adapterPosition) {
        int footerPosition = inFooterPosition(adapterPosition);
        return footerPosition >= 0 && footerPosition < footers.size();
    }

    private boolean isHeader(int adapterPosition) {
        // Headers occupy positions 0 to headers.size()-1.
        return adapterPosition >= 0 && adapterPosition < headers.size();
    }

    /**
     * adapterPosition = headers.size() + expandHeaderViewsCount + dataPosition
     */
    private int outDataPosition(int dataPosition) {
        // Inverse of inDataPosition.
        return headers.size() + getExpandHeaderViewsCount() + dataPosition;
    }

    private int outFooterPosition(int dataPosition) {
        // Takes a footer index; with 2 headers, an empty view and 3 items, footer 0 is at adapter
        // position 6.
        return headers.size() + getExpandHeaderViewsCount() + data.size() + dataPosition;
    }

    /**                             P r i v a t e    I n n e r    C l a s s            **/

    private static class AnimationTag {
        /**
         * Shared tag holder: as the plain tag it carries the animation state, and as the
         * R.id.dl_tag_first tag it carries the child click listener.
         */
        boolean cancelled;
        int animationId;
        Animation animation;
        OnClickListener clickListener;
    }

    /**
     * Range changes and moves leave the item count unchanged and are ignored; only full changes,
     * inserts and removals recheck the empty view.
     */
    private class EmptyViewDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            checkEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmptyView();
        }
    }

    private class ParentHeightWatcher implements View.OnLayoutChangeListener {

        /**
         * Starts at -1 so the first layout always counts as a height change.
         */
        int lastHeight = -1;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int parentHeight = recyclerView.getHeight();

            // Comparing with the stored height filters out layout passes that only move the view
            // or change its width.
            if (lastHeight != parentHeight) {
                lastHeight = parentHeight;
                isParentHeightChanged = true;
                checkEmptyView();
            }
        }
    }

}
