/*
 * Wraps the app's private SharedPreferences, named after the package, in a single shared instance
 * that stores streaming settings under the keys in the nested id class. It also turns those
 * settings into a GameConfiguration snapshot. init(Context) must run before any getter or setter,
 * or validInit throws IllegalStateException. loadGameConfig builds config from the stored values,
 * while setResolutionAndFps and setQuality write one setting and then refresh the matching config
 * fields, so config must already exist when they run. Resolution, frame rate and video format are
 * stored as strings and mapped here to numbers and list positions, and the bitrate is stored as an
 * int with a default that depends on the resolution.
 */
package com.lornelia.base.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lornelia.gamestream.core.R;

/**
 * 操作设备信息的SharedPrefrences,配置信息在使用时只需要调用初始化方法，之后可以直接调用getInstance（）获取实例
 */
public class SPController {

	/**
	 * 视频格式：0：自动，-1：强制H265，1：不使用H265
	 */
	public static final int AUTOSELCET_H265 = 0;
	/**
	 * getVideoFormat maps the stored strings auto, forceh265 and neverh265 to 0, -1 and 1, and any
	 * other string also gives 0.
	 */
	public static final int FORCE_H265_ON = -1;
	public static final int FORCE_H265_0FF = 1;

	/**
	 * The flags 0 to 3 are what setQuality accepts, and it maps them to the bitrates 2000, 4000,
	 * 6000 and 8000 below. getBitrateGrade maps those bitrates back to the flags.
	 */
	public static final int QUAILTIY_FLAG_LOW = 0;
	public static final int QUALITTY_FLAG_NORMAL = 1;
	public static final int QUALITY_FLAG_HIGH = 2;
	public static final int QUALITY_FLAG_ULTRA_CLAER = 3;
	public static final int QUAILTIY_LOW_BITRATE = 2000;
	public static final int QUALITY_NORMAL_BITRATE = 4000;
	public static final int QUALITY_HIGHT_BITRATE = 6000;
	public static final int QUALITY_ULTRA_CLAER_BITRATE = 8000;

	private static final String DEFAULT_VIDEO_FORMAT = "auto";
	private static final String DEFAULT_RES_FPS = "720p60";
	private static final int DEFAULT_BITRATE = 4000;
	private static final int DEFAULT_DEADZONE = 10;
	private static final String DEFAULT_LANGUAGE = "default";
	private static final boolean DEFAULT_DISABLE_TOASTS = false;
	private static final boolean DEFAULT_ENABEL_51_SURROUND = false;
	private static final boolean DEFAULT_SOPS = true;
	private static final boolean DEFAULT_STRETCH = false;
	private static final boolean DEFAULT_HOST_AUDIO = false;
	private static final boolean DEFAULT_LIST_MODE = false;
	private static final boolean DEFAULT_MULTI_CONTROLLER = true;
	private static final boolean DEFAULT_USB_DRIVER = true;
	private static final boolean DEFAULT_ONSCREEN_CONTROLLER = false;
	private static final boolean DEFAULT_ENABLE_BATTERY_SAVER_MODE = false;

	/**
	 * These are used by getDefaultBitrate only when no bitrate has been stored. The 720p60 default
	 * of 4000 equals QUALITY_NORMAL_BITRATE, so a fresh install reports grade 1. A default such as
	 * 20000 for 1080p60 matches no grade and also falls back to grade 1.
	 */
	private static final int BITRATE_DEFAULT_720_30 = 5000;
	private static final int BITRATE_DEFAULT_720_60 = 4000;
	private static final int BITRATE_DEFAULT_1080_30 = 10000;
	private static final int BITRATE_DEFAULT_1080_60 = 20000;
	private static final int BITRATE_DEFAULT_4K_30 = 40000;
	private static final int BITRATE_DEFAULT_4K_60 = 80000;

