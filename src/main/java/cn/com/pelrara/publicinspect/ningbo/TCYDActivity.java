/*
 * Declares an activity that adds nothing to the Activity defaults.
 */
package cn.com.pelrara.publicinspect.ningbo;

import android.app.Activity;

public class TCYDActivity extends Activity {
	
}
