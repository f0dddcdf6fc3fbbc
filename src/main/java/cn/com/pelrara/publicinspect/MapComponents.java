/*
 * Holds two public map-library object references, primary and secondary, with no behaviour.
 */
package cn.com.pelrara.publicinspect;

import com.amap.api.col.gw;
import com.amap.api.col.je;

/**
 *地图组件
 */
public class MapComponents {
	
	public gw primary;
	public je  secondary;
	
}