	/**
	 * Both are assigned by init. Every setter shares the one editor and commits synchronously
	 * after each write.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * This stays false until init runs, and validInit checks it before each preference access.
	 */
	private boolean isInited = false;
	/**
	 * This is null until loadGameConfig runs. getResolutionAndFps, setResolutionAndFps and
	 * setQuality write into it and throw NullPointerException before then.
	 */
	public GameConfiguration config;

	private SPController() {
	}

	/**
	 * Matches the six strings exactly and case-sensitively, with 4K written using a capital K. Any
	 * other mode, including null or the empty string, gives 4000.
	 */
	private int getDefaultBitrate(String mode) {
		int defaultValue = 4000;

		if ("720p30".equals(mode)) {
			defaultValue = BITRATE_DEFAULT_720_30;
		} else if ("720p60".equals(mode)) {
			defaultValue = BITRATE_DEFAULT_720_60;
		} else if ("1080p30".equals(mode)) {
			defaultValue = BITRATE_DEFAULT_1080_30;
		} else if ("1080p60".equals(mode)) {
			defaultValue = BITRATE_DEFAULT_1080_60;
		} else if ("4K30".equals(mode)) {
			defaultValue = BITRATE_DEFAULT_4K_30;
		} else if ("4K60".equals(mode)) {
			defaultValue = BITRATE_DEFAULT_4K_60;
		}

		return defaultValue;
	}

	/**
	 * Each call replaces config with a new object, so the resolution step must follow that
	 * assignment because it writes into the new config. smallIconMode is not set here and stays
	 * false.
	 */
	public void loadGameConfig() {
		config = new GameConfiguration();
		getResolutionAndFps();
		// Set the bitrate
		config.bitrate = getBitrate();

		// Set the video format
		config.videoFormat = getVideoFormat();

		config.deadzonePercentage = getIntValue(id.KEY_SEEKBAR_DEADZONE, DEFAULT_DEADZONE);

		// Set Language
		config.language = getString(id.KEY_LIST_LANGUAGE, DEFAULT_LANGUAGE);

		// Set Disable Warning
		config.disableWarnings = getBooleanValue(id.KEY_CHECKBOX_DISABLE_WARNINGS, DEFAULT_DISABLE_TOASTS);

		// Set enable Sops
		config.enableSops = getBooleanValue(id.KEY_ENABLE_SOPS, DEFAULT_SOPS);

		// Set the stretch
		config.stretchVideo = getBooleanValue(id.KEY_ENABEL_STRETCH_VIDEO, DEFAULT_STRETCH);

		// Set the host audio
		config.playHostAudio = getBooleanValue(id.KEY_CHECKBOX_HOST_AUDIO, DEFAULT_HOST_AUDIO);

		// Set the listmode
		config.listMode = getBooleanValue(id.KEY_LIST_MODE, DEFAULT_LIST_MODE);

		// Set Enable multi-controller
		config.multiController = getBooleanValue(id.KEY_ENABLE_MULTI_CONTROLLER, DEFAULT_MULTI_CONTROLLER);

		// Set Enable surround channel
		config.enable51Surround = getBooleanValue(id.KEY_ENABEL_51_SURROUND, DEFAULT_ENABEL_51_SURROUND);

		// Set Enable USB Driver
		config.usbDriver = getBooleanValue(id.KEY_ENABLE_USB_DRIVER, DEFAULT_USB_DRIVER);

		// Set Enable Onscren Controller
		config.onscreenController = getBooleanValue(id.KEY_ENABLE_ONSCREEN_CONTROLLER, DEFAULT_ONSCREEN_CONTROLLER);

		// Is Enable Battery Saver Mode
		config.enableBatterySaverMode = getBooleanValue(id.KEY_ENABLE_BATTEERY_SAVER_MODE, DEFAULT_ENABLE_BATTERY_SAVER_MODE);

	}

