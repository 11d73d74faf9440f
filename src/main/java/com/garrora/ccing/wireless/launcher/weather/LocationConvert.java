package com.garrora.ccing.wireless.launcher.weather;

/**
 * Converts between longitude/latitude and forecast grid cells with a Lambert conformal conic
 * projection. Results are kept in fields, so read them back with getX/getY after convert.
 */
public class LocationConvert {
    
    final static int NX = 149; // X축 격자 점수
    final static int NY = 253; // Y축 격자 점수

       double PI = 0, DEGRAD = 0, RADDEG = 0, 
                re = 0, olon = 0, olat = 0,
                sn = 0, sf = 0, ro = 0,
                slat1 = 0, slat2 = 0,
                alon = 0, alat = 0,
                xn = 0, yn = 0, ra = 0,
                theta = 0;

    LamcParameter map = new LamcParameter();
    float x;		/**< 변환된 X 좌표 */
    float y;		/**< 변환된 Y 좌표 */
    float lon;		/**< 경도 */
    float lat;		/**< 위도 */

    public LocationConvert() {
        this.map.Re = (float) 6371.00877; // 지도반경 
        this.map.grid = (float) 5.0; // 격자간격 (km) 
        this.map.slat1 = (float) 30.0; // 표준위도1 
        this.map.slat2 = (float) 60.0; // 표준위도2 
        this.map.olon = (float) 126.0; // 기준점 경도 
        this.map.olat = (float) 38.0; // 기준점 위도 
        // Origin in grid units: 210 / 5 = 42 for X and 675 / 5 = 135 for Y.
        this.map.xo = 210 / map.grid; // 기준점 X좌표 
        this.map.yo = 675 / map.grid; // 기준점 Y좌표 
        this.map.first = 0; // 맵 정보 초기화가 되었는지 여부
    }

    /**
     * <pre>
     * Summary : 경도/위도를 격자좌표계로 변환
     * Method : convert
     * Prameters : 
     *  - lon : 경도
     *  - lat : 위도
     * </pre>
     * @param lon
     * @param lat
     */
    public void convert(float lon, float lat) {
        this.lon = lon;
        this.lat = lat;
        this.convert(0);
    }

    /**
     * <pre>
     * Summary : 경도/위도를 격자좌표계로 변환한 후 x좌표를 return한다
     * Method : getX
     * </pre>
     */
    public float getX() {
        return x;
    }

    /**
     * <pre>
     * Summary : 경도/위도를 격자좌표계로 변환한 후 y좌표를 return한다.
     * Method : getY
     * </pre>
     */
    public float getY() {
        return y;
    }

    /**
     * <pre>
     * Summary : 격자좌표->위경도 또는 위경도->격자좌표계 계산을 수행한다
     * Method : convert
     * Prameters : 
     *  - mode : 0 = 위경도->격자좌표, 1 = 격자좌표->위경도
     * </pre>
     * @param mode
     */
    private void convert(int mode) {
        if (mode == 0) {
            this.lamcproj(mode); // 위경도->격자좌표변환 서브
            // Adding 1.5 and truncating rounds to the nearest cell and shifts numbering to start
            // at 1, e.g. x 59.3 becomes 60. The cast truncates toward zero, so negative values do
            // not floor.
            x = (int) (x + 1.5); // 격자좌표변환값 반올림
            y = (int) (y + 1.5); // 격자좌표변환값 반올림
        }  if (mode == 1) {
            // 격자좌표계를 0부터 시작하기 위해서 1을 뺀다
            x = x - (int) 1.0;
            y = y - (int) 1.0;
            this.lamcproj(mode); // 격자좌표->위경도 변환
            lon = lon;
            lat = lat;
        }
    }
    
    /**
     * <pre>
     * Summary : 격자좌표->위경도 또는 위경도->격자좌표계 변환계산서브
     * Method : lamcproj
     * Prameters : mode
     *  - mode : 0 = 위경도->격자좌표, 1 = 격자좌표->위경도
     * </pre>
     * @param mode
     */
     private void lamcproj(int mode) {
        // Projection constants are computed on the first call only and cached. Changes to map
        // after that have no effect.
        if (map.first == 0) {
            PI = Math.asin(1.0) * 2.0;
            DEGRAD = PI / 180.0;
            RADDEG = 180.0 / PI;
            // Earth radius in grid units: 6371.00877 / 5 ≈ 1274.2.
            re = map.Re / map.grid;
            slat1 = map.slat1 * DEGRAD;
            slat2 = map.slat2 * DEGRAD;
            olon = map.olon * DEGRAD;
            olat = map.olat * DEGRAD;
 
            // sn is the cone constant. The first line is the tangent ratio, and the second turns
            // it into ln(cos slat1 / cos slat2) / ln(ratio).
            sn = Math.tan(PI * 0.25 + slat2 * 0.5)
                            / Math.tan(PI * 0.25 + slat1 * 0.5);
            sn = Math.log(Math.cos(slat1) / Math.cos(slat2))
                            / Math.log(sn);
            sf = Math.tan(PI * 0.25 + slat1 * 0.5);
            sf = Math.pow(sf, sn) * Math.cos(slat1) / sn;
            ro = Math.tan(PI * 0.25 + olat * 0.5);
            ro = re * sf / Math.pow(ro, sn);
            map.first = 1;
        }
 
        if (mode == 0) {
            ra = Math.tan(PI * 0.25 + (lat) * DEGRAD * 0.5);
            ra = re * sf / Math.pow(ra, sn);
            theta = lon * DEGRAD - olon;
            // Wraps the longitude offset into [-PI, PI] so points across the antimeridian stay
            // next to the reference longitude.
            if (theta > PI)
                    theta -= 2.0 * PI;
            if (theta < -PI)
                    theta += 2.0 * PI;
            theta *= sn;
            x = (float) (ra * Math.sin(theta)) + map.xo;
            y = (float) (ro - ra * Math.cos(theta)) + map.yo;
        } else {
            xn = x - map.xo;
            // Grid Y grows northward while ro is measured from the cone apex, so y is subtracted
            // from ro.
            yn = ro - y + map.yo;
            ra = Math.sqrt(xn * xn + yn * yn);
            if (sn < 0.0)
                    ra = -ra;
            alat = Math.pow((re * sf / ra), (1.0 / sn));
            alat = 2.0 * Math.atan(alat) - PI * 0.5;
 
            // Covers xn or yn being zero before atan2, so a point on an axis gets an exact angle.
            if (Math.abs(xn) <= 0.0) {
                    theta = 0.0;
            } else {
                    if (Math.abs(yn) <= 0.0) {
                            theta = PI * 0.5;
                            if (xn < 0.0)
                                    theta = -theta;
                    } else
                            theta = Math.atan2(xn, yn);
            }
            alon = theta / sn + olon;
            lat = (float) (alat * RADDEG);
            lon = (float) (alon * RADDEG);
        }

    }
}
