package com.garrora.ccing.wireless.launcher.weather;

/**
 * LCC 좌표값을 격자 좌표값으로 변환하기 위한 매개변수 들을 담는 클래스이다.
 */
public class LamcParameter{       
	/**
	 * Package-private fields with no initializers; each starts at zero until assigned.
	 */
	int		first;
	float	grid;
	float	slat1;
	float	slat2;
	float	olon;
	float	olat;
	float	xo;
	float	yo;
	float	Re;
}