	/**
	 * The holder class is initialised on the first call, so the JVM creates the instance exactly
	 * once, without explicit locking.
	 */
	public static SPController getInstance() {
		return SPControllerHoder.INSTANCE;
	}

	private static final class SPControllerHoder {
		private static final SPController INSTANCE = new SPController();

	}

	private void validInit() {
		if (!isInited) {
			throw new IllegalStateException("Please initiallize SPController");
		}
	}

	/**
	 * Only an exact match with one of the four quality bitrates picks grade 0 to 3, and any other
	 * value gives 1. For example, a stored 5000 or the 1080p30 default of 10000 both return 1.
	 */
	public int getBitrateGrade() {
		int bitrateGrade = 1;
		int realBitrateGrade = getBitrate();
		if (realBitrateGrade == QUAILTIY_LOW_BITRATE) {
			bitrateGrade = 0;
		} else if (realBitrateGrade == QUALITY_NORMAL_BITRATE) {
			bitrateGrade = 1;
		} else if (realBitrateGrade == QUALITY_HIGHT_BITRATE) {
			bitrateGrade = 2;
		} else if (realBitrateGrade == QUALITY_ULTRA_CLAER_BITRATE) {
			bitrateGrade = 3;
		}

		return bitrateGrade;
	}

	/**
	 * Uses the same exact matching as getBitrateGrade, and unmatched bitrates get the
	 * normal-quality tip. The context must be non-null.
	 */
	public String getBitrateGradeStrTip(Context context) {
		String bitrateGradeStr = "";
		int realBitrateGrade = getBitrate();
		if (realBitrateGrade == QUAILTIY_LOW_BITRATE) {
			bitrateGradeStr = context.getResources().getString(R.string.dl_tip_low_quality);
		} else if (realBitrateGrade == QUALITY_NORMAL_BITRATE) {
			bitrateGradeStr = context.getResources().getString(R.string.dl_tip_normol_quality);
		} else if (realBitrateGrade == QUALITY_HIGHT_BITRATE) {
			bitrateGradeStr = context.getResources().getString(R.string.dl_tip_hight_quality);
		} else if (realBitrateGrade == QUALITY_ULTRA_CLAER_BITRATE) {
			bitrateGradeStr = context.getResources().getString(R.string.dl_tip_ultra_clear_quality);
		} else {
			bitrateGradeStr = context.getResources().getString(R.string.dl_tip_normol_quality);
		}

		return bitrateGradeStr;
	}

	/**
	 * Writes width, height and fps into config and returns nothing. Both 720p60 and any
	 * unrecognised string, including the empty string, give 1280x720 at 60.
	 */
	public void getResolutionAndFps() {
		String res_fps = getString(id.KEY_RES_FPS, DEFAULT_RES_FPS);
		if ("720p30".equals(res_fps)) {
			config.width = 1280;
			config.height = 720;
			config.fps = 30;
		} else if ("1080p30".equals(res_fps)) {
			config.width = 1920;
			config.height = 1080;
			config.fps = 30;
		} else if ("1080p60".equals(res_fps)) {
			config.width = 1920;
			config.height = 1080;
			config.fps = 60;
		} else if ("4K30".equals(res_fps)) {
			config.width = 3840;
			config.height = 2160;
			config.fps = 30;
		} else if ("4K60".equals(res_fps)) {
			config.width = 3840;
			config.height = 2160;
			config.fps = 60;
		} else {
			config.width = 1280;
			config.height = 720;
			config.fps = 60;
		}
	}

