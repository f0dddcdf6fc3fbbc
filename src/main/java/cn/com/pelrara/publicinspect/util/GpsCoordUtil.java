/*
 * Converts coordinates between the two systems with a closed-form polar shift. The offset is added
 * after the radius and angle terms in one direction, and removed before them in the other. Arrays
 * hold latitude first.
 */
package cn.com.pelrara.publicinspect.util;

/**
 * 火星坐标（GCJ-02）与百度坐标（BD-09）互转，结果为 {纬度, 经度}
 */
public class GpsCoordUtil {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static double[] gcj02_To_Bd09(double lat, double lon) {
		double x = lon, y = lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		double bdLon = z * Math.cos(theta) + 0.0065;
		double bdLat = z * Math.sin(theta) + 0.006;
		return new double[] { bdLat, bdLon };
	}

	public static double[] bd09_To_Gcj02(double lat, double lon) {
		// Mirrors gcj02_To_Bd09 in reverse order, so a round trip comes back close to, but not
		// exactly at, the start.
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gcjLon = z * Math.cos(theta);
		double gcjLat = z * Math.sin(theta);
		return new double[] { gcjLat, gcjLon };
	}
}
