// Stand-in for the old Baidu map SDK's BMapManager (not served). The map engine is a renderer
// that is not here; this only keeps the general listener between init and destroy.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private Context context;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(MKGeneralListener listener) {
		this.listener = listener;
		return true;
	}

	public void destroy() {
		listener = null;
		context = null;
	}
}
