/*
 * Plays a short beep and/or vibrates when playAlarmSoundAndVibrate is called, each controlled by a
 * stored preference that is read when the object is built. If sound is wanted, the constructor
 * prepares one MediaPlayer from the raw dl_beep resource. Completion rewinds that player, and
 * errors rebuild it. State changes run in methods synchronized on this instance. After close
 * releases the player, only vibration remains, because nothing but an error rebuilds it.
 */
package com.lornelia.gamestream.core.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;

import java.io.IOException;

public class PromptManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "PromptManager";
    private static final float ALARM_VOLUME = .80f;// 播放的报警音量
    private static final long VIBRATE_DURATION = 600;// 震动时长
    private Context mContext;// 上下文
    private MediaPlayer mMediaPlayer;// 播放音效
    private boolean playAlarm;// 是否播放警告音
    private boolean vibrate;// 是否震动

    public PromptManager(Context context) {
        mContext = context;
        mMediaPlayer = null;
        updataPrefs();
    }

    /**
     * Returns null when the resource cannot be set or prepared; playAlarmSoundAndVibrate then
     * simply skips the sound. prepare() runs synchronously on the calling thread.
     */
    private MediaPlayer buildMediaPlayer(Context activity) {
        // 创建mediaPlayer
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        // 读取音频文件
        final AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.dl_beep);
        try {
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            // The descriptor is closed right away; the player does not need it after setDataSource
            // returns.
            file.close();
            mediaPlayer.setVolume(ALARM_VOLUME, ALARM_VOLUME);
            mediaPlayer.prepare();
        } catch (IOException ioe) {
            GSLog.severe("buildMediaPlayer Error: " + ioe.getMessage());
            return null;
        }

        return mediaPlayer;
    }

    /**
     * True only when key_play_alarm is on (it defaults to true) and the ringer is in normal mode,
     * so silent or vibrate ringer modes turn the sound off. The ringer mode is sampled only when
     * updataPrefs runs, not on each play.
     */
    private static boolean shouldAlarm(Context activity) {
        boolean posterState = SPController.getInstance().getBooleanValue("key_play_alarm", true);
        if (posterState) {
            // 仅在普通铃声模式下播放
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        }
        return posterState;
    }

    /**
     * 获取警告音控制的配置
     */
    private synchronized void updataPrefs() {
        // Also runs after a player error, so both preferences are reread at that point.
        playAlarm = shouldAlarm(mContext);
        vibrate = SPController.getInstance().getBooleanValue("key_vibrate", true);
        // 如果需要报警音，初始化媒体播放器
        if (playAlarm && mMediaPlayer == null) {
            mMediaPlayer = buildMediaPlayer(mContext);
        }
    }

    /**
     * 释放资源
     */
    public synchronized void close() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Rewinds, so the next start() plays the beep from the beginning.
        mediaPlayer.seekTo(0);
    }

    @Override
    public synchronized boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {// 服务器死掉
            if (AppInfo.isDevelopMode()) {
            }
            mediaPlayer.release();
            mMediaPlayer = null;
            updataPrefs();
        } else { // 释放并重新初始化
            mediaPlayer.release();
            mMediaPlayer = null;
            updataPrefs();
        }
        return true;
    }


    public synchronized void playAlarmSoundAndVibrate() {
        if (playAlarm && mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // A single 600 ms vibration, with no pattern or repeat.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

}
