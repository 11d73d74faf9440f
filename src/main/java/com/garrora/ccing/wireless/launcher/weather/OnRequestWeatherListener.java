package com.garrora.ccing.wireless.launcher.weather;

/**
 * Result codes are four-digit strings, so compare them with equals. onCompleted and onFailed run
 * on the Looper of the thread that created the Weather object. onCompleted passes on whatever code
 * and message the request stored, so check resultCode against NORMAL_CODE.
 */
public interface OnRequestWeatherListener {

    /// 결과코드 표준
    /// 다음은 전체 OpenAPI 서비스에서 발생할 수 있는 Error메시지입니다.



    /// 정상
    public static final String NORMAL_CODE = "0000";

    /// Application Error
    public static final String APPLICATION_ERROR = "0001";

    /// DB Error
    public static final String DB_ERROR = "0002";

    /// 데이터 없음
    public static final String NODATA_ERROR = "0003";

    /// Http Error
    public static final String HTTP_ERROR = "0004";

    /// Service Time Out
    public static final String SERVICETIMEOUT_ERROR = "0005";

    /// 잘못된 요청 파라메터 에러
    public static final String INVALID_REQUEST_PARAMERTER_ERROR = "0010";

    /// 필수요청 파라메터가 없음.
    public static final String NO_MANDATORY_REQUEST_PARAMETERS_ERROR = "0011";

    /// 해당 오픈API서비스가 없거나 폐기됨.
    public static final String NO_OPENAPI_SERVICE_ERROR = "0012";

    /// 서비스 접근거부
    public static final String SERVICE_ACCESS_DENIED_ERROR = "0020";

    ///	일시적으로 사용할 수 없는 서비스 키
    public static final String TEMPORARILY_DISABLE_THE_SERVICEKEY_ERROR = "0021";

    /// 일일 트래픽 제한을 초과한 서비스 키
    public static final String LIMITED_NUMBER_OF_SERVICE_REQUESTS_EXCEEDS_ERROR = "0022";

    /// 등록되지 않은 서비스 키
    public static final String SERVICE_KEY_IS_NOT_REGISTERED_ERROR = "0030";

    /// 기한만료된 서비스 키
    public static final String DEADLINE_HAS_EXPIRED_ERROR = "0031";

    /// 등록되지 않은 IP
    public static final String UNREGISTERED_IP_ERROR = "0032";

    /// 서명되지 않은 호출
    public static final String UNSIGNED_CALL_ERROR = "0033";

    /// 알수없는 에러.
    public static final String UNKNOWN_ERROR = "0099";

    /**
     * <pre>
     * @Summary : 단기예보정보 수신 결과 리스너 등록
     * @Description : 
     * @param resultCode - 결과코드
     * @param resultMsg - 결과메세지
     * @param weather - 수신받은 결과
     */
    void onCompleted(String resultCode, String resultMsg, Weather weather);

    /**
     * <pre>
     * @Summary : 단기예보정보 수신 결과 실패 리스너 등록
     * @Description : 
     * @param weather - 수신받은 결과
     */
    void onFailed(Weather weather);

}
