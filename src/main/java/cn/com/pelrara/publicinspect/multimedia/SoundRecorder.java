/*
 * Records audio from the device into a timestamped MP3 file in the public music directory, then
 * lets the user play the take back, delete it, re-record over it, or keep it. The flags
 * `recording` and `playing` and the current `recordFile` decide which buttons are enabled and how
 * Stop and Back behave. Both the Stop button and playback completion end in
 * `stopRecordingOrPlayback`. A `Handler` task ends recording at the time limit. On Save, the file
 * is registered in the MediaStore and its content Uri is returned as the activity result before
 * the activity finishes.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.MessageBox;
import cn.com.pelrara.util.mp3recorder.MP3Recorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 录音器
 *
 */
public class SoundRecorder extends Activity implements View.OnClickListener{

	/**
	 * Ends with "/" so that `buildOutputPath` can append a file name directly; `initViews` creates
	 * the directory if it is absent.
	 */
	private final static String recordDir =  
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + "/";
	
	private ImageView recImage;//录音图标
	private TextView remarkText;//说明：限时XX秒
	private TextView countDownText;//录音进行的倒数时间
	private Chronometer chronometer = null;// 录音进行的时间
	private TextView mediaNameText;//录音的文件名
	private ImageButton recButton;//开始录音
	private ImageButton stopButton;//录音完成
	private ImageButton playButton;//播放录音
	private ImageButton deleteButton;//删除录音
	private Button okButton;//保存
	private Button cancelButton;//取消
	
