/*
 * Base for weather forecast requests whose subclasses supply requestWeatherData and parseResult.
 * connect fetches a response body with an HTTP GET. mListenerHandler turns message what 0 into
 * onCompleted and what 1 into onFailed, running on the thread whose Looper it was bound to when
 * this object was built. mResultCode and mResultMsg are read only when the what 0 message is
 * handled, so they must be set before it is sent. clear removes both kinds of queued message and
 * drops the listener.
 */
package com.garrora.ccing.wireless.launcher.weather;

import android.os.Handler;
import android.os.Message;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class Weather {

    protected final static String REST_URI = "http://newsky2.kma.go.kr/service/SecndSrtpdFrcstInfoService2/";
    protected final static String mServiceKey = "YOUR_SERVICE_KEY";
    
    /**
     * Holds the last URL given to connect; it is written inside the synchronized connect, so
     * concurrent calls on one instance do not interleave it.
     */
    private String mRequestURL;
	
	/**
	 * Null until a listener is set and again after clear; the handler checks it before each
	 * callback, so a result arriving then is dropped.
	 */
	protected OnRequestWeatherListener mListener;

    
    protected final static int TIME_OUT = 5000;
    
    /**
     * Passed as they stand to onCompleted; nothing in this class assigns them.
     */
    protected String mResultCode;
    protected String mResultMsg;
    
    protected float mX;
    protected float mY;

    /**
     * Shared formatters using the default locale: the date pattern gives eight digits (year,
     * month, day) and the time pattern gives four, e.g. 14:30 formats as "1430".
     */
    static final SimpleDateFormat BASEDATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    static final SimpleDateFormat BASETIME_FORMAT = new SimpleDateFormat("HHmm", Locale.getDefault());

    /**
     * <pre>
     * @Summary : 예보 정보 요청 리스너 등록
     * @Description :  
     * @param listener
     */
    public void setOnRequestWeatherListener(OnRequestWeatherListener listener) {
        mListener = listener;
    };
    
    /**
     * <pre>
     * @Summary : 예보 정보 요청 
     * @Description :  
     * @param baseMilis - 기준시간(밀리세컨), 일반적으로 현재 시간을 넣어준다.(밀리세컨)
     * @param x - 격자 X좌표
     * @param y - 격자 Y좌표
     */
    public abstract void requestWeatherData(long baseMilis, float x, float y);
    
    /**
     * <pre>
     * @Summary : 예보정보 수신 결과(JSON) 파싱
     * @Description : 
     * @param result - 수신받은 예보정보(JSON)
     */
    protected abstract void parseResult(String result);

    /**
     * <pre>
     * @Summary : 예보정보 수신 후 처리를 위한 핸들러
     * @Description : 결과와 결과메세지를 리스너로 전달한다.
     */
    protected Handler mListenerHandler = new Handler(new Handler.Callback() {
		
		// Any what other than 0 or 1 is ignored.
		@Override
		public boolean handleMessage(Message msg) {
			
			// 정상처리
			if(msg.what == 0) {
				if(mListener != null)
					mListener.onCompleted(mResultCode, mResultMsg, Weather.this);
			} else if(msg.what == 1) { // 비정상처리
				if(mListener != null)
					mListener.onFailed(Weather.this);
			}
			
			// Returning false lets Handler's own handleMessage run next, and that method is not
			// overridden here.
			return false;
		}
	});

    /**
     * Returns the body of a 200 response decoded as EUC-KR, with lines joined by "\n" and no
     * trailing newline, so lines "a" and "b" give "a\nb". Returns null for any other status, an
     * empty body, a malformed URL or an IOException.
     */
    protected synchronized String connect(String url) {
        this.mRequestURL = url;
        String returnLine = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        InputStreamReader reader = null;
        BufferedReader br = null;

        try {
            URL requestUrl = new URL(mRequestURL);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod("GET"); // Use a get method
            conn.setReadTimeout(TIME_OUT); // Block timeout in milliseconds
    
            int status = conn.getResponseCode();
            SmartBoxLog.e("####", "Weather]] connect:: getResponseCode status  = " + status);
            
            // For a non-200 status the error body is read only to log it; is is then nulled, which
            // skips the block below and returns null.
            if(status != HttpURLConnection.HTTP_OK) {
                is = conn.getErrorStream();
                if (is == null) {
                    return null;
                }
                reader = new InputStreamReader(is, "EUC-KR");
                br = new BufferedReader(reader);
        
                String errorLine = null;
                String tmp = null;
        
                while (true) {
                    tmp = br.readLine();
                    if (tmp == null) {
                        break;
                    }
                    errorLine = (errorLine == null) ? tmp : errorLine + "\n" + tmp;
                } // while
                
                SmartBoxLog.e("####", "Weather]] connect:: getResponseCode re  = " + errorLine);
                
                br.close();
                reader.close();
                is.close();
                is = null;
            } else {
                is = conn.getInputStream();
            }
    
            if (is != null) {
                reader = new InputStreamReader(is, "EUC-KR");
                br = new BufferedReader(reader);
        
                returnLine = null;
                String tmp = null;
        
                while (true) {
                    tmp = br.readLine();
                    if (tmp == null) {
                        break;
                    }
                    // Starting from null means an empty body yields null, not an empty string.
                    returnLine = (returnLine == null) ? tmp : returnLine + "\n" + tmp;
                } // while
                
                if (br != null) {
                    br.close();
                }
                
                if (is != null) {
                    is.close();
                }
                
                reader.close();
            }
    
        } catch (MalformedURLException e) {
            e.printStackTrace();
            returnLine = null;
    
        } catch (IOException e) {
            e.printStackTrace();
            returnLine = null;
        } finally {
            // Runs on every exit, including the early return, so an opened connection is always
            // disconnected.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return returnLine;
    }

    /**
     * <pre>
     * @Summary : 핸들러 객체 및 리스너 객체 초기화
     * @Description :  
     */
    public void clear() {
        // With both message kinds removed and the listener nulled, a result already queued never
        // reaches the old listener.
        if (mListenerHandler.hasMessages(0))
            mListenerHandler.removeMessages(0);
        if (mListenerHandler.hasMessages(1))
            mListenerHandler.removeMessages(1);

        mListener = null;
    }
}
