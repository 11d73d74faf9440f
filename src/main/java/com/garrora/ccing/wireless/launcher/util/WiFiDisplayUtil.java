package com.garrora.ccing.wireless.launcher.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.wireless.service.util.ScreenUtils;

import java.util.List;

	/**
	 * WiFi Display 사용을 위한 Util 클래스이다.
	 */
	public class WiFiDisplayUtil {
		
		/**
		 * 더미 Wi-Fi 설정에 사용하는 SSID 값이다.
		 * */
		public static final String PONINCAR_WIRELESS_SSID = "\"ponincar_wireless_ssid\"";

		private Context mContext;
		private WifiManager mWifiManager;
		private int wifiNetworkID = WifiConfiguration.INVALID_NETWORK_ID;
		
		private boolean isStarted = false;

		/**
		 * One shared instance, created on the first call to getWiFiDisplayUtil. Later calls return
		 * it and ignore the context passed in.
		 */
		private static WiFiDisplayUtil mWiFiDisplayUtil ;
		
		private int savedWifiStatus = WifiManager.WIFI_STATE_UNKNOWN;
		
		public WiFiDisplayUtil(Context context) {
			mContext = context;
		}
		
		/**
		 * 사용할 수 있는 WiFiDisplayUtil 객체를 리턴한다.
		 * @param context Android Context.
		 * @return {@link WiFiDisplayUtil} 객체.
		 * */
		public static WiFiDisplayUtil getWiFiDisplayUtil(Context context) {
			if(mWiFiDisplayUtil == null) {
				mWiFiDisplayUtil = new WiFiDisplayUtil(context);
			}
			return mWiFiDisplayUtil;
		}
		
		/**
		 * Fetches the WifiManager again on every call and caches it in mWifiManager. isEnableWifi
		 * reads that field right after this call.
		 */
		private WifiManager getWifiManager() {
			mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			return mWifiManager;
		}
				
		/**
		 * Wi-Fi 활성화 여부를 리턴한다.
		 * @return
		 * 팔요한 정보가 없을경우 : -1<br>
		 * WIFI_STATE_DISABLING    : 0<br>
		 * WIFI_STATE_DISABLED     : 1<br>
		 * WIFI_STATE_ENABLING		: 2<br> 
		 * WIFI_STATE_ENABLED		: 3<br>
		 * WIFI_STATE_UNKNOWN		: 4<br>
		 */
		public int isEnableWifi() {
			if(getWifiManager() == null) {
				return -1;
			} else {
				return mWifiManager.getWifiState();
			}
		}

		/**
		 * 저장된 Wifi 상태를 리턴한다.
		 * @return
		 * WIFI_STATE_DISABLING    : 0<br>
		 * WIFI_STATE_DISABLED     : 1<br>
		 * WIFI_STATE_ENABLING		: 2<br> 
		 * WIFI_STATE_ENABLED		: 3<br>
		 * WIFI_STATE_UNKNOWN		: 4<br>
		 */
		public int getSavedWifiStatus() {
			SmartBoxLog.e("FirmwareSenderActivity", "WiFiDisplayUtil.getSavedWifiStatus() : savedWifiStatus : " + savedWifiStatus);
			return savedWifiStatus;
		}
		
		/**
		 * 전달받은 Wifi 상태를 저장한다.
		 * @param state
		 * WifiManager.WIFI_STATE_DISABLED<br>
		 * WifiManager.WIFI_STATE_DISABLING<br>
		 * WifiManager.WIFI_STATE_ENABLED<br>
		 * WifiManager.WIFI_STATE_ENABLING<br>
		 * WifiManager.WIFI_STATE_UNKNOWN<br>
		 * 
		 */
		public void setSavedWifiStatus(int state) {
			SmartBoxLog.e("FirmwareSenderActivity", "WiFiDisplayUtil.setSavedWifiStatus() : savedWifiStatus : " + state + "/" + savedWifiStatus);
			savedWifiStatus = state;
			SmartBoxLog.e("FirmwareSenderActivity", "WiFiDisplayUtil.setSavedWifiStatus() : savedWifiStatus : " + state + "/" + savedWifiStatus);
		}
		
		/**
		 * In multi-display mode the saved state is forced to WIFI_STATE_UNKNOWN (4). That is above
		 * DISABLED (1), so resetWifi will switch Wi-Fi back on.
		 */
		public void saveWifiStatus() {
			if(ScreenUtils.isMultiDisplay(mContext)) {
				savedWifiStatus = WifiManager.WIFI_STATE_UNKNOWN;
			} else {
				savedWifiStatus = getWifiManager().getWifiState();
			}
			SmartBoxLog.e("FirmwareSenderActivity", "WiFiDisplayUtil.saveWifiStatus() : savedWifiStatus : " + savedWifiStatus);

		}

		/**
		 * "ponincar_wireless_ssid"를 SSID로 더미 Wi-Fi Access Point를 만들고 활성화 한다.
		 * Addons Wi-Fi 연결이 허용된 상태이면 아무것도 하지 않는다.
		 */
		public void start() {
			SmartBoxLog.e("FFBEAR", "WiFiDisplayUtil : start");
			// When Addons Wi-Fi is allowed, this returns without adding a network or changing
			// isStarted.
			if(SharedDataManager.getInstance().getAddonsWifiConnectionAllow(mContext))  {
				return;
			} else {
				enableWifiAddNetwork();
				isStarted = true;
			}
		}
		
		/**
		 * "ponincar_wireless_ssid"를 SSID로 하는 더미 Wi-Fi 네트워크 설정을 삭제한다.
		 */
		public void stop() {
			SmartBoxLog.e("FFBEAR", "WiFiDisplayUtil : stop");
			disableWifiAddNetwork();
			isStarted = false;
		}
		
		/**
		 * Removes the dummy configuration before toggling Wi-Fi, so Wi-Fi does not come back up on
		 * it.
		 */
		public void reset() {
			SmartBoxLog.e("FFBEAR", "WiFiDisplayUtil : reset");
			disableWifiAddNetwork();
			resetWifi();
			
			isStarted = false;
		}
		
		public boolean isStarted() {
			return isStarted;
		}
		
		public void resetWifi() {
			getWifiManager().setWifiEnabled(false);
			try {
				// Waits 10 ms between turning Wi-Fi off and on again. An interrupt is only
				// printed, and the method carries on.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SmartBoxLog.e("FirmwareSenderActivity", "WiFiDisplayUtil.resetWifi() : savedWifiStatus : " + savedWifiStatus);
			// Only saved states above DISABLED (1) re-enable Wi-Fi: ENABLING 2, ENABLED 3, UNKNOWN
			// 4. DISABLING 0 and DISABLED 1 leave it off.
			if(savedWifiStatus > WifiManager.WIFI_STATE_DISABLED) {
				getWifiManager().setWifiEnabled(true);
			}
		}
		
		public void offWifi() {
			getWifiManager().setWifiEnabled(false);
		}
		
		public void onWifi() {
			getWifiManager().setWifiEnabled(true);
		}
		
		/**
		 * 저장된 네트워크 설정 중 더미 SSID를 가진 설정을 모두 삭제한다.
		 */
		private void disableWifiAddNetwork() {
			List<WifiConfiguration> list = getWifiManager().getConfiguredNetworks();
			
			if(list != null) {
				for( WifiConfiguration config : list ) {
					// Compares against the quoted SSID as stored and removes every match, not only
					// wifiNetworkID.
					if(config != null && PONINCAR_WIRELESS_SSID.equals(config.SSID)) {
						SmartBoxLog.e("bnd.trans", "-----------delete " + config.SSID);
						getWifiManager().removeNetwork(config.networkId);
					}
				}
			}
			// Cleared so the next enableWifiAddNetwork adds a new configuration instead of reusing
			// a removed id.
			wifiNetworkID = WifiConfiguration.INVALID_NETWORK_ID;
		}
		
		/**
		 * SSID가 "\"ponincar_wireless_ssid\""인 더미 WiFi 설정을 생성하고 활성화 한다.
		 */
		private void enableWifiAddNetwork() {
			WifiConfiguration wifi = new WifiConfiguration();
			wifi.SSID = PONINCAR_WIRELESS_SSID;
			
			// The network is added only while no id is held. An id from an earlier call is reused
			// until disableWifiAddNetwork clears it.
			if(wifiNetworkID == WifiConfiguration.INVALID_NETWORK_ID) {
				wifiNetworkID = getWifiManager().addNetwork(wifi);
				
				if(wifiNetworkID == WifiConfiguration.INVALID_NETWORK_ID) {
					SmartBoxLog.e("FFBEAR", "fail to create wifi configuration");
				} else {
					SmartBoxLog.e("FFBEAR", " create wifi configuration ");
				}
			}
			
			if( wifiNetworkID != WifiConfiguration.INVALID_NETWORK_ID) {
				getWifiManager().enableNetwork(wifiNetworkID, true);
				
				isStarted = true;
				
				SmartBoxLog.e("FFBEAR", "enable network with dummy configuration");
			}
		}
	}
