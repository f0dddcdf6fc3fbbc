package cn.com.pelrara.publicinspect.service;

import cn.com.pelrara.publicinspect.home.Model.WeatherBO;

/**
 * 生活指数提示：即 WeatherBO 里的 Index
 */
public class WeatherTips extends WeatherBO.Results.Index {
}