	/**
	 * `recording` and `playing` are set only after their start steps succeed, and they block the
	 * Back key while true.
	 */
	private boolean recording = false;
	private boolean playing = false;
	/**
	 * Null means there is no recording; Save, Cancel and Delete each check this before touching
	 * the file.
	 */
	private File recordFile;//当前录音
	private CountDownTimer countDownTimer;
	private MP3Recorder mp3Recorder;
	private MediaPlayer mediaPlayer;
	/**
	 * Milliseconds from the chronometer base to the moment recording stopped; used for the
	 * playback countdown and the MediaStore duration.
	 */
	private long recordedDuration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soundrecorder);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the recorder and removes the pending time-limit task, so that task cannot run
		// against views of a destroyed activity.
		if(mp3Recorder != null){
			mp3Recorder.stop();
			mp3Recorder = null;
		}
		handler.removeCallbacks(timeLimitTask);
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		if(playing && mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 初始化各控件
	 */
	private void initViews(){
		recImage = (ImageView)findViewById(R.id.recorder_imgvRec);
		remarkText = (TextView)findViewById(R.id.recorder_tvRemark);
		chronometer = (Chronometer)findViewById(R.id.recorder_chronometer);
		countDownText = (TextView)findViewById(R.id.recorder_tvCountDown);
		mediaNameText = (TextView)findViewById(R.id.recorder_tvMediaName);
		recButton = (ImageButton)findViewById(R.id.recorder_btnRec);
		stopButton = (ImageButton)findViewById(R.id.recorder_btnStop);
		playButton = (ImageButton)findViewById(R.id.recorder_btnPlay);
		deleteButton = (ImageButton)findViewById(R.id.recorder_btnDel);
		okButton = (Button)findViewById(R.id.recorder_btnOK);
		cancelButton = (Button)findViewById(R.id.recorder_btnCancel);
		
		recButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// The record icon starts disabled; the tick listener below flips its enabled state on
		// every tick, so it blinks while the chronometer runs.
		recImage.setEnabled(false);
		recButton.setEnabled(true);
		stopButton.setEnabled(false);
		playButton.setEnabled(false);
		deleteButton.setEnabled(false);
		remarkText.setText("限时300秒");
				
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {//使图片闪烁
				recImage.setEnabled(!recImage.isEnabled());
			}
		});
		
		//录音目录
		File file = new File(recordDir);
		if (!file.exists()) {
			file.mkdir();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		
		switch(keyCode){
		// While recording or playing, Back is swallowed by returning true; otherwise it goes
		// through the Cancel button, so the discard confirmation still applies.
		case KeyEvent.KEYCODE_BACK://按返回键退出
			if(recording || playing){
				break;
			}
			cancelButton.performClick();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.recorder_btnRec://录音
			onRecordPressed();
			break;
		case R.id.recorder_btnStop://录音完成
			stopRecordingOrPlayback();
			break;
		case R.id.recorder_btnPlay://播放录音
			startPlayback();
			break;
		case R.id.recorder_btnDel://删除录音
			if(recordFile != null){
				// The recording is deleted only if the user confirms; passing null for the second
				// listener lets the dialog simply close.
				MessageBox.showMessage(v.getContext(), "确定删除录音？", new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteRecording();
					}
				},null);
			}
			break;
		case R.id.recorder_btnOK://保存
			// With no recording, Save finishes without setting a result; if the MediaStore insert
			// fails, the result intent carries null data.
			if(recordFile != null){
				Uri uri = insertAudioIntoMediaStore(this, recordFile.getAbsolutePath(), recordedDuration);
				Intent intent = new Intent();
				intent.setData(uri);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.recorder_btnCancel://取消
			if(recordFile != null){
				MessageBox.showMessage(v.getContext(), "确定放弃录音并退出？", new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						recordFile.delete();
						finish();
					}
				},null);
			}
			else{
				finish();
			}
			break;
		}
	}
	
	/**
	 * 录音按钮点击事件
	 */
	private void onRecordPressed(){
		try{
			chronometer.setVisibility(View.VISIBLE);
			countDownText.setVisibility(View.GONE);
			// An existing take is overwritten only after confirmation; the old file is deleted and
			// the reference cleared before the new recording starts.
			if(recordFile != null && recordFile.exists()){
				MessageBox.showMessage(this, "重新开始录音？", new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						recordFile.delete();
						recordFile = null;
						startRecording();
					}
				}, null);
			}
			else{
				startRecording();	
			}
		}catch(Exception e){
			Logger.error("[SoundRecorder]", "[record]", e);
		}
	}
	
	/**
	 * 开始录音
	 */
	private void startRecording(){
		try{
			recordFile = new File(buildOutputPath());
			recordFile.createNewFile();
			
			// Resetting the base to now lets the stop code derive the duration from the same base;
			// for example, base 10000 and stop at 25000 give 15000 ms.
			chronometer.setBase(SystemClock.elapsedRealtime());
			recording = true;
			recButton.setEnabled(false);
			playButton.setEnabled(false);
			deleteButton.setEnabled(false);
			stopButton.setEnabled(true);
			// OK and Cancel are disabled so the user cannot leave mid-recording; Back is blocked
			// through the `recording` flag.
			okButton.setEnabled(false);
			cancelButton.setEnabled(false);
			
			mp3Recorder = new MP3Recorder(recordFile.getAbsolutePath(), 8000);
			mp3Recorder.start();
			chronometer.start();
			// 300500 ms is 300.5 seconds, just past the 300-second limit shown in `remarkText`,
			// after which `timeLimitTask` ends the recording.
			handler.postDelayed(timeLimitTask, 300500);
			mediaNameText.setText(recordFile.getName());
		}catch(Exception e){
			// On failure the buttons return to the idle state so the user can try again.
			Logger.error("[SoundRecorder]", "[recording]", e);
			recording = false;
			recButton.setEnabled(true);
			stopButton.setEnabled(false);
			cancelButton.setEnabled(true);
		}
	}
	
	/**
	 * 录音选项-----停止录音、取消播放
	 */
	private void stopRecordingOrPlayback() {
		try {
			// The flags choose the branch, and recording is checked first; if neither flag is set,
			// only the OK and Cancel updates after the try block take effect.
			if (recording && mp3Recorder != null) {
				// Removes the pending limit task so it does not run later for a recording that has
				// already stopped.
				handler.removeCallbacks(timeLimitTask);
				mp3Recorder.stop();
				recordedDuration = SystemClock.elapsedRealtime() - chronometer.getBase();
				recording = false;
				recButton.setEnabled(true);
				playButton.setEnabled(true);
				deleteButton.setEnabled(true);
				stopButton.setEnabled(false);
				mediaNameText.setText(recordFile.getName());
				chronometer.stop();
				recImage.setEnabled(false);
			} 
			else if (playing && mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				playing = false;
				stopButton.setEnabled(false);
				recButton.setEnabled(true);
				playButton.setEnabled(true);
				mediaNameText.setText(recordFile.getName());
				chronometer.setVisibility(View.VISIBLE);
				countDownText.setVisibility(View.GONE);
				if(countDownTimer != null){
					countDownTimer.cancel();
				}
			}
		}catch (Exception e) {
			Logger.error("[SoundRecorder]", "[stop]", e);
		}
		
		// Runs even after an exception, so OK is enabled exactly when a file reference exists, and
		// Cancel is always re-enabled.
		okButton.setEnabled(recordFile != null);
		cancelButton.setEnabled(true);
	}

	/**
	 * 开始播放当前录音
	 */
	private void startPlayback(){
		try {
			chronometer.setVisibility(View.GONE);
			countDownText.setVisibility(View.VISIBLE);
			final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
			// With UTC, formatting a millisecond count as a date yields the duration itself, free
			// of any local zone offset; for example, 65000 ms gives "01:05".
			timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			// One second is subtracted so the display counts down to 00:00; a 15000 ms recording
			// first shows "00:14", and a tick at 9400 ms remaining shows "00:08".
			countDownText.setText(timeFormat.format(recordedDuration - 1000));
			countDownTimer = new CountDownTimer(recordedDuration, 1000){
				
				@Override
				public void onTick(long millisUntilFinished) {
					String remainTime = timeFormat.format(millisUntilFinished - 1000);
					countDownText.setText(remainTime);
				}
				
				@Override
				public void onFinish() {
					countDownText.setText("00:00");
				}
			};
			countDownTimer.start();
			
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(recordFile.getAbsolutePath());
			mediaPlayer.setLooping(false);
			// Completion takes the `playing` branch of `stopRecordingOrPlayback`, exactly as
			// pressing Stop would.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopRecordingOrPlayback();
				}
			});
			// `prepare` loads the file synchronously, so `start` can follow at once.
			mediaPlayer.prepare();
			mediaPlayer.start();
			
			playing = true;
			stopButton.setEnabled(true);
			playButton.setEnabled(false);
			recButton.setEnabled(false);
			okButton.setEnabled(false);
			cancelButton.setEnabled(false);
			mediaNameText.setText("正在播放...");
		} catch (Exception e) {
			// `playing` and the buttons are set only after `start`, so on failure this cleanup
			// needs to undo only the timer, the player and the view visibility.
			Logger.error("[SoundRecorder]", "[play]", e);
			if(countDownTimer != null){
				countDownTimer.cancel();
			}
			if(mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = null;
			}
			chronometer.setVisibility(View.VISIBLE);
			countDownText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 删除当前录音
	 */
	private void deleteRecording() {
		try {
			// Playback is stopped first so the player is released before its file is deleted.
			if(playing){
				stopRecordingOrPlayback();
			}
			if(recordFile != null){
				recordFile.delete();
				recordFile = null;
			}
			deleteButton.setEnabled(false);
			playButton.setEnabled(false);
			okButton.setEnabled(false);
			mediaNameText.setText("");
			// Resetting the base makes the idle chronometer read 00:00 again.
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.setVisibility(View.VISIBLE);
			countDownText.setVisibility(View.GONE);
			recImage.setEnabled(false);
		} 
		catch (Exception e) {
			Logger.error("[SoundRecorder]", "[delete]", e);
		}
	}
	
	/**
	 * 生成系统音频文件路径
	 */
	private String buildOutputPath() {
		// The name has one-second resolution, so two recordings started within the same second get
		// the same path.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String suffix = format.format(new Date());
		return recordDir + suffix + ".mp3";
	}
	
	private Handler handler = new Handler();
	private Runnable timeLimitTask = new Runnable() {
		@Override
		public void run() {
			// Returns early if the recording was already stopped; otherwise it repeats the
			// recording branch of `stopRecordingOrPlayback`, including its OK and Cancel updates,
			// and then shows a toast.
			if(!recording || mp3Recorder == null){
				return;
			}
			
			mp3Recorder.stop();
			recordedDuration = SystemClock.elapsedRealtime() - chronometer.getBase();
			recording = false;
			recButton.setEnabled(true);
			playButton.setEnabled(true);
			deleteButton.setEnabled(true);
			stopButton.setEnabled(false);
			mediaNameText.setText(recordFile.getName());
			chronometer.stop();
			recImage.setEnabled(false);
			okButton.setEnabled(recordFile != null);
			cancelButton.setEnabled(true);
			Toast.makeText(SoundRecorder.this, "限时300秒", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * 插入系统音频媒体库
	 */
	public Uri insertAudioIntoMediaStore(Context context, String strPath , long duration)
	{
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		
		try{
			// Looks the file up by its DATA path, so a file that is already registered reuses its
			// existing row instead of being inserted again.
			cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + "=?", new String[] { strPath }, null);	
			//不存在则插入
			if(cursor == null || !cursor.moveToFirst())
			{ 
				ContentValues values = new ContentValues();
				File fComeIn = new File(strPath);
				
				values.put(MediaStore.Audio.Media.TITLE, fComeIn.getName());
				values.put(MediaStore.Audio.Media.DISPLAY_NAME, fComeIn.getName());
				values.put(MediaStore.Audio.Media.SIZE, fComeIn.length());
				values.put(MediaStore.Audio.Media.DATA, strPath);
				values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
				values.put(MediaStore.Audio.Media.IS_MUSIC,1);
				// `lastModified` returns milliseconds, while DATE_MODIFIED is stored in seconds,
				// hence the division by 1000.
				values.put(MediaStore.Audio.Media.DATE_MODIFIED, new File(strPath).lastModified()/1000);
				values.put(MediaStore.Audio.Media.DURATION, duration);
				
				cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				
				scanMediaFile(strPath);
				
				// The first cursor is closed before the variable is reassigned; the `finally`
				// block closes whichever cursor is current.
				if(cursor != null)
				{
					cursor.close();
				}
				cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + "=?", new String[] { strPath }, null);
				cursor.moveToFirst();
			}
			
			//返回路径
			Uri audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));	
			return audioUri;	
		}catch(Exception e){
			Logger.error("[SoundRecorder]", "[insertPhotoIntoSystem]插入音频至系统多媒体库失败, strPath="+strPath, e);
		}finally{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		
		return null;
	}
	
	/**
	 * 通知媒体扫描器扫描文件
	 */
	private void scanMediaFile(String strPath)
	{
		// The scan runs asynchronously, and its callback only logs the scanned path.
		MediaScannerConnection.scanFile(this, new String[] { strPath }, null, new MediaScannerConnection.OnScanCompletedListener() {	
			@Override
			public void onScanCompleted(String path, Uri uri) {
				Logger.info("[SoundRecorder]", "ExternalStorage, Scanned " + path + ":");
			}
		});
	}
}
