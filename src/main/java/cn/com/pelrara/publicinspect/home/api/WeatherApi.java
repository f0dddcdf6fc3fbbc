/*
 * Retrofit interface for one weather GET; each argument becomes a query parameter and the
 * Observable emits the parsed WeatherBO.
 */
package cn.com.pelrara.publicinspect.home.api;

import cn.com.pelrara.publicinspect.home.Model.WeatherBO;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/***********************************************************************
 * Module:  WeatherApi.java
 ***********************************************************************/
public interface WeatherApi {
    /**
     * The path is relative to the Retrofit base URL.
     */
    @GET("telematics/v3/weather")
    Observable<WeatherBO> getWeather(@Query("location") String city, @Query("output") String output, @Query("ak") String ak);
}
