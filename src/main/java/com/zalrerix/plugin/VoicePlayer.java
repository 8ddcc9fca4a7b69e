/*
 * Plays a voice file through a MediaPlayer supplied by the caller, and measures file lengths with
 * that same player. startPlaying and getDuration both reset the player first, so measuring during
 * playback ends that playback. Playback reports to the Cordova callback when it ends.
 */
package com.zalrerix.plugin;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.apache.cordova.CallbackContext;

public class VoicePlayer {
	private Context context;
	private MediaPlayer mPlayer = null;
	private static final String TAG = "VoicePlayer";

	public VoicePlayer(Context context, MediaPlayer mPlayer) {
		this.context = context;
		this.mPlayer = mPlayer;
	}

	public void startPlaying(final String fileName,
			final CallbackContext callbackContext) {
		// The player is prepared synchronously on the calling thread and started at once. A
		// failure before start shows a toast and reports error code 400.
		try {
			mPlayer.reset();
			mPlayer.setVolume(0.8f, 1.0f);
			mPlayer.setDataSource(fileName);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The played file is deleted before success is reported.
					File file = new File(fileName);
					if (file.exists()) {
						file.delete();
					}
					callbackContext.success();
					Log.d(TAG, mp.getAudioSessionId() + ": 播放完成, 移除语音文件");
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) { // 未知的媒体类型
						Log.d(TAG, "未知的媒体类型");
					} else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) { // 媒体播放器已死掉
						Log.d(TAG, "媒体播放器已死掉");
					}
					Log.d(TAG, "extra: " + extra);
					callbackContext.error(400);
					// Returning false marks the error as unhandled, which makes MediaPlayer also
					// call the completion listener. That listener then deletes the file and calls
					// success after the error.
					return false;
				}
			});

			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "播放出错", Toast.LENGTH_LONG).show();
			callbackContext.error(400);
		}
	}

	public void stopPlaying() {
		// Only a player that is currently playing is stopped; a null or idle one is left alone.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
		}
	}

	/**
	 * 获取语音播放时长函数
	 * 
	 * @param fileName
	 *            File's name.
	 * @return Media duration in seconds, rounded up; -1 on error.
	 */
	public int getDuration(String fileName) {
		int duration = -1;
		try {
			mPlayer.reset();
			mPlayer.setDataSource(fileName);
			mPlayer.prepare();
			// Milliseconds are rounded up to whole seconds, so 2300 ms gives 3. Any failure before
			// this line leaves the result at -1.
			duration = (int) Math.ceil(mPlayer.getDuration() / 1000d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}
}
