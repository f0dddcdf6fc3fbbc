/*
 * Runs Runnables on a shared static Handler after a delay. requestAnimationFrame waits one frame
 * and requestFrameDelay waits any number of milliseconds. Both wrap the Runnable in a message of
 * the same type, which the handler unwraps and runs.
 */
package cn.com.pelrara.publicinspect.widget;

import android.os.Handler;
import android.os.Message;

public class FrameAnimationController {
	/**
	 * Integer division gives 16 ms, about one frame at 60 fps.
	 */
	public final static int ANIMATION_FRAME_DURATION = 1000 / 60;
	private static final int REQUEST_ANIMATION_FRAME = 1000;
	
	private static final Handler handler=  new AnimationHandler();
	
	private FrameAnimationController(){
		throw new UnsupportedOperationException();
	}
	
	static class AnimationHandler extends Handler{
		private AnimationHandler(){
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_ANIMATION_FRAME:
				// A message with no Runnable attached is ignored.
				if(msg.obj !=null){
					((Runnable)msg.obj).run();
				}
				break;
			default:
				break;
			}
		}
	}
	
	public static void requestAnimationFrame(Runnable runnable){
		Message msg=new Message();
		msg.what=REQUEST_ANIMATION_FRAME;
		msg.obj=runnable;
		
		handler.sendMessageDelayed(msg, ANIMATION_FRAME_DURATION);
	}
	
	public static void requestFrameDelay(Runnable runnable,long delayMs){
		Message msg=new Message();
		msg.what=REQUEST_ANIMATION_FRAME;
		msg.obj=runnable;
		handler.sendMessageDelayed(msg, delayMs);
	}
}
