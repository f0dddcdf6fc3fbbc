package cn.com.pelrara.publicinspect.service;

/**
 * 一天的天气预报
 */
public class WeatherData {
	/** 日期 */
	private String date;
	/** 白天天气图片地址 */
	private String dayPictureUrl;
	/** 夜间天气图片地址 */
	private String nightPictureUrl;
	/** 天气 */
	private String weather;
	/** 风力风向 */
	private String wind;
	/** 温度 */
	private String temperature;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDayPictureUrl() {
		return dayPictureUrl;
	}

	public void setDayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}

	public String getNightPictureUrl() {
		return nightPictureUrl;
	}

	public void setNightPictureUrl(String nightPictureUrl) {
		this.nightPictureUrl = nightPictureUrl;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
}
