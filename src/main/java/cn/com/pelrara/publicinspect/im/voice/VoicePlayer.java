/*
 * Plays one audio file, given by a path at construction, through a single MediaPlayer field that
 * startPlay creates and stopPlay releases. An optional OnPlayListener is told when play starts and
 * when it stops. getDuration opens the same file in a separate short-lived player, so the current
 * playback is not touched. Both paths set the audio mode to normal, turn the speakerphone on and
 * use the ring stream.
 */
package cn.com.pelrara.publicinspect.im.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class VoicePlayer{
    /**
     * This is null whenever nothing is playing. startPlay replaces it, and stopPlay and the
     * completion handler set it back to null.
     */
    MediaPlayer player = null;
    private String path = null;
    private Context context = null;
    public VoicePlayer(Context context,String f) {
        this.context = context;
        path = f;
    }
    private OnPlayListener listener;
    //停止播放
    public void stopPlay(){
        // With the null check, stopPlay can run when no player exists. The listener is still told
        // of the stop in that case.
        if(player != null){
            player.stop();
            player.release();
            player = null;
        }
        if (listener!=null){
            listener.onPlayStop();
        }

    }
    //获取录音文件时长
    public int getDuration(){
        // Returns whole seconds, rounded down: a 2700 ms file gives 2. Returns 0 when the file
        // cannot be set or prepared.
        int duration = 0;
        MediaPlayer temPlayer = new MediaPlayer();
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        temPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            temPlayer.setDataSource(path);
            temPlayer.prepare();
            duration = temPlayer.getDuration() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The temporary player is released even after an exception, because the catch does not
        // return.
        temPlayer.release();
        return duration;
    }
    //开始播放
    public void startPlay() {
        // onPlayStart fires before prepare. If prepare then fails, the catch calls stopPlay, so
        // onPlayStop follows.
        if (listener!=null){
            listener.onPlayStart();
        }
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // An earlier player is released first, so a restart does not keep two players alive.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        player.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            player.setDataSource(path);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            player.prepare();
            // The handler clears the field before it calls stopPlay. stopPlay then skips stop and
            // release and only notifies the listener.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    player.release();
                    player = null;
                    stopPlay();
                }
            });//播放完成事件监听
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
            stopPlay();
        }
    }

    /**
     * This class calls only onPlayStart and onPlayStop.
     */
    public  interface OnPlayListener{
        public void onPlaying();
        public void onPlayStart();
        public void onPlayEnd();
        public void onPlayStop();
    }

    public void setOnPlayListener(OnPlayListener onPlayListener){
        listener = onPlayListener;
    }
}