	/**
	 * Positions 0 to 5 follow the order 720p30, 720p60, 1080p30, 1080p60, 4K30, 4K60. An
	 * unrecognised value gives 1, the same position as the default 720p60.
	 */
	public int getResolutionAndFpsPosition() {
		int position = 0;
		String res_fps = getString(id.KEY_RES_FPS, DEFAULT_RES_FPS);
		if ("720p30".equals(res_fps)) {
			position = 0;
		} else if ("720p60".equals(res_fps)) {
			position = 1;
		} else if ("1080p30".equals(res_fps)) {
			position = 2;
		} else if ("1080p60".equals(res_fps)) {
			position = 3;
		} else if ("4K30".equals(res_fps)) {
			position = 4;
		} else if ("4K60".equals(res_fps)) {
			position = 5;
		} else {
			position = 1;
		}
		return position;
	}

	/**
	 * Only positions 0 to 3 map to a string, and any other position, including 4 or 5, stores the
	 * empty string. getResolutionAndFps then reads that as 1280x720 at 60, and
	 * getResolutionAndFpsPosition reads it as 1.
	 */
	public void setResolutionAndFps(int position) {
		String res_fps = "";
		switch (position) {
			case 0:
				res_fps = "720p30";
				break;
			case 1:
				res_fps = "720p60";
				break;
			case 2:
				res_fps = "1080p30";
				break;
			case 3:
				res_fps = "1080p60";
				break;
			default:
				break;
		}
		// The string is written first and config is refreshed afterwards, so config reflects the
		// stored value.
		getInstance().setStringValue(id.KEY_RES_FPS, res_fps);
		getResolutionAndFps();
	}

	/**
	 * Reads the stored format string and falls back to 0 for unknown strings.
	 */
	public int getVideoFormat() {
		int value = AUTOSELCET_H265;
		String videoFormat = getString(id.KEY_VIDEO_FORMAT, DEFAULT_VIDEO_FORMAT);

		if ("auto".equals(videoFormat)) {
			value = AUTOSELCET_H265;
		} else if ("forceh265".equals(videoFormat)) {
			value = FORCE_H265_ON;
		} else if ("neverh265".equals(videoFormat)) {
			value = FORCE_H265_0FF;
		}
		return value;
	}

	/**
	 * Returns positions 0, 1 and 2 for auto, forceh265 and neverh265, and 0 for anything else.
	 */
	public int getVideoFormatPosition() {
		int position = 0;
		String videoFormat = getString(id.KEY_VIDEO_FORMAT, DEFAULT_VIDEO_FORMAT);
		if ("auto".equals(videoFormat)) {
			position = 0;
		} else if ("forceh265".equals(videoFormat)) {
			position = 1;
		} else if ("neverh265".equals(videoFormat)) {
			position = 2;
		}
		return position;
	}

	/**
	 * An unknown flag stores the normal bitrate of 4000.
	 */
	public void setQuality(int qualityFlag) {
		int quality = QUALITY_NORMAL_BITRATE;
		switch (qualityFlag) {
			case QUAILTIY_FLAG_LOW:
				// 流畅
				quality = QUAILTIY_LOW_BITRATE;
				break;
			case QUALITTY_FLAG_NORMAL:
				// 清新
				quality = QUALITY_NORMAL_BITRATE;
				break;

			case QUALITY_FLAG_HIGH:
				// 高清
				quality = QUALITY_HIGHT_BITRATE;
				break;

			case QUALITY_FLAG_ULTRA_CLAER:
				// 超清
				quality = QUALITY_ULTRA_CLAER_BITRATE;
				break;

			default:
				break;
		}

		getInstance().setIntValue(id.KEY_RES_BITRATE_SEEKBAR, quality);
		// Rereads the value through getBitrate, so config.bitrate shows what is stored.
		config.bitrate = getBitrate();
	}

	/**
	 * Must be called before any other access. Calling it again replaces sp and editor.
	 */
	public void init(Context context) {
		sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		editor = sp.edit();
		isInited = true;
	}

	/**
	 * The default follows the currently stored resolution, so changing KEY_RES_FPS changes this
	 * result when no bitrate is stored.
	 */
	public int getDefaultBitrate() {
		String res_fps = getString(id.KEY_RES_FPS, DEFAULT_RES_FPS);

		return getDefaultBitrate(res_fps);
	}

