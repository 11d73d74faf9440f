/*
 * Starts forecast requests for a longitude and latitude on a background thread, and exposes the
 * two Weather request objects and the last converted grid position. Each request method checks the
 * coordinate range and then starts a new thread running WeatherRunnable. That runnable waits 500
 * ms, converts the position into grid X and Y with the shared LocationConvert, and passes them to
 * requestWeatherData. Listeners are registered on the Weather objects, whose handlers deliver the
 * results.
 */
package com.garrora.ccing.wireless.launcher.weather;

public class WeatherRequestManager {

	private ForecastGribWeather mRequestForecastGrib;
	private ForecastSpaceDataWeather mRequestForecastSpaceData;
	
	/**
	 * One converter is shared by every WeatherRunnable and by getLocationX and getLocationY; each
	 * run overwrites its X and Y.
	 */
	private LocationConvert mLoactionConvert;
	
	public WeatherRequestManager() {
		mRequestForecastGrib = new ForecastGribWeather();
		mRequestForecastSpaceData = new ForecastSpaceDataWeather();
		mLoactionConvert = new LocationConvert();
	}
	
	public ForecastGribWeather getForecastGribWeather() {
		return mRequestForecastGrib;
	}
	
	public ForecastSpaceDataWeather getForecastSpaceDataWeather() {
		return mRequestForecastSpaceData;
	}
	
	/**
	 * <pre>
	 * @Summary : 초단기실황정보 예보정보 요청
	 * @Description : 
	 * @param baseMilis - 밀리세컨 시간
	 * @param longitude - 경도
	 * @param latitude - 위도
	 */
	public void requestForecastGrib(long baseMilis, float longitude, float latitude) {
		if(mRequestForecastGrib == null) {
			return;
		}
		
		// This is an inclusive range check: a value such as 181, or NaN, makes it false, so no
		// thread starts and no listener is called.
		if(-180.0F <= longitude && longitude <= 180.0F &&
                -90.0F <= latitude && latitude <= 90.0F) {
            new Thread(new WeatherRunnable(mRequestForecastGrib, baseMilis, longitude, latitude)).start();
        }
		
	}
	
	 /**
     * <pre>
     * @Summary : 초단기예보정보 예보정보 요청
     * @Description : 
     * @param baseMilis - 밀리세컨 시간
     * @param longitude - 경도
     * @param latitude - 위도
     */
    public void requestForecastSpaceData(long baseMilis, float longitude, float latitude) {
        if(mRequestForecastSpaceData == null) {
            return;
        }
        
        if(-180.0F <= longitude && longitude <= 180.0F &&
                -90.0F <= latitude && latitude <= 90.0F ) {
            
            new Thread(new WeatherRunnable(mRequestForecastSpaceData, baseMilis, longitude, latitude)).start();
            
        }
    }
    

    /**
     * <pre>
     * @Summary : 격자좌표(X)를 return한다.
     * @Description : 
     * @return
     */
    public float getLocationX() {
        // Gives the grid X from the most recent conversion in any thread, or 0 before the first
        // one, because LocationConvert's x starts at the float default.
        if(mLoactionConvert != null) {
            return mLoactionConvert.getX();
        }
        
        return 0;
    }
    
    /**
     * <pre>
     * @Summary : 격자좌표(Y)를 return한다.
     * @Description : 
     * @return
     */
    public float getLocationY() {
        if(mLoactionConvert != null) {
            return mLoactionConvert.getY();
        }
        
        return 0;
    }

	/**
	 * <pre>
	 * @Summary : 초단기실황 정보 요청 결과 리스너 등록
	 * @Description : 
	 * @param listener
	 */
	public void setOnRequestForecastGribListener(OnRequestWeatherListener listener) {
		if(mRequestForecastGrib != null)
			setOnRequestWeatherListener(mRequestForecastGrib, listener);
	}
	
	/**
	 * <pre>
	 * @Summary : 초단기예보 정보 요청 결과 리스너 등록
	 * @Description : 
	 * @param listener
	 */
	public void setOnRequestForecastSpaceDataListener(OnRequestWeatherListener listener) {
		if(mRequestForecastSpaceData != null)
			setOnRequestWeatherListener(mRequestForecastSpaceData, listener);
	}
	
	/**
	 * The given listener replaces any earlier listener on that Weather object.
	 */
	private void setOnRequestWeatherListener(Weather weather, OnRequestWeatherListener listener) {
		if(weather != null) {
			weather.setOnRequestWeatherListener(listener);
		}
	}
    
    /**
     * It is an inner, non-static class so that run can use the manager's shared mLoactionConvert.
     */
    class WeatherRunnable implements Runnable{
        private Weather mWeather;
        private long currentMilis;
        private float longitude;
        private float latitude;
        
        /**
         * Constructors that take no coordinates leave currentMilis, longitude and latitude at 0
         * until setParameter is called.
         */
        public WeatherRunnable(){ }

        public WeatherRunnable(Weather weather){ this.mWeather = weather;}
        
        public WeatherRunnable(Weather weather, long currentMilis, float longitude, float latitude){ 
            this.mWeather = weather;
            this.currentMilis = currentMilis;
            this.longitude = longitude;
            this.latitude = latitude;
        }
        
        public void setWeatherObject(Weather weather){ 
            this.mWeather = weather;
        }
        
        public void setParameter(long currentMilis, long longitude, long latitude){ 
            this.currentMilis = currentMilis;
            this.longitude = longitude;
            this.latitude = latitude;
        }
        
        @Override
        public void run(){
            try {
                // If the wait is interrupted, the exception is only printed and the request still
                // goes ahead.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            if(mWeather != null) {
            	if(mLoactionConvert != null) {
            		// convert truncates x + 1.5 after projection, so a projected 60.2 becomes grid
            		// 61.
            		mLoactionConvert.convert(longitude, latitude);
            	}
            	
                mWeather.requestWeatherData(currentMilis, mLoactionConvert.getX(), mLoactionConvert.getY());
            }
        };
                
    };
}
