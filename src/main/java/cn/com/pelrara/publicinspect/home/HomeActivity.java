package cn.com.pelrara.publicinspect.home;

import cn.com.pelrara.publicinspect.MainActivity;

/**
 * The tabbed main screen under the name its callers use (login, city choice, IM conflict,
 * message notices). All of the screen lives in MainActivity: the bottom bar, the frames, the back
 * stack and the static locateService, which is read here as HomeActivity.locateService.
 */
public class HomeActivity extends MainActivity {

	/** Broadcast by InfoPersonalLoginActivity once the user has logged in. */
	public static final String LOGIN_SUCCESS = "cn.com.pelrara.publicinspect.home.HomeActivity.LOGIN_SUCCESS";
}
