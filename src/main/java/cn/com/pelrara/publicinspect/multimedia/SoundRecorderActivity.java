/*
 * Records an MP3 into the public Music directory, lets the user play it back, discard it or save
 * it, and on save registers the file with MediaStore and returns its content Uri as the activity
 * result. The switch button drives a small state machine in `state`, while `isRecording` and
 * `isPlaying` tell `stopRecordingOrPlayback` which of the recorder or the player to stop. A
 * `Handler` callback ends a recording at the time limit, and a `CountDownTimer` shows the time
 * left during playback. `onDestroy` releases the recorder, the player, the pending callback and
 * the timer.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.MessageBox;
import cn.com.pelrara.util.mp3recorder.MP3Recorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SoundRecorderActivity extends BaseActivity {

    /**
     * Built once when the class loads, with a trailing slash so that `createOutputPath` can append
     * a file name directly.
     */
    static final String recordingDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + "/";// 录音输出路径
    /**
     * Read by `insertAudioIntoMediaStore` to choose between a mount broadcast and a single-file
     * media scan.
     */
    private static int sdkVersion = Build.VERSION.SDK_INT; // 获取手机SDK版本

    private Chronometer chronometer = null; // 计时器
    private TextView mediaNameText,switchText; // 录音文件名称  录音暂停
    private TextView countDownText; // 倒计时控件

    ImageView switchButton,saveButton,cancelButton;
    WaveView waveView; // 声控图形控件

    View lineView,saveView,cancelView;

    private MediaPlayer player; // 音频播放器
    private File recordFile; // 录音文件
    private CountDownTimer countDownTimer; // 倒计时线程
    private MP3Recorder recorder;
    /**
     * Milliseconds between the chronometer base and the moment recording stopped; it sets the
     * playback countdown length and the MediaStore DURATION, and a discard resets it to 0.
     */
    private long recordedDuration;
    private boolean isRecording = false;
    private boolean isPlaying = false;
    /**
     * Transitions: 1→2 when recording starts, 2→3 on a manual stop, the time limit or playback
     * completion, 3→2 when playback starts, and any state→1 when the recording is discarded.
     */
    private int state = 1;//1准备录音，2正在录音或播放，3录音完成准备播放

    private Handler handler = new Handler();
    /**
     * Posted by `beginRecording` and removed by a manual stop; it repeats the recording branch of
     * `stopRecordingOrPlayback` plus the UI of `finishRecordingToPlayback`, and returns early if
     * recording has already ended.
     */
    private Runnable timeLimitRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isRecording || recorder == null){
                return;
            }
            recorder.stop();
            // Example: a base of 1,000,000 ms and firing at 1,300,500 ms give recordedDuration =
            // 300,500.
            recordedDuration = SystemClock.elapsedRealtime() - chronometer.getBase();
            isRecording = false;
            mediaNameText.setText(recordFile.getName());
            chronometer.stop();

            lineView.setVisibility(View.VISIBLE);
            waveView.setVisibility(View.GONE);
            switchText.setText("播放");
            switchButton.setImageResource(R.drawable.recordplay);
            state = 3;
            cancelView.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.VISIBLE);
            Toast.makeText(SoundRecorderActivity.this, "限时300秒",Toast.LENGTH_LONG).show();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before `initViews`, because every `findViewById` there
        // depends on it.
        setContentView(R.layout.mediasoundrecoder);
        initViews();
        setTitle("录音");
    }
    private void initViews(){
        lineView = findViewById(R.id.lineview);
        waveView = (WaveView) findViewById(R.id.waveview);
        switchButton = (ImageView) findViewById(R.id.switch_btn);
        saveButton = (ImageView) findViewById(R.id.recsave);
        cancelButton = (ImageView) findViewById(R.id.reccancel);
        cancelView = findViewById(R.id.reccancelview);
        saveView = findViewById(R.id.recsaveview);
        switchText = (TextView) findViewById(R.id.switch_text);
        countDownText = (TextView) findViewById(R.id.recorder_tvCountDown);
        mediaNameText = (TextView) findViewById(R.id.recorder_tvMediaName);
        chronometer = (Chronometer) findViewById(R.id.recorder_chronometer);

        // Save and cancel stay hidden until a recording exists; the time-limit runnable, a manual
        // stop and playback show them.
        cancelView.setVisibility(View.INVISIBLE);
        saveView.setVisibility(View.INVISIBLE);
        //取消录音
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard is ignored while a recording is in progress or before any file exists,
                // so the dialog only appears for a finished recording.
                if(recordFile == null || isRecording){
                    return;
                }
                //取消
                MessageBox.showMessage(SoundRecorderActivity.this, "需要放弃录音？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops playback if it is running, then deletes the file and resets every
                        // view and counter to state 1.
                        stopRecordingOrPlayback();
                        recordFile.delete();
                        recordFile = null;
                        state = 1;
                        recordedDuration = 0;
                        lineView.setVisibility(View.VISIBLE);
                        waveView.setVisibility(View.GONE);
                        chronometer.setText("00:00");
                        // Resetting the base makes the next chronometer start count from zero.
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        mediaNameText.setVisibility(View.INVISIBLE);
                        chronometer.setVisibility(View.VISIBLE);
                        countDownText.setVisibility(View.GONE);
                        switchText.setText("录音");
                        switchButton.setImageResource(R.drawable.recordrec);
                        stopRecordingOrPlayback();
                        cancelView.setVisibility(View.INVISIBLE);
                        saveView.setVisibility(View.INVISIBLE);
                        waveView.renderThread.running = false;
                    }
                }, null);
            }
        });
        //保存录音
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no file, the activity finishes without calling `setResult`, so the caller
                // gets the default RESULT_CANCELED.
                if(recordFile != null){
                    // Stopping first ends the recording and updates recordedDuration before the
                    // file is registered; the returned Uri is null if registration failed, and
                    // RESULT_OK is still sent.
                    finishRecordingToPlayback();
                    Uri uri = insertAudioIntoMediaStore(SoundRecorderActivity.this, recordFile.getAbsolutePath(), recordedDuration);
                    Intent resultIntent = new Intent();
                    resultIntent.setData(uri);
                    setResult(RESULT_OK, resultIntent);
                }
                finish();
            }
        });

        //录音或播放
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI moves to state 2 right after `startRecording`, even when that call only
                // opens the restart confirmation dialog.
                if(state == 1){// 直接录音
                    startRecording();
                    waveView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.GONE);
                    switchButton.setImageResource(R.drawable.recordstop);
                    switchText.setText("停止");
                    state = 2;
                }
                else if(state == 2){
                    //录音转播放
                    finishRecordingToPlayback();
                }
                else if(state == 3) {
                    //停止播放状态
                    lineView.setVisibility(View.GONE);
                    waveView.setVisibility(View.VISIBLE);
                    chronometer.setVisibility(View.GONE);
                    countDownText.setVisibility(View.VISIBLE);
                    startPlayback();
                    state = 2;
                    switchButton.setImageResource(R.drawable.recordstop);
                    switchText.setText("停止");
                    cancelView.setVisibility(View.VISIBLE);
                    saveView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Shared by the state-2 switch click and the save button: it stops the recorder or player,
     * shows the play button and moves to state 3.
     */
    private void finishRecordingToPlayback(){
        stopRecordingOrPlayback();
        lineView.setVisibility(View.VISIBLE);
        waveView.setVisibility(View.GONE);
        switchText.setText("播放");
        switchButton.setImageResource(R.drawable.recordplay);
        state = 3;
        cancelView.setVisibility(View.VISIBLE);
        saveView.setVisibility(View.VISIBLE);
    }
    @Override
    protected  void onDestroy(){
        if(recorder != null){
            recorder.stop();
            recorder = null;
        }
        // Removing the pending limit callback keeps it from running against views after the
        // activity is destroyed.
        handler.removeCallbacks(timeLimitRunnable);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
    /***
     * 录音文件插入多媒体数据库
     *
     * @param context
     * @param strPath
     */
    public static Uri insertAudioIntoMediaStore(Context context, String strPath, long recordedDuration) {
        Uri mUri = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + "=?", new String[]{strPath}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                File file = new File(strPath);
                values.put(MediaStore.Audio.Media.TITLE, file.getName());
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Audio.Media.SIZE, file.length());
                values.put(MediaStore.Audio.Media.DATA, strPath);
                // Matches the `.mp3` name that `createOutputPath` gives.
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
                // `lastModified` is in milliseconds and this column is in seconds, so for example
                // 12,345 ms is stored as 12.
                values.put(MediaStore.Video.Media.DATE_MODIFIED, new File(strPath).lastModified() / 1000);
                values.put(MediaStore.Video.Media.DURATION, recordedDuration);
                context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // Before KitKat, a mount broadcast for the parent directory triggers a rescan;
                // from KitKat on, only this one path is scanned.
                if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.getParent())));
                } else {
                    MediaScannerConnection.scanFile(context, new String[]{strPath}, null, null);
                }
                cursor.close();
                // The second query fetches the row just inserted so that its id can be read below.
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + "=?", new String[]{strPath}, null);
                cursor.moveToFirst();
            }
            mUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        } catch (Exception e) {
            Logger.error("[SoundRecorder]", "[insertPhotoIntoSystem]插入音频至系统多媒体库失败, strPath=" + strPath, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mUri;
    }
    /**
     * If an earlier file still exists, the user must confirm before it is deleted and a new
     * recording begins; otherwise recording starts at once.
     */
    private void startRecording() {
        try {
            chronometer.setVisibility(View.VISIBLE);
            countDownText.setVisibility(View.GONE);

            if (recordFile != null && recordFile.exists()) {
                MessageBox.showMessage(this, "重新开始录音？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordFile.delete();
                        recordFile = null;
                        beginRecording();
                    }
                }, null);
            } else {
                beginRecording();
            }
        } catch (Exception e) {
            Logger.error("[SoundRecorder]", "[record]", e);
        }
    }
    private void beginRecording() {
        try {
            // The timestamp name has one-second resolution.
            recordFile = new File(createOutputPath());
            recordFile.createNewFile();
            chronometer.setBase(SystemClock.elapsedRealtime());
            isRecording = true;
            // The second argument 8000 is passed to `MP3Recorder` unchanged.
            recorder = new MP3Recorder(recordFile.getAbsolutePath(),8000);
            recorder.start();
            chronometer.start();
            mediaNameText.setVisibility(View.VISIBLE);
            //限时300秒
            handler.postDelayed(timeLimitRunnable, 300500L);
            mediaNameText.setText(recordFile.getName());
        } catch (Exception e) {
            Logger.error("[SoundRecorder]", "[recording]", e);
        }
    }

    /**
     * Only one branch runs, and recording is checked first; with neither active, nothing happens.
     * The method leaves `state` and the buttons alone, so callers must update them.
     */
    private void stopRecordingOrPlayback() {
        try {
            if (isRecording && recorder != null) {
                // Cancelling the limit callback keeps it from firing later on an already stopped
                // recording.
                handler.removeCallbacks(timeLimitRunnable);
                recorder.stop();
                // Measured here so that both saving and the playback countdown use the same
                // duration.
                recordedDuration = SystemClock.elapsedRealtime() - chronometer.getBase();
                isRecording = false;
                mediaNameText.setText(recordFile.getName());
                chronometer.stop();
            } else if (isPlaying && player != null) {
                player.stop();
                player.release();
                isPlaying = false;
                mediaNameText.setText(recordFile.getName());

                chronometer.setVisibility(View.VISIBLE);
                countDownText.setVisibility(View.GONE);

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        } catch (Exception e) {
            Logger.error("[SoundRecorder]", "[stop]", e);
        }
    }

    /**
     * The countdown starts before the player is prepared, and both run for recordedDuration.
     */
    private void startPlayback() {
        try {
            chronometer.setVisibility(View.GONE);
            countDownText.setVisibility(View.VISIBLE);

            // Formats a millisecond count as if it were an instant since the epoch; UTC keeps a
            // local zone offset from shifting the minutes. Example: 65,000 ms gives "01:05".
            final SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // One second is subtracted, so a 5,400 ms recording first shows 4,400 ms, which is
            // "00:04".
            countDownText.setText(formatter.format(recordedDuration - 1000));
            countDownTimer = new CountDownTimer(recordedDuration, 1000) {
                public void onTick(long millisUntilFinished) {
                    String s = formatter.format(millisUntilFinished - 1000);
                    countDownText.setText(s);
                }

                public void onFinish() {
                    countDownText.setText("00:00");
                }
            };
            countDownTimer.start();

            player = new MediaPlayer();
            player.setDataSource(recordFile.getAbsolutePath());
            player.setLooping(false);
            // When playback completes, the playing branch of `stopRecordingOrPlayback` releases
            // the player and the UI returns to state 3.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    //播放完毕
                    stopRecordingOrPlayback();
                    lineView.setVisibility(View.VISIBLE);
                    waveView.setVisibility(View.GONE);
                    switchText.setText("播放");
                    switchButton.setImageResource(R.drawable.recordplay);
                    state = 3;
                }
            });

            // Synchronous prepare, done before `start`; a failure here is caught and logged, and
            // `isPlaying` stays false.
            player.prepare();
            player.start();
            isPlaying = true;
            mediaNameText.setText("正在播放...");
        } catch (Exception e) {
            Logger.error("[SoundRecorder]", "[play]", e);
        }
    }

    private String createOutputPath() {
        // Format yyyyMMddHHmmss in the device's default time zone.
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return recordingDirectory + date + ".mp3";
    }

}
