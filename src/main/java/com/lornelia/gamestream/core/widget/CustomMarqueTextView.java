/*
 * Shows one text item at a time on a translucent rounded background, with an optional icon to its
 * left, and scrolls it leftward by textVelocity pixels on each frame. Items come from
 * merry-go-round response entries. setNewMarqueeData either loads a batch straight away through
 * setMarqueeData or queues it in pendingItems while the current batch is still running. onDraw
 * moves scrollX; once the current item has fully left the view, it steps to the next item through
 * showNextItem or, after the last item, loads the queued batch. onMeasure derives the sizes onDraw
 * relies on (text width, baseline, icon size, padding, corner radius), so the text changes here
 * call requestLayout. Icons load asynchronously into bitmapCache.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lornelia.gamestream.core.io.sessionapp.GetMerryGoRoundRes;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomMarqueTextView extends View {
	private String currentText;
	private Paint backgroundPaint;
	private Paint textPaint;
	/**
	 * Pixel size used for the paint when init runs; setTextSize changes only textSize, not this
	 * paint.
	 */
	private final float defaultTextSize = 37f;
	private float textVelocity = 3f;
	private float textWidth;
	private float centerY;
	private int measuredWidth;
	private int measuredHeight;
	/**
	 * When false, onDraw draws the current frame once and neither advances scrollX nor schedules
	 * another frame.
	 */
	private boolean scroll = true;
	private float textSize = defaultTextSize;
	private int textColor = Color.BLACK;
	/**
	 * X coordinate of the text's left edge. onMeasure sets it to the right edge, and onDraw
	 * decreases it until the text has left on the left side.
	 */
	private float scrollX;
	private float textBaseline;
	private float bgPaddingX;
	private float bgTop;
	private float bitmapOffsetX;
	private int bitmapWidth;
	private int bitmapHeight;
	private float cornerRadiusX;
	private float cornerRadiusY;
	private int loopCount = 0;
	private int repeatLimit = 1;
	private int currentIndex = 0;
	private List<String> iconUrls;
	/**
	 * Batch received while another batch is still scrolling. It is merged into one list and loaded
	 * when the last current item scrolls out.
	 */
	private List<GetMerryGoRoundRes.GMGRItem> pendingItems;
	/**
	 * Keyed by icon URL, or by the item's index string when the URL is empty. A value stays null
	 * until its image has loaded.
	 */
	private Map<String, Bitmap> bitmapCache;
	private Bitmap currentBitmap;
	private List<String> textList;
	private int loopInterval = 1*1000;
	private RectF backgroundRect;
	/**
	 * True when a new batch may be shown at once. It becomes false after a direct load and true
	 * again only when a batch ends with nothing queued.
	 */
	private boolean readyForData = true;

	/**
	 * Each constructor calls this before any measure or draw, so the paints and collections are
	 * never null in onMeasure and onDraw, and currentText is "" rather than null.
	 */
	private void init() {
		setClickable(false);
		if (TextUtils.isEmpty(currentText)) {
			currentText = "";
		}

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.parseColor("#59000000"));//35%不透明度的黑

		iconUrls = new ArrayList<>();
		bitmapCache = new HashMap<>();
		textList = new ArrayList<>();
		backgroundRect = new RectF();
		pendingItems = new ArrayList<>();
	}


	/**
	 * EXACTLY uses the spec size; otherwise the result is text size plus vertical padding, capped
	 * by an AT_MOST limit. For example, size 37 with no padding under AT_MOST 30 gives 30.
	 * onMeasure then multiplies this by 2.2.
	 */
	private int measureHeight(int heightMeasureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {

			result = specSize;
		} else {

			result = (int) textPaint.getTextSize() + getPaddingTop()
					+ getPaddingBottom();

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	/**
	 * Same rule for width, based on the measured width of currentText, so WRAP_CONTENT fits the
	 * current item plus horizontal padding.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {

			result = specSize;
		} else {

			result = (int) textPaint.measureText(currentText) + getPaddingLeft()
					+ getPaddingRight();

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * The caller guarantees currentIndex is in range. requestLayout makes onMeasure re-measure
	 * textWidth for the new text and place it back at the right edge.
	 */
	private void showNextItem() {
		if (textList.size() > 0)
			currentText = textList.get(currentIndex);

		scrollX = measuredWidth;
		requestLayout();
	}

	public CustomMarqueTextView(Context context) {
		super(context);
		init();
	}

	public CustomMarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CustomMarqueTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	/**
	 * Recycles every cached bitmap and rebuilds the parallel lists iconUrls and textList from
	 * items. With null or empty items, currentText stays "", so onDraw draws nothing and stops
	 * requesting frames.
	 */
	private void setMarqueeData(List<GetMerryGoRoundRes.GMGRItem> items) {
		// 清空现有数据
		currentIndex = 0;
		iconUrls.clear();
		for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
			Bitmap bitmap = entry.getValue();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();  // 回收 Bitmap 以释放内存
			}
		}
		currentText = "";
		bitmapCache.clear();
		textList.clear();

		int size = items == null ? 0 : items.size();
		// 解析新项
		for (int i = 0; i < size; i++) {
			// An empty URL is replaced by the index as a string so that each item still has a
			// cache key at the same position as its text.
			iconUrls.add(i, TextUtils.isEmpty(items.get(i).getIcon_url()) ? String.valueOf(i) : items.get(i).getIcon_url());
			textList.add(i, items.get(i).getTextInfo());
		}

		final int size1 = iconUrls.size();
		for (int i = 0; i < size1; i++) {
			// The null placeholder makes bitmapCache non-empty at once, so onDraw's lookup by
			// currentIndex works before any image arrives and simply draws no icon.
			bitmapCache.put(iconUrls.get(i), null);
			ImageLoadUtils.loadAsBitmap(getContext(), iconUrls.get(i), bitmapWidth, bitmapHeight,
					new RequestListener<String, Bitmap>() {
				@Override
				public boolean onException(Exception e, String s, Target<Bitmap> target, boolean isFirstResource) {
					GSLog.info("CMTV --mode-> " + s);
					return false;
				}

				// The string argument is the request's model, which here is the same key that was
				// put into bitmapCache.
				@Override
				public boolean onResourceReady(Bitmap resource, String mode, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

					int originalWidth = resource.getWidth();
					int originalHeight = resource.getHeight();
					// A zero dimension would make the scale factors below divide by zero.
					if (originalWidth == 0 || originalHeight == 0) {
						return false;
					}
					// Scales each side separately to exactly bitmapWidth x bitmapHeight. For
					// example, 100x50 into 81x81 gives scales 0.81 and 1.62.
					if (originalWidth != bitmapWidth || originalHeight != bitmapHeight) {
						// 计算缩放比例
						float scaleWidth = ((float) bitmapWidth) / originalWidth;
						float scaleHeight = ((float) bitmapHeight) / originalHeight;

						// 创建缩放矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleHeight);

						// 使用缩放矩阵创建新的Bitmap
						Bitmap resizedBitmap = Bitmap.createBitmap(resource, 0, 0, originalWidth, originalHeight, matrix, true);
						bitmapCache.put(mode, resizedBitmap);

						GSLog.info("CMTV " + bitmapWidth + " x " + bitmapHeight + " " + resource.getHeight() + " x " + resource.getWidth() + " -2--mode: " + mode);
					} else {
						bitmapCache.put(mode, resource);
						GSLog.info("CMTV " + originalWidth + " x " + originalHeight + "," + bitmapWidth + " x " + bitmapHeight + " -1--mode: " + mode);
					}
					// Returning false lets the loader continue delivering the bitmap to its
					// target.
					return false;
				}
			});
		}

		// Starts the new batch at its first text.
		if (textList.size() > 0)
			currentText = textList.get(0);
		// 重新布局
		requestLayout();

	}

	public boolean isScroll() {
		return scroll;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With empty text nothing is drawn and invalidate is not called, so the animation stays
		// stopped until a setter triggers another draw.
		if (!TextUtils.isEmpty(currentText)) {
			int tmpRight = measuredWidth;
			// Together the three tests cover every value of scrollX, so the background's right
			// edge follows the text end at textWidth + scrollX.
			if (scrollX <= 0
					|| (textWidth - scrollX) <= 0
					|| ((scrollX > 0) && (scrollX <= textWidth))) {
				tmpRight = (int) (textWidth + scrollX);
			}

			// Icon of the current item, or null while it is still loading.
			if (bitmapCache.size() > 0)
				currentBitmap = bitmapCache.get(iconUrls.get(currentIndex));

			// The background extends bgPaddingX past both ends of the text. At text size 37,
			// bgPaddingX is 12, while the icon starts 97 px left of the text and is 81 px wide, so
			// it sits to the left of the background.
			backgroundRect.left = scrollX - bgPaddingX;
			backgroundRect.top = bgTop;
			backgroundRect.right = tmpRight + bgPaddingX;
			backgroundRect.bottom = (int) (centerY+measuredHeight);
			canvas.drawRoundRect(backgroundRect, cornerRadiusX, cornerRadiusY, backgroundPaint);
			canvas.drawText(currentText, scrollX, textBaseline, textPaint);
			if (null != currentBitmap && !currentBitmap.isRecycled()) {
				// Centers the icon vertically on centerY.
				canvas.drawBitmap(currentBitmap,scrollX-bitmapOffsetX,centerY - currentBitmap.getHeight()/2,null);
			}

			if (scroll) {
				// Distance per frame, so the real speed depends on the frame rate.
				scrollX -= textVelocity; // 滚动速度
				// 当前条目滚出后切换到下一条, loopCount 为循环次数

				if (Math.abs(scrollX) > textWidth) {
					// The outer test also holds at the start, when scrollX equals the view width
					// and exceeds textWidth. This check restricts switching to the moment the
					// text's right edge has passed the view's left edge (scrollX < -textWidth).
					if (scrollX < 0) { //滚动到尽头
						loopCount++;
						currentIndex++;

						// After the last item, the queued batch is loaded from index 0.
						// setMarqueeData copies it into its own lists, so clearing pendingItems
						// afterwards does not touch what is displayed. An empty queue leaves the
						// text empty and the animation stopped.
						if (textList.size() > 0 && currentIndex >= textList.size()) {
							readyForData = pendingItems.isEmpty(); //无待处理数据时回归初始状态
							setMarqueeData(pendingItems); // 更新滚动数据
							pendingItems.clear(); // 清空待处理的队列
						}
						else
							showNextItem();
					}
				}

				// Asks for the next frame, which keeps the scroll loop running.
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// onDraw uses this width both to decide when an item has finished scrolling and to size
		// the background.
		textWidth = textPaint.measureText(currentText); //文本宽度
		GSLog.info("CMTV -onMeasure--> " + textWidth + " ,mTextStr--> " + currentText + " ,bitmap is NULL " + (!bitmapCache.isEmpty() && bitmapCache.get(currentIndex) == null));
		// Top padding plus the magnitude of the font ascent, the vertical reference for both the
		// icon and the baseline.
		centerY = getPaddingTop() + Math.abs(textPaint.ascent());
		measuredWidth = measureWidth(widthMeasureSpec);
		// Every measure pass moves the text back to the right edge, so any relayout restarts the
		// current item.
		scrollX = getPaddingLeft() + measuredWidth;
		measuredHeight = measureHeight(heightMeasureSpec);
		// The reported height is 2.2 times the text-based height, leaving room for the icon, which
		// is 2.2 times textSize. For example, size 37 with no padding wraps to 81 px.
		setMeasuredDimension(measuredWidth, (int) (measuredHeight * 2.2f));
		// The icon sizes are also used when scaling icons loaded by setMarqueeData.
		bitmapWidth = (int) (textSize * 2.2f);
		bitmapHeight = (int) (textSize * 2.2f);
		cornerRadiusX = textSize / 4;
		cornerRadiusY = textSize / 4;
		// Integer division: a measured height of 37 adds 18.
		textBaseline = centerY + (measuredHeight / 2);
		bgPaddingX = (int) (textSize * 0.35);
		bgTop = (int) (textSize * 0.2);
		bitmapOffsetX = (int)(textSize * 2.2f * 1.2);
	}


	/**
	 * Stores milliseconds, for example 3 becomes 3000.
	 */
	public void setLoopInterval(int time_seconds){
		loopInterval = time_seconds * 1000;
		requestLayout();
	}

	public void setNewMarqueeData(List<GetMerryGoRoundRes.GMGRItem> items) {
		// 空闲时直接显示, 否则加入待处理队列
		if (null != items && !items.isEmpty()) {
			// Several calls during one pass are appended into a single pending batch, shown only
			// after the current batch's last item scrolls out.
			if (pendingItems.isEmpty() && readyForData) {
				setMarqueeData(items);
				readyForData = false;
			}
			else
				pendingItems.addAll(items);
		}
	}

	/**
	 * onDraw schedules frames only while scroll is true, so this invalidate is what restarts
	 * motion when scrolling is switched back on.
	 */
	public void setScroll(boolean isScroll) {
		this.scroll = isScroll;
		invalidate();
	}


	/**
	 * Makes a single-item list. When it scrolls out, currentIndex reaches the list size, so onDraw
	 * loads whatever batch is pending.
	 */
	public void setText(String text) {
		this.currentText = text;
		if (TextUtils.isEmpty(text)) {
			currentText = "";
		}
		textList.clear();
		textList.add(0, currentText);
		requestLayout();
		invalidate();
	}


	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(this.textColor);
		invalidate();
	}

	/**
	 * The icon size changes here, for icons loaded afterwards; the padding, corners and icon
	 * offset derived from textSize are recomputed on the next onMeasure.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		loopCount = 0;
		bitmapWidth = (int) (textSize * 2.2f);
		bitmapHeight = (int) (textSize * 2.2f);
		requestLayout();
		invalidate();
	}


	/**
	 * Pixels moved per frame by onDraw.
	 */
	public void setTextVelocity(int textVelocity) {
		this.textVelocity = textVelocity;
		requestLayout();
		invalidate();
	}

	public void setmMarqueeRepeateLimit(int marqueeRepeatLimit) {
		this.repeatLimit = marqueeRepeatLimit;
		requestLayout();
		invalidate();
	}
}
