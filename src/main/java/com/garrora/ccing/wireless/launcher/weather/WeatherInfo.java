package com.garrora.ccing.wireless.launcher.weather;

import java.util.HashMap;

/**
 * One forecast entry. Category values are kept as strings in weatherInfo, keyed by the category
 * names listed below. Compare codes with equals against these constants.
 */
public class WeatherInfo {
    
    /** 강수형태 */
    public final static String PTY_SUNNY = "0";
    public final static String PTY_RAIN = "1";
    public final static String PTY_RAIN_AND_SNOW = "2";
    public final static String PTY_SNOW = "3";
    
    /** 낙뢰 */
    public final static String LGT_IS = "0";
    public final static String LGT_IS_NOT = "1";
    
    /** 하늘상태 */
    public final static String SKY_SUNNY = "1";
    public final static String SKY_FEW_CLOUD = "2";
    public final static String SKY_MANY_CLOUD = "3";
    public final static String SKY_CLOUDY = "4";
    
    /**
     * Grid coordinates and dates are kept as the strings received, not as numbers.
     */
    public String nx;
    public String ny;
    public String baseDate;
    public String baseTime;
    public String fcstDate;
    public String fcstTime;
    
    /** keys 
    *    POP    강수확률    %
    *    PTY    강수형태    코드값     없음 : 0, 비 : 1, 비/눈 : 2, 눈 : 3
    *    R06    6시간 강수량    범주(1 mm)
    *                        ▪ 강수없음 : “강수없음”
    *                        ▪ 1.0 미만 : “1 mm 미만”
    *                        ▪ 1.0이상 ~ 30.0미만 : “1~30 mm”
    *                        ▪ 30.0이상 ~ 50.0미만 : “30~50 mm”
    *                        ▪ 50.0 이상 : “50mm 이상”
    *    REH    습도    %
    *    S06    6시간 신적설    범주 (1 cm)
    *                        ▪ 적설없음 : “적설없음”
    *                        ▪ 0.1 미만 : “0.1 cm 미만”
    *                        ▪ 0.1 이상 ~ 5.0 cm 미만 : “0.1~5.0 cm”
    *                        ▪ 5 cm 이상 ~ 20 cm 미만 : “5.0~20 cm”
    *                        ▪ 20 cm 이상 ~ 50 cm 미만 : “20~50 cm”
    *                        ▪ 50 cm 이상 ~ 70 cm 미만 : “50~70 cm”
    *                        ▪ 70 cm 이상 : “70 cm 이상”
    *    SKY    하늘상태    코드값     맑음 : 1, 구름많음 : 3, 흐림 : 4
    *    T3H    3시간 기온    ℃ 
    *    TMN    아침 최저기온    ℃
    *    TMX    낮 최고기온    ℃
    *    UUU    풍속(동서성분)    m/s
    *    VVV    풍속(남북성분)    m/s
    *    WAV    파고    M
    *    VEC    풍향    DEG
    *    WSD    풍속    1.5 M/S
    */
    public HashMap<String, String> weatherInfo = new HashMap<String, String>();
    
    /**
     * Returns null when the key is absent. The map is public and non-final, so it may also be
     * null.
     */
    public String getWeatherInfoValue(String key){
        String value = null;
        
        if(weatherInfo != null) {
            value = weatherInfo.get(key);
        }
        
        return value;
        
    }

}
