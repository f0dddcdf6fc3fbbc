// Stand-in for the AMap SDK's internal error reporter (obfuscated name ho) that
// AMapLocationListener2 calls; the served AMap jars do not hold it. It only logs.
package com.amap.api.col;

public class ho {
	public static void b(Throwable t, String className, String methodName) {
		System.err.println("[" + className + "." + methodName + "] " + t);
	}
}