	/**
	 * The stored bitrate wins. With nothing stored and 1080p30 selected, the result is 10000.
	 */
	public int getBitrate() {
		int realBitrate = getIntValue(id.KEY_RES_BITRATE_SEEKBAR, getDefaultBitrate());

		return realBitrate;
	}

	public String getString(String id, String defaultValue) {
		validInit();
		return sp.getString(id, defaultValue);
	}

	/**
	 * 设置String 类型的键值，如果键为空或者不成功则返回false
	 */
	public boolean setStringValue(String id, String value) {
		// A null or empty key returns false without writing. Otherwise the result is the return
		// value of the synchronous commit.
		validInit();
		if (TextUtils.isEmpty(id)) {
			return false;
		} else {
			editor.putString(id, value);
			return editor.commit();
		}
	}

	/**
	 * get integer from SharedPreference
	 */
	public int getIntValue(String id, int defaultValue) {
		validInit();
		return sp.getInt(id, defaultValue);
	}

	/**
	 * 设置integer 类型的键值，如果键为空或者不成功则返回false
	 */
	public boolean setIntValue(String id, int value) {
		validInit();
		if (TextUtils.isEmpty(id)) {
			return false;
		} else {
			editor.putInt(id, value);
			return editor.commit();
		}
	}

	public boolean getBooleanValue(String id, boolean defaultValue) {
		validInit();
		return sp.getBoolean(id, defaultValue);
	}

	public boolean setBooleanValue(String id, boolean value) {
		validInit();
		if (TextUtils.isEmpty(id)) {
			return false;
		} else {
			editor.putBoolean(id, value);
			return editor.commit();
		}
	}

	/**
	 * Uses the same empty-key rule and synchronous commit as the setters.
	 */
	public boolean removeValue(String id) {
		validInit();
		if (TextUtils.isEmpty(id)) {
			return false;
		} else {
			editor.remove(id);
			return editor.commit();
		}

	}

	/**
	 * Reads no preferences, so this works without init. TV devices, or Leanback devices on API 22
	 * and later, return false. Otherwise a smallest width under 500dp returns true, so 360dp gives
	 * true and 600dp gives false.
	 */
	public boolean getDefaultSmallMode(Context context) {
		// If we're running on a TV device, don't use small mode by default
		PackageManager manager = context.getPackageManager();
		if (manager != null) {
			if (manager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
					|| (Build.VERSION.SDK_INT >= 22 && manager.hasSystemFeature(PackageManager.FEATURE_LEANBACK))) {
				return false;
			}
		}

		// Otherwise use small mode on small screens
		return context.getResources().getConfiguration().smallestScreenWidthDp < 500;
	}

	/**
	 * These strings are the preference keys themselves, so changing any value makes settings
	 * stored under the old key unreachable.
	 */
	public static class id {
		 public static final String KEY_DEVICE_TYPE_TV = "key_device_type_tv";
		 
		 public static final String KEY_DEFAULT_INPUT_IP_ADDRESS = "key_default_input_ip_address";
		 
		/** 第一次安装软件 */
		public static final String KEY_FIRST_INSTALL = "key_first_install";
		 public static final String KEY_LAST_CONN_FLOW_DESKTOP_ADDRESS = "key_last_conn_flow_desktop_address";
		/**
		 * 接入后获取是否能获取到root权限
		 * */
		 public static final String KEY_WHETHER_THE_DEVICE_IS_ROOT = "key_whether_the_device_is_root";
		/**
		 * 是否是在开启手机服务状态的基础上充值
		 * */
		 public static final String KEY_WHETHER_INTERNAL_RECHARGE = "key_whether_internal_recharge";
		/** 是否第一次显示游戏串流引导对话框 */
		public static final String KEY_FIRST_SHOW_GAMESTREAM_GUIDE_DIALOG = "key_first_show_gamestream_guide_dialog";
		 
