/*
 * Base activity that enforces a fixed setup order and a pair of transition animations. onCreate
 * first resolves the transition mode and applies the enter animation, then lets the framework
 * create the activity. It then sets the subclass layout, calls findViews and initViews, and builds
 * the VaryViewHelper around getLoadingTargetView. finish applies the matching exit animation for
 * the same mode. The toggle methods switch that helper between its loading, empty, error and
 * network-error states or restore the target view, and all of them depend on setup having
 * finished.
 */
package com.lornelia.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lornelia.base.varyview.VaryViewHelper;
import com.lornelia.gamestream.core.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * 转场模式的标识，如果想根据某个条件将该Activity调用时启动另一种模式，只需在start的时候添加Intent.putExtra(KEY_TRANSITION_MODE,XXX)即可
     */
    public static final String KEY_TRANSITION_MODE = "com.lornelia.base.activity.KEY_TRANSITION_MODE";

    /**
     * 从左到右
     */
    public static final int TRANSITION_LEFT = 1;
    /**
     * 从右到左
     */
    public static final int TRANSITION_RIGHT = 2;
    /**
     * 从上到下
     */
    public static final int TRANSITION_TOP = 3;
    /**
     * 从下到上
     */
    public static final int TRANSITION_BOTTOM = 4;
    /**
     * 缩放效果
     */
    public static final int TRANSITION_SCALE = 5;
    /**
     * 渐变效果
     */
    public static final int TRANSITION_FADE = 6;
    /**
     * 放大缩小效果
     */
    public static final int TRANSITION_ZOOM = 7;
    /**
     * 中间展开
     **/
    public static final int TRANSITION_EXPAND_VERTICAL = 8;
    /**
     * 左滑进入,左滑退出,上个界面保持不动
     */
    public static final int TRANSITION_LEFT_HOLD = 9;
    /**
     * 右滑进入，右滑退出，上个界面保持不动
     */
    public static final int TRANSITION_RIGHT_HOLD = 10;
    /**
     * 无效果
     */
    public static final int TRANSITION_NONE = 0;

    /**
     * Current transition mode, one of the TRANSITION_ constants. It defaults to fade, can be
     * replaced by the Intent extra at creation or by setOverridePendingTransition, and is read
     * again when the activity finishes.
     */
    @MODE_TRANSITION
    private int mTransitionIndex = TRANSITION_FADE;


    // 页面转场模式
    @Retention(RetentionPolicy.SOURCE)
    public @interface MODE_TRANSITION {

    }

    /**
     * Fetched in initEvent and used by hideKeyBoard, so it is null before onCreate runs.
     */
    private InputMethodManager mInputMethodManager;

    /**
     * 加载视图辅助工具类
     */
    private VaryViewHelper mVaryViewHelperController             = null;

    private void  initEvent(Context context) {
        // 输入法
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // A layout id of 0 is rejected with an exception before any view lookup, so subclasses
        // must return a real resource id.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        } else {
            throw new IllegalArgumentException(
                    "You must return a right contentView layout resource Id");
        }
        // findViews runs before initViews, and both run before the helper is built, so
        // getLoadingTargetView can return a view bound in findViews.
        findViews();
        initViews();
        if (mVaryViewHelperController == null) {
            mVaryViewHelperController = new VaryViewHelper(getLoadingTargetView());
        }
    }

    /**
     * 初始化转场动画效果
     */
    private void initTransitionStartAnim() {
        // The Intent extra wins over the current mode when present; with no extra the current
        // value is kept. For example, putExtra(KEY_TRANSITION_MODE, TRANSITION_RIGHT) sets the
        // mode to 2, and the activity then enters with the right-enter/left-exit pair.
        int transitionIndex = getIntent().getIntExtra(KEY_TRANSITION_MODE, mTransitionIndex);
        boolean configChange = (transitionIndex != mTransitionIndex);
        if (configChange) {
            this.mTransitionIndex = transitionIndex;
        }
        performTheAnimation(true);
    }

    /**
     * 展开转场动画
     *
     * @param startTransition 是否是启动页面，启动页面动画不同于销毁页面
     */
    private void performTheAnimation(boolean startTransition) {
        // When the subclass returns false nothing is overridden, and the system default animation
        // plays. The mode comes from getOverridePendingTransition, so a subclass that overrides
        // that method takes precedence over the Intent extra. Values matching no case fall through
        // with no override.
        boolean result = toggleOverridePendingTransition();
        if (result)
            switch (getOverridePendingTransition()) {
                case TRANSITION_NONE:
                    overridePendingTransition(0, 0);
                    break;
                case TRANSITION_LEFT:
                    // Start and finish use mirrored pairs: entering with LEFT plays
                    // left-enter/right-exit, and leaving plays right-enter/left-exit.
                    if (startTransition) {
                        overridePendingTransition(R.anim.dl_slide_left_enter, R.anim.dl_slide_right_exit);
                    } else
                        overridePendingTransition(R.anim.dl_slide_right_enter, R.anim.dl_slide_left_exit);
                    break;
                case TRANSITION_RIGHT:
                    if (startTransition) {
                        overridePendingTransition(R.anim.dl_slide_right_enter, R.anim.dl_slide_left_exit);
                    } else
                        overridePendingTransition(R.anim.dl_slide_left_enter, R.anim.dl_slide_right_exit);
                    break;
                case TRANSITION_TOP:
                    if (startTransition) {
                        // The edge-based modes animate only the incoming screen on start and only
                        // the leaving screen on finish; the other side plays the hold animation.
                        overridePendingTransition(R.anim.dl_slide_top_enter, R.anim.dl_anim_hold);
                    } else
                        overridePendingTransition(R.anim.dl_anim_hold, R.anim.dl_slide_top_exit);
                    break;
                case TRANSITION_BOTTOM:
                    if (startTransition) {
                        overridePendingTransition(R.anim.dl_slide_bottom_enter, R.anim.dl_anim_hold);
                    } else
                        overridePendingTransition(R.anim.dl_anim_hold, R.anim.dl_slide_bottom_exit);
                    break;
                case TRANSITION_SCALE:
                    // Scale ignores startTransition and plays the same pair in both directions.
                    overridePendingTransition(R.anim.dl_scale_in, R.anim.dl_scale_out);
                    break;
                case TRANSITION_FADE:
                    if (startTransition) {
                        overridePendingTransition(R.anim.dl_fade_enter, R.anim.dl_anim_hold);
                    } else
                        overridePendingTransition(R.anim.dl_anim_hold, R.anim.dl_fade_exit);
                    break;
                case TRANSITION_ZOOM:
                    if (startTransition) {
                        overridePendingTransition(R.anim.dl_zoom_in_enter, R.anim.dl_zoom_in_exit);
                    } else
                        overridePendingTransition(R.anim.dl_zoom_out_enter, R.anim.dl_zoom_out_exit);
                    break;
                case TRANSITION_EXPAND_VERTICAL:
                    if (startTransition) {
                        overridePendingTransition(R.anim.dl_expand_vertical_enter, R.anim.dl_anim_hold);
                    } else
                        overridePendingTransition(R.anim.dl_anim_hold, R.anim.dl_expand_vertical_exit);
                    break;
                case TRANSITION_LEFT_HOLD:
                    if (startTransition) {
                        overridePendingTransition(R.anim.dl_slide_left_hold_enter, R.anim.dl_anim_hold);
                    } else
                        overridePendingTransition(R.anim.dl_anim_hold, R.anim.dl_slide_left_hold_exit);
                    break;
                case TRANSITION_RIGHT_HOLD:
                    if (startTransition) {
                        overridePendingTransition(R.anim.dl_slide_right_hold_enter, R.anim.dl_anim_hold);
                    } else
                        overridePendingTransition(R.anim.dl_anim_hold, R.anim.dl_slide_right_hold_exit);
                    break;
            }
    }

    /**
     * 获取布局文件
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 获取界面转场效果
     *
     * @return
     */
    @MODE_TRANSITION
    protected int getOverridePendingTransition() {
        // Overridable hook that performTheAnimation reads each time; the base version returns the
        // stored mode.
        return mTransitionIndex;
    }

    /**
     * 绑定控件
     */
    protected abstract void findViews();

    /**
     * 初始化各种控件等
     */
    protected abstract void initViews();

    /**
     * 覆盖默认转场Toggle开关
     *
     * @return
     */
    protected abstract boolean toggleOverridePendingTransition();

    /**
     * 获取能够覆盖整个界面的可以用来加载中、加载失败的view
     *
     * @return
     */
    protected abstract View getLoadingTargetView();

    /**
     * 关闭输入法
     *
     **/
    protected void hideKeyBoard() {
        // No-op when no view has focus or the focused view has no window token. It needs onCreate
        // to have run so that the input method manager is set.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter animation is chosen before super.onCreate, so only the Intent extra, the field
        // default or an overridden getter decide it. A mode set later through
        // setOverridePendingTransition affects only the exit animation in finish.
        initTransitionStartAnim();
        super.onCreate(savedInstanceState);
        initEvent(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so that the exit animation for the current mode replaces
        // the default one.
        performTheAnimation(false);
    }

    /**
     * 设置Activity的启动动画和销毁动画
     *
     * @param mode 模式，取值为TRANSITION_开头的常量
     */
    protected void setOverridePendingTransition(@MODE_TRANSITION int mode) {
        // Takes effect on the next performTheAnimation call, which after onCreate is the one in
        // finish.
        this.mTransitionIndex = mode;
    }

    /**
     * 是否显示错误提示
     *
     * @param toggle   切换
     * @param msg      提示语
     * @param listener
     */
    protected void toggleShowError(boolean toggle, String msg,
                                   View.OnClickListener listener) {
        // The helper is null only if this is called before initEvent has run inside onCreate.
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
        // true shows the error state with its click listener. false restores the target view to
        // its normal content, whichever state was showing.
        if (toggle) {
            mVaryViewHelperController.showError(msg, listener);
        } else {
            mVaryViewHelperController.restore();
        }
    }

    /**
     * 是否显示空数据提示
     *
     * @param msg 提示语
     */
    protected void toggleShowEmpty(boolean toggle, String msg,
                                   View.OnClickListener listener) {
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
        if (toggle) {
            mVaryViewHelperController.showEmpty(msg, listener);
        } else {
            mVaryViewHelperController.restore();
        }
    }

    /**
     * 开关加载View
     *
     * @param toggle switch
     * @param msg    message for this loading tip
     */
    protected void toggleShowLoading(boolean toggle, String msg) {
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
        // Loading takes no listener. Hiding restores the target view, which also clears any error
        // or empty state shown before.
        if (toggle) {
            mVaryViewHelperController.showLoading(msg);
        } else {
            mVaryViewHelperController.restore();
        }
    }

    /**
     * 是否显示网络错误提示
     *
     * @param msg 提示语
     */
    protected void toggleShowNetworkError(boolean toggle, String msg,
                                          View.OnClickListener listener) {
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
        if (toggle) {
            mVaryViewHelperController.showNetworkError(msg, listener);
        } else {
            mVaryViewHelperController.restore();
        }
    }
}
