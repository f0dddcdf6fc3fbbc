package cn.com.pelrara.publicinspect.ningbo.amap;

/**
* 描述：高德配置类
* 详细：包含：
* 1、Key配置
*/
public class AMapConfig {

    /**
    * 地图KEY
    */
    public static final String AMAP_KEY = "YOUR_AMAP_KEY";
}