		/** 是否震动 **/
		 public static final String KEY_VIBRATE = "key_vibrate";
		/** 是否告警音 **/
		 public static final String KEY_PLAY_ALARM = "key_play_alarm";
		/** 最后一次重启时间*/
		 public static final String KEY_LAST_RESTART_TIME = "key_last_restart_time";
		/** 最后一次重启的计数*/
		 public static final String KEY_RESTART_COUNT = "key_restart_count";
		 
		/** 是否测试网络延迟，开发者功能 **/
		 public static final String KEY_ENABLE_TEST_NETWORK_DELAY = "key_enable_test_network_delay";
		 
		/** 网络速度显示框x坐标 */
		 public static final String KEY_NETWORK_SPEEDVIEW_POSITION_X = "key_network_speedview_position_x";
		/** 网络速度显示框y坐标*/
		 public static final String KEY_NETWORK_SPEEDVIEW_POSITION_Y = "key_network_speedview_position_y";
		 
		/** 是否使用小图标 **/
		 public static final String KEY_SMALL_ICONS = "key_small_icons";
		 
		/** 手柄设置，如果只有一个手柄，是否依然为多手柄模式 **/
		 public static final String KEY_ENABLE_MULTI_CONTROLLER = "key_multi_controller";
		/** 启动5.1声道 **/
		 public static final String KEY_ENABEL_51_SURROUND = "key_enabel_51_surround";
		/** 视频格式 **/
		 public static final String KEY_VIDEO_FORMAT = "video_format";

		/** resolution 分辨率*帧率 **/
		public static final String KEY_RES_FPS = "key_res_fps";
		/** 均衡码率设置 **/
		public static final String KEY_RES_BITRATE_SEEKBAR = "key_res_bitrate_seekbar";
		/** sensor 死区设置 **/
		 public static final String KEY_SEEKBAR_DEADZONE = "key_seekbar_deadzone";
		/** 语言设置 **/
		 public static final String KEY_LIST_LANGUAGE = "key_list_language";
		/** 是否启用usb驱动 **/
		 public static final String KEY_ENABLE_USB_DRIVER = "key_enabele_usb_driver";
		/** 是否禁用警告提示 **/
		 public static final String KEY_CHECKBOX_DISABLE_WARNINGS = "key_checkbox_disable_warnings";
		/** 在手机端是否直接收听音频 **/
		 public static final String KEY_CHECKBOX_HOST_AUDIO = "key_checkbox_host_audio";
		/** 是否视频拉伸 **/
		 public static final String KEY_ENABEL_STRETCH_VIDEO = "key_enabel_stretch_video";
		public static final String KEY_LIST_MODE = "key_list_mode";
		/** 是否启动SOP */
		 public static final String KEY_ENABLE_SOPS = "key_enable_sops";
		/** 是否启动省电模式 **/
		 public static final String KEY_ENABLE_BATTEERY_SAVER_MODE = "key_enable_battery_saver_mode";
		/** 是否启动虚拟按键 **/
		 public static final String KEY_ENABLE_ONSCREEN_CONTROLLER = "key_enable_onscreen_controls";

	}

	/**
	 * 根据SharedPrefrences储存的值，获取配置信息
	 */
	public class GameConfiguration {
		/**
		 * A plain snapshot filled by SPController through its private constructor. Changing a
		 * field here does not change the stored preference.
		 */
		public int height, width;
		public String language;
		public boolean playHostAudio, stretchVideo;
		public int deadzonePercentage;
		public int bitrate, videoFormat;
		public int fps;
		public boolean disableWarnings, listMode;
		public boolean enableSops, multiController;
		public boolean enable51Surround;
		public boolean usbDriver;
		public boolean onscreenController;
		public boolean enableBatterySaverMode;
		public boolean smallIconMode;

		private GameConfiguration() {
		}
	}
}
