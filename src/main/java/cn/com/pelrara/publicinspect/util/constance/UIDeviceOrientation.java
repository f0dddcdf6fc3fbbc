package cn.com.pelrara.publicinspect.util.constance;

/**
 * 拍照时设备的朝向
 */
public enum UIDeviceOrientation {
	UIDeviceOrientationUnknown,
	UIDeviceOrientationPortrait,
	UIDeviceOrientationPortraitUpsideDown,
	UIDeviceOrientationLandscapeLeft,
	UIDeviceOrientationLandscapeRight
}
