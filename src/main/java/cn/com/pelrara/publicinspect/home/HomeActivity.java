package cn.com.pelrara.publicinspect.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.im.IMPushService;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.infopersonal.V2.message.PollingService;
import cn.com.pelrara.publicinspect.msg.MsgManager;
import cn.com.pelrara.publicinspect.home.Model.MoreGridBO;

/**
 * The tabbed main screen under the name its callers use (login, city choice, IM conflict,
 * message notices). All of the screen lives in MainActivity: the bottom bar, the frames, the back
 * stack and the static locateService, which is read here as HomeActivity.locateService.
 * While a user is known (at the start, and on each log-in) it keeps the IM connection of that
 * user and the repeating poll of case messages going, and posts the notice of received messages.
 */
public class HomeActivity extends MainActivity {

	/** Broadcast by InfoPersonalLoginActivity once the user has logged in. */
	public static final String LOGIN_SUCCESS = "cn.com.pelrara.publicinspect.home.HomeActivity.LOGIN_SUCCESS";
	/** Broadcast by PluginUtil when received messages have been stored. */
	public static final String RECEIVE_PELRARA_MSG = "cn.com.pelrara.publicinspect.RECEIVE_PELRARA_MSG";
	/** How often PollingService asks for case messages. */
	public static final long POLL_INTERVAL_MS = 60 * 1000;

	private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (RECEIVE_PELRARA_MSG.equals(intent.getAction())) {
				MsgManager.getInstance().notifyMsg(context);
				sendBroadcast(new Intent("cn.com.pelrara.publicinspect.REFRESH_PELRARA_MSG"));
			} else {
				startUserServices();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(LOGIN_SUCCESS);
		filter.addAction(RECEIVE_PELRARA_MSG);
		registerReceiver(userReceiver, filter);
		String phone = InfoPersonalDAO.queryCurinfoPersonal().getTelPhone();
		if (phone != null && phone.length() > 0) {
			startUserServices();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(userReceiver);
		super.onDestroy();
	}

	/** The home page's 更多 (HomeUtils, request 1000) opened the item editor: its answer goes to the home page. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (android.support.v4.app.Fragment f : getSupportFragmentManager().getFragments()) {
			if (requestCode == MoreGridBO.GRID_TYPE_MORE && f instanceof HomeFragment) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/** The IM connection is made again as the user now stored; the poll repeats from now on. */
	private void startUserServices() {
		Intent im = new Intent(this, IMPushService.class);
		stopService(im);
		startService(im);
		Intent poll = new Intent(this, PollingService.class).setAction(PollingService.ACTION);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), POLL_INTERVAL_MS,
				PendingIntent.getService(this, 0, poll, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}
}
