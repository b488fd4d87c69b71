/*
 * A floating indicator that shows this app's network throughput and the last reported delay, and
 * switches among normal, alternate and warning background images. While attached, a Timer fires
 * every 2000 ms and posts updateSpeed to the UI thread. updateSpeed turns the byte-count change
 * into a rate, counts down the poor-network warning and calls updateBackground. A 10-second
 * CountDownTimer keeps delayTesting true while it runs, which selects the pressed image variants.
 * Background bitmaps are decoded in loadBackgrounds, recycled on detach and decoded again on the
 * next attach, and the view's position is saved to preferences on detach.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.TrafficStats;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkSpeedView extends LinearLayout {
	/**
	 * This app's uid, or -1 when it could not be read, in which case totals for the whole device
	 * are used.
	 */
	private int uid;
	private Timer refreshTimer;
	/**
	 * Received plus transmitted bytes at the previous poll.
	 */
	private long lastTotalBytes;
	private TextView speedView;
	private TextView delayView;
	/**
	 * Number of remaining polls that show the warning background.
	 */
	private int poorNetworkCountdown;
	private boolean supportHevc;
	private BitmapDrawable bgNormal;
	private BitmapDrawable bgNormalPressed;
	private BitmapDrawable bgHevc;
	private BitmapDrawable bgHevcPressed;
	private BitmapDrawable bgWarning;
	private BitmapDrawable bgWarningPressed;

	/**
	 * Delay in milliseconds. Above 100 it turns the text red and selects the warning background.
	 */
	private int networkDelay;

	private DecimalFormat decimalFormat =new DecimalFormat("0.00");

	private DelayCountDownTimer delayCountDownTimer;
	private boolean delayTesting;
	/**
	 * Static, so every instance shares one lock.
	 */
	private static final Object LOCK = new Object();

	public NetworkSpeedView(Context context) {
		this(context, null);
	}

	public NetworkSpeedView(Context context, AttributeSet attrs) {
		this(context, attrs , 0);
	}

	public NetworkSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * For example, 1572864 B/s gives "1.50 M/s" and 512000 B/s gives "500 K/s". Anything below 1
	 * MiB/s is truncated to whole KiB.
	 */
	private String formatSpeed(double speedBytesPerSecond) {

		if (speedBytesPerSecond >= 1024 * 1024) {
			return decimalFormat.format(speedBytesPerSecond / (1024*1024.0)) + " M/s";
		} else {
			return (int)(speedBytesPerSecond/1024.0) + " K/s";
		}
	}

	private void updateSpeed() {
		long newTotalBytes = 0;
		if (-1 != uid) {
			newTotalBytes = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
		} else {
			newTotalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
		}

		// Converts the byte difference over the 2000 ms poll period into bytes per second. For
		// example, 400000 bytes gives 200000, shown as "195 K/s". A negative difference leaves the
		// old text in place.
		double delta = ((newTotalBytes - lastTotalBytes) * 1000) / 2000.0;
		lastTotalBytes = newTotalBytes;
		if (delta >= 0) {
			speedView.setText(formatSpeed(delta));
		}

		// Update the background
		if (poorNetworkCountdown > 0) {
			// Each poll uses up one warning step, so three steps last about 6 seconds.
			poorNetworkCountdown--;
			updateBackground(true);
		} else {
			updateBackground(false);
		}
	}

	private void init(Context context) {

		// Determine our UID
		try {
			// The byte counters below read per-app traffic when this succeeds.
			uid = context.getApplicationInfo().uid;
		} catch (Exception e) {
			uid = -1;
		}

		setFocusable(false);
		loadBackgrounds();

		// The delay line is shown unless this preference is explicitly false.
		boolean showTestNetworkDelay = SPController.getInstance().getBooleanValue("key_enable_test_network_delay", true);

		setOrientation(VERTICAL);
		setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		speedView = new TextView(context);
		delayView = new TextView(context);

		// Don't do this work in editor mode
		if (!isInEditMode()) {
			// In the layout editor, traffic counters, dp-based sizing and padding are skipped.
			speedView.setTextColor(Color.WHITE);

			// Record the initial byte count
			if (-1 != uid) {
				lastTotalBytes = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
			} else {
				lastTotalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
			}

			speedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dp2px(getContext(),7));
			delayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dp2px(getContext(),7));
			setPadding(CommonUtils.dp2px(getContext(),37), 0, 0, 0);
		}

		speedView.setGravity(Gravity.START);
		delayView.setGravity(Gravity.START);
		addView(speedView);
		addView(delayView);
		if(showTestNetworkDelay){
			delayView.setVisibility(VISIBLE);
		} else {
			delayView.setVisibility(GONE);
		}
		// Runs after the current UI work, replacing the layout params with a fixed 70x35 dp
		// FrameLayout size.
		post(new Runnable() {
			@Override
			public void run() {
				setLayoutParams(new FrameLayout.LayoutParams(CommonUtils.dp2px(getContext(), 70), CommonUtils.dp2px(getContext(), 35)));
			}
		});
	}

	private void loadBackgrounds() {
		Bitmap bitmapNormal = BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_normal_transparent);
		Bitmap bitmapNormalPressed = BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_normal_press);
		Bitmap bitmapHevc = BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_normal_transparent_new);
		Bitmap bitmapHevcPressed = BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_normal_press_new);
		Bitmap bitmapWarning = BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_warring_transparent);
		Bitmap bitmapWarningPressed = BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_warring_press);
		bgNormal = new BitmapDrawable(getResources(), bitmapNormal);
		bgNormalPressed = new BitmapDrawable(getResources(), bitmapNormalPressed);
		bgHevc = new BitmapDrawable(getResources(), bitmapHevc);
		bgHevcPressed = new BitmapDrawable(getResources(), bitmapHevcPressed);
		bgWarning = new BitmapDrawable(getResources(), bitmapWarning);
		bgWarningPressed = new BitmapDrawable(getResources(), bitmapWarningPressed);
	}

	/**
	 * The lock guards only the posting. The background and delay text are updated later on the UI
	 * thread, using whichever networkDelay and delayTesting values hold then.
	 */
	private void updateBackground(final boolean poor) {
		synchronized (LOCK){
			post(new Runnable() {
				@Override
				public void run() {
					if (delayTesting) {//测试延时ing
						if (networkDelay > 100||poor) {//弱网----警告图标
							setBackground(bgWarningPressed);
						} else {//正常
							// supportHevc true selects the normal images and false the hevc
							// images, both here and in the non-pressed branch.
							setBackground(supportHevc?bgNormalPressed:bgHevcPressed);
						}
					} else {
						if (networkDelay > 100||poor) {//弱网----警告图标
							setBackground(bgWarning);
						} else {//正常
							setBackground(supportHevc?bgNormal:bgHevc);
						}
					}
					delayView.setTextColor(networkDelay > 100 ? Color.RED : Color.WHITE);
					delayView.setText(showNetDelay(networkDelay));
				}
			});
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On first attach the bitmaps come from init; after a detach has recycled them, they are
		// decoded again here.
		if (bgNormal.getBitmap().isRecycled()) {
			loadBackgrounds();
		}
		refreshTimer = new Timer();
		TimerTask refreshTask = new TimerTask() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						updateSpeed();
					}
				});
			}
		};
		// The first run is immediate and then one every 2000 ms. The timer thread only posts, so
		// the views are touched on the UI thread.
		refreshTimer.schedule(refreshTask, /* delay= */0, /* period= */2000);
		// A new 10-second window with 1-second ticks starts on every attach; its ticks set
		// delayTesting true and its finish sets it false.
		delayCountDownTimer=new DelayCountDownTimer(10000,1000);
		delayCountDownTimer.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The position is stored as strings under fixed preference keys.
		SPController.getInstance().setStringValue("key_network_speedview_position_x",getX() + "");
		SPController.getInstance().setStringValue("key_network_speedview_position_y",getY() + "");
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		if (delayCountDownTimer != null) {
			delayCountDownTimer.cancel();
			delayCountDownTimer = null;
		}

		// 释放背景，及里面的bitmap
		this.setBackgroundResource(0);
		bgNormal.setCallback(null);
		bgNormal.getBitmap().recycle();
		bgNormalPressed.setCallback(null);
		bgNormalPressed.getBitmap().recycle();
		bgHevc.setCallback(null);
		bgHevc.getBitmap().recycle();
		bgHevcPressed.setCallback(null);
		bgHevcPressed.getBitmap().recycle();
		bgWarning.setCallback(null);
		bgWarning.getBitmap().recycle();
		bgWarningPressed.setCallback(null);
		bgWarningPressed.getBitmap().recycle();
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public synchronized void setNetworkDealy(int networkDelay){
		// Zero is ignored, so the last non-zero delay keeps being shown.
		if (networkDelay!=0) {
			this.networkDelay = networkDelay;
		}
	}

	public void setPoorNetworkConnect() {
		// Trigger a warning background for 3 polls
		poorNetworkCountdown = 3;
	}

	/**
	 * Applies the pressed image at once; the next poll's updateBackground picks the image from the
	 * current state again.
	 */
	public void setPressedBg() {
		if (bgNormalPressed != null)
			setBackground(supportHevc?bgNormalPressed:bgHevcPressed);
	}

	public void setSupportHevc(boolean supportHevc) {
		this.supportHevc = supportHevc;
	}

	public String showNetDelay(final int networkDelay){
		// For example, 1500 gives "1.50s" and 250 gives "250ms".
		if (networkDelay >= 1000) {
			return decimalFormat.format(networkDelay / 1000.0) + "s";
		}else {
		    return networkDelay+"ms";
        }
	}

	/**
	 * Must be called while attached, because the timer is created on attach and set to null on
	 * detach. Restarting it extends the pressed-image window by a fresh 10 seconds.
	 */
	public void startCountDownTimer() {
		delayTesting = true;
		delayCountDownTimer.cancel();
		delayCountDownTimer.start();
	}

	/**
	 * An inner class, so its callbacks write the outer view's delayTesting flag.
	 */
	private class DelayCountDownTimer extends CountDownTimer{

		private DelayCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			delayTesting = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			delayTesting = true;
		}

	}
}
