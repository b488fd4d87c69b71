/*
 * Shows messages through one shared custom Toast, which init builds from a layout with an icon and
 * a text view and places at the bottom centre, 90 dp up. getInstance lazily creates the singleton,
 * and init must run before show. Both show methods post to the main looper, so they may be called
 * from any thread. The Toast and its views are static, so a second init replaces them for every
 * caller.
 */
package com.lornelia.gamestream.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelia.gamestream.core.R;

import java.lang.reflect.Field;

public class ToastUtil {

    private static final String TAG = "ToastUtil";
    private static ToastUtil INSTANCE = null;
    private static Toast mToast;
    private static TextView mMsgTv;
    private static ImageView mTipImg;

    private boolean isInit = false;

    /**
     * Bound to the main looper, so Toast calls always run on the UI thread, whatever thread calls
     * show.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /**
     * Reads a field declared directly on the object's runtime class, ignoring inherited fields,
     * after making it accessible. A missing field throws NoSuchFieldException.
     */
    private Object getField(Object object, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        Field tnFiled = object.getClass().getDeclaredField(fieldName);
        Object tnObject = null;
        if (tnFiled != null) {
            tnFiled.setAccessible(true);
            tnObject = tnFiled.get(object);
        }
        return tnObject;
    }

    public static synchronized ToastUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ToastUtil();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        isInit = true;
        mToast = new Toast(context);
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.dp2px(context, 90));

        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dl_layout_toast_view, null);
        mMsgTv = (TextView) view.findViewById(R.id.tv_toast_msg);
        mTipImg = (ImageView) view.findViewById(R.id.iv_toast_msg);
        mToast.setView(view);


        mToast.setDuration(Toast.LENGTH_SHORT);

        // 通过反射替换Toast的窗口动画
        try {
            // Reaches the toast's internal mTN object and its mParams window parameters in order
            // to set a custom window animation. Any failure, such as a platform without these
            // fields, is logged and leaves the default animation in place.
            Object mTN = getField(mToast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = R.style.dl_style_anim_toast;
                }

            }
        } catch (Exception e) {
            GSLog.warning("ToastUtil init e: " + e.getMessage());
        }
    }

    /**
     * Returns without effect when resId is 0 or msg is empty. The icon is replaced on every call.
     */
    public void show(final int resId, final String msg) {
        if (resId == 0) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTipImg.setImageResource(resId);
                mMsgTv.setText(msg);
                // The duration is reset to LENGTH_SHORT on every show.
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Throws IllegalArgumentException before init. The icon view keeps whatever image it showed
     * last.
     */
    public void show(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (!this.isInit) {
            throw new IllegalArgumentException("You must init ToastUtil!");
        }
        if (!TextUtils.isEmpty(msg)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMsgTv.setText(msg);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
    }
}
