/*
 * Records microphone audio into AMR-NB files and converts between those files and Base64 strings.
 * `startRecording` picks a name with `newFileName`, then configures and starts the single reused
 * MediaRecorder. `stopRecording` must follow on the same instance: it stops that recorder and
 * returns the Base64 content of the given file. `decodeRecording` writes Base64 data into a fresh
 * file. Files go to an "avide" directory on mounted external storage, or otherwise to the app's
 * internal files directory. `encodeRecording` reads only files under one of those two directories.
 */
package com.zalrerix.plugin;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音对象
 * 
 */
public class VoiceRecord {

	private final static String TAG = "VoiceRecord";

	private MediaRecorder mRecorder;
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	 public VoiceRecord(Context context) {
		 
		 this.context = context;
	 }

	/**
	 * 创建目标文件并开始录音
	 */
	public String startRecording() {
		String encodeFile = newFileName();

		// The recorder is reused across recordings. `reset` returns it to its initial state so the
		// setters below can be applied again.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		} else
			mRecorder.reset();

		// MediaRecorder needs the source set before the output format, and the format before the
		// encoder. Reordering these calls throws `IllegalStateException`.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);			// 从麦克风采集
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); 		// 内容输出格式
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); 		// 音频编码格式
		mRecorder.setOutputFile(encodeFile); 								// 文件存储地址

		try {

			mRecorder.prepare();

		} catch (IOException e) {

			Log.e(TAG, e.getMessage());
			Toast.makeText(context, "获取麦克风失败", Toast.LENGTH_LONG).show();
			// Null tells VoicePlugin to answer through `error`. In that case the recorder is left
			// prepared-failed and is reset on the next start.
			return null;
		}

		mRecorder.start();

		return encodeFile;
	}

	/**
	 * 停止录音
	 */
	public String stopRecording(String encodeFile) {

		// Called before any start, there is no recorder, so no sign is produced.
		if (mRecorder == null)
			return null;

		try {
			// The stop waits 400 ms, so capture continues for that long after the request arrives.
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			// `stop()` throws `RuntimeException` when no valid audio was received. It is caught so
			// that encoding of the file is still attempted.
			mRecorder.stop();
		} catch (RuntimeException e) {
			Log.e(TAG, "停止录音失败: " + e.getMessage());
		}

		return encodeRecording(encodeFile);
	}
	
	/**
	 * 将录音的base64数据解码
	 * 
	 * @param base64
	 *            录音的base64
	 */
	public String decodeRecording(String base64) {

		FileOutputStream os = null;
		// The new path is returned even when decoding or writing fails, since exceptions are only
		// printed.
		String encodeFile = newFileName();

		try {
			// 创建目标文件
			File decodeFile = new File(encodeFile);
			os = new FileOutputStream(decodeFile);
			os.write(Base64.decode(base64,Base64.DEFAULT));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return encodeFile;
	}

	/**
	 * 将录音的encode对象读取转变为字节的base64串
	 * 
	 * @param encodeFile
	 *            录音文件的路径
	 */
	private String encodeRecording(String encodeFile) {

		FileInputStream fis = null;
		byte[] fileData = null;
		String encoded = null;

		try {
			// 读取文件对象转化为字节数组
			File audio = new File(encodeFile);
			// Paths outside the recording directories yield null instead of their contents.
			if (!isRecordingFile(audio)) {
				Log.e(TAG, "not a recording file: " + encodeFile);
				return null;
			}
			fis = new FileInputStream(audio);
			// The buffer is sized by `available()` and filled by one read.
			fileData = new byte[fis.available()];
			fis.read(fileData);
			// `Base64.DEFAULT` wraps output every 76 characters, so removing newlines yields one
			// continuous string.
			encoded = Base64.encodeToString(fileData, Base64.DEFAULT)
					.replaceAll("\\n", ""); // 过滤其间的换行字符
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}


		return encoded;
	}

	// 判断文件是否位于录音目录之下
	private boolean isRecordingFile(File file) throws IOException {
		// Canonical paths resolve ".." and links. A path such as avide/../x is therefore compared
		// in its resolved form.
		String path = file.getCanonicalPath();
		File[] bases = { context.getFilesDir(),
				new File(Environment.getExternalStorageDirectory(), "avide") };
		for (File base : bases) {
			if (base == null)
				continue;
			// The trailing separator keeps a sibling such as "avide2" from matching the prefix of
			// "avide".
			String basePath = base.getCanonicalPath() + File.separator;
			if (path.startsWith(basePath))
				return true;
		}
		return false;
	}

	// 创建新的文件名称
	private String newFileName() {

		File baseRecord = context.getFilesDir();
		String state = Environment.getExternalStorageState();

		// 检测到SD卡先保存在SD卡上面
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// When external storage is mounted, files go to "avide" on it, giving names like
			// rcd_yyyy-MM-dd_HHmmss.amr. If that directory cannot be created, the internal files
			// directory is used.
			baseRecord = new File(Environment.getExternalStorageDirectory(),
					"avide");
			if (!baseRecord.exists()) {
				if (baseRecord.isAbsolute()) {
					if (!baseRecord.isDirectory() && !baseRecord.mkdirs()) {
						baseRecord = context.getFilesDir();
					}
				}
			}
		}

		// 得到目标文件地址
		Date date = new Date();

		// Names have one-second resolution, so two files created in the same second share a name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss",
				Locale.ENGLISH);
		String recordFN = "rcd_" + sdf.format(date);
		return baseRecord.getPath() + "/" + recordFN + ".amr";
	}

}
