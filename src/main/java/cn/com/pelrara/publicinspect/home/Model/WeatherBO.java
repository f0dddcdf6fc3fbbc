/*
 * Gson-mapped model of a weather response: a top-level error code, status and date, plus a list of
 * Results, each carrying a city name, a pm25 string, a list of Index entries and a list of
 * WeatherData entries. Gson fills the private fields through the @SerializedName keys, and the
 * getters and setters only read and write those fields. Every value except error is kept as a
 * String, so numbers such as temperature or pm25 arrive as raw text and any parsing is left to
 * callers.
 */
package cn.com.pelrara.publicinspect.home.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeatherBO {

    /**
     * Stays 0 when the JSON lacks the key, because Gson leaves an absent primitive at its Java
     * default.
     */
    @SerializedName("error")
    private int error;
    @SerializedName("status")
    private String status;
    @SerializedName("date")
    private String date;
    /**
     * Stays null, not empty, when the response has no results key, so callers must check before
     * iterating.
     */
    @SerializedName("results")
    private List<Results> results;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the list Gson stored, so changes made through it alter this object.
     */
    public List<Results> getResults() {
        return results;
    }

    public void setResults(List<Results> results) {
        this.results = results;
    }

    /**
     * Static so Gson can instantiate it without an enclosing WeatherBO.
     */
    public static class Results {
        @SerializedName("currentCity")
        private String currentCity;
        @SerializedName("pm25")
        private String pm25;
        @SerializedName("index")
        private List<Index> index;
        /**
         * The only key whose JSON name differs from the Java field name, mapping weather_data to
         * weatherData.
         */
        @SerializedName("weather_data")
        private List<WeatherData> weatherData;

        public String getCurrentCity() {
            return currentCity;
        }

        public void setCurrentCity(String currentCity) {
            this.currentCity = currentCity;
        }

        public String getPm25() {
            return pm25;
        }

        public void setPm25(String pm25) {
            this.pm25 = pm25;
        }

        public List<Index> getIndex() {
            return index;
        }

        public void setIndex(List<Index> index) {
            this.index = index;
        }

        public List<WeatherData> getWeatherData() {
            return weatherData;
        }

        public void setWeatherData(List<WeatherData> weatherData) {
            this.weatherData = weatherData;
        }

        /**
         * One dated entry; the picture URLs, weather, wind and temperature are copied verbatim
         * from the response text.
         */
        public static class WeatherData {
            @SerializedName("date")
            private String date;
            @SerializedName("dayPictureUrl")
            private String dayPictureUrl;
            @SerializedName("nightPictureUrl")
            private String nightPictureUrl;
            @SerializedName("weather")
            private String weather;
            @SerializedName("wind")
            private String wind;
            @SerializedName("temperature")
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

        /**
         * Its four fields map one-to-one onto keys of the same names and are stored without
         * interpretation.
         */
        public static class Index {
            @SerializedName("title")
            private String title;
            @SerializedName("zs")
            private String zs;
            @SerializedName("tipt")
            private String tipt;
            @SerializedName("des")
            private String des;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getZs() {
                return zs;
            }

            public void setZs(String zs) {
                this.zs = zs;
            }

            public String getTipt() {
                return tipt;
            }

            public void setTipt(String tipt) {
                this.tipt = tipt;
            }

            public String getDes() {
                return des;
            }

            public void setDes(String des) {
                this.des = des;
            }
        }
    }
}
