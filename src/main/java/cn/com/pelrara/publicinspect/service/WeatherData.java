package cn.com.pelrara.publicinspect.service;

import cn.com.pelrara.publicinspect.home.Model.WeatherBO;

/**
 * 一天的天气预报：即 WeatherBO 里的同名结构
 */
public class WeatherData extends WeatherBO.Results.WeatherData {
}
