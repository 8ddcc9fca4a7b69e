/*
 * Records microphone audio, plays it back and exchanges recordings as Base64 text, driven by four
 * Cordova action strings. `execute` dispatches each action to one shared VoiceRecord or one shared
 * VoicePlayer. `init` builds these on the first call and reuses them afterwards, so a stop request
 * reaches the same recorder that the start request began. Results are JSON objects passed to
 * `callbackContext.success` or `callbackContext.error`.
 */
package com.zalrerix.plugin;

import android.media.MediaPlayer;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开与关闭麦克风的插件。
 */
public class VoicePlugin extends CordovaPlugin {

	private final String TAG = VoicePlugin.class.getSimpleName();
	private final boolean debug = true;

	private static final String START_RECORD = "start";
	private static final String STOP_RECORD = "stop";
	private static final String PLAY_RECORD = "play";
	private static final String STOP_PLAY = "stopPlay";

	private MediaPlayer mPlayer;
	private VoicePlayer player;
	private VoiceRecord record;
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// 记录当前的方法元素
		Log.d(TAG, action);
		
		// Runs before every action, so the three fields are non-null below. After the first call
		// it creates nothing.
		init();

		JSONObject status = new JSONObject();
		if (action.equals(START_RECORD)) {

			// 开始录音
			String file = record.startRecording();

			// A null path means `prepare()` failed inside VoiceRecord, so the reply goes through
			// `error` with success false.
			status.put("success", file != null);
			status.put("file", file);
			if (file == null)
				callbackContext.error(status);
			else
				callbackContext.success(status);

		} else if (action.equals(STOP_RECORD)) {

			String encodeFile = args.getString(0);

			if (encodeFile == null) {
				status.put("message", "没有指定语音文件");
				callbackContext.error(status);
				return true;
			}

			// 停止录音获取签名
			String sign = record.stopRecording(encodeFile);

			// A duration of -1 is the only failure test here. The sign can still be null, because
			// `stopRecording` returns null before any start and when the path lies outside the
			// recording directories.
			int duration = player.getDuration(encodeFile);

			status.put("file", encodeFile);
			status.put("duration", duration);
			status.put("success", duration != -1);
			status.put("sign", sign);
			
			if (duration == -1)
				callbackContext.error(status);
			else 
				callbackContext.success(status);

		} else if (action.equals(PLAY_RECORD)) {

			String encoded = args.getString(0);
			String audioFilePath = args.getString(1);

			// A given path wins. Base64 data is used only when the path is empty, and is first
			// written to a new timestamped file whose path is then played.
			if (audioFilePath == null || audioFilePath.equals("")) { // 没有传递语音地址
				if (encoded != null && !encoded.equals("")) {
					audioFilePath = record.decodeRecording(encoded);
				} else {
					status.put("message", "空的语音信息");
					callbackContext.error(status);
					return true;
				}
			}

			// 播放语音文件
			player.startPlaying(audioFilePath, callbackContext);

		} else if (action.equals(STOP_PLAY)) {
			player.stopPlaying();
		}

		// Returning true for every action, unknown ones included, tells Cordova the action was
		// handled.
		return true;
	}
	
	private void init() {
		if (mPlayer == null)
			mPlayer = new MediaPlayer();

		if (player == null) {
			player = new VoicePlayer(
					cordova.getActivity().getApplicationContext(), mPlayer);
		}

		if (record == null) {
			record = new VoiceRecord(cordova.getActivity()
					.getApplicationContext());
		}
	}
	
}
