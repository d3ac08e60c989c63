/*
 * Holds forecast results as plain mutable beans. A WeatherInfo pairs a city name with a list of
 * WInfoBean days, and each day carries eleven string fields of its own, its city name among them.
 * Every value, numbers included, is stored and returned exactly as set, with no parsing or checks,
 * and anything never set stays null.
 */
package com.dordelio.objinfo;

import java.util.List;

public class WeatherInfo {
    private String cityName;
    /**
     * The list is kept by reference: setWInfo stores the caller's list and getWInfo hands back
     * that same list, so a change made through either one shows in both.
     */
    private List<WInfoBean> wInfo;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public List<WInfoBean> getWInfo() {
        return wInfo;
    }

    public void setWInfo(List<WInfoBean> wInfo) {
        this.wInfo = wInfo;
    }

    /**
     * Static, so days can be built and passed around without a WeatherInfo, as the three-day
     * callback does with a bare list of them; cityname lets such a list still tell which city it
     * belongs to.
     */
    public static class WInfoBean {
        private String cityname;
        private String code;
        /**
         * Temperatures are strings, like code and wind speed, so callers have to parse them before
         * comparing them or doing arithmetic.
         */
        private String curtemp;
        private String date;
        private String dayofWeek;
        private String high;
        private String low;
        private String text;
        private String weatherPhenomena;
        private String windDirection;
        private String windSpeed;

        public String getCityname() {
            return cityname;
        }

        public void setCityname(String cityname) {
            this.cityname = cityname;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCurtemp() {
            return curtemp;
        }

        public void setCurtemp(String curtemp) {
            this.curtemp = curtemp;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDayofWeek() {
            return dayofWeek;
        }

        public void setDayofWeek(String dayofWeek) {
            this.dayofWeek = dayofWeek;
        }

        public String getHigh() {
            return high;
        }

        public void setHigh(String high) {
            this.high = high;
        }

        public String getLow() {
            return low;
        }

        public void setLow(String low) {
            this.low = low;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getWeatherPhenomena() {
            return weatherPhenomena;
        }

        public void setWeatherPhenomena(String weatherPhenomena) {
            this.weatherPhenomena = weatherPhenomena;
        }

        public String getWindDirection() {
            return windDirection;
        }

        public void setWindDirection(String windDirection) {
            this.windDirection = windDirection;
        }

        public String getWindSpeed() {
            return windSpeed;
        }

        public void setWindSpeed(String windSpeed) {
            this.windSpeed = windSpeed;
        }
    }
}
