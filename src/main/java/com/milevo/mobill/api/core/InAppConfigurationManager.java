package com.milevo.mobill.api.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.milevo.common.INECallback;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.model.UserChannel;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.ApplicationUtils;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.NetworkUtils;
import com.milevo.mobill.util.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 인앱 API 내부에서 초기 설정을 관리한다. <br />
 * <p/>
 * <br />
 * 초기 설정 정보를 관리하며 사용자 정보 관리, <br />
 * 초기 설정 정보 또는 설정 전에 SDK가 사용할 값을 가져오는 역할을 수행한다. <br />
 * 
 */
public class InAppConfigurationManager {

	/**
	 * Only the exact string "Y" turns logging on; any other value, or no value at all, leaves the
	 * logger as it is.
	 */
	private static final String INAPP_ENABLE_LOG = "Y";
	/**
	 * Matched with contains, not startsWith, so any manifest key that holds this text anywhere is
	 * copied into the metadata map.
	 */
	private static final String INAPP_META_DATA_PREFIX = "com.pridalio.iap";

	private static final UserChannel DEFAULT_USER_CHANNEL = UserChannel.GF;
	private static final InAppServer DEFAULT_INAPP_SERVER = InAppServer.REAL;

	private static final Object LOCK = new Object();

	protected INECallback callback;
	private String locale;
	private Context mContext;
	private Map<String, Object> metaData;
	private UserSession userSession;

	private InAppConfigurationManager() {
	}

	/**
	 * Checks only INAPP_CONFIGRATION entries, stops at the first missing required key, and reports
	 * it through the callback before returning false.
	 */
	private boolean assertConfigurations() {
		InAppConfigurationType[] configurations = InAppConfigurationType.values();

		for (InAppConfigurationType configuration : configurations) {
			if (configuration.getType().equals(
					InAppConfigurationType.Category.INAPP_CONFIGRATION)) {
				if (configuration.isRequired()
						&& !metaData.containsKey(configuration.getName())) {

					InAppResult result = new InAppResult(
							InAppExceptionType.MOBILL_INITIALIZED_ERROR.getErrorCode(),
							"meta-data" + configuration.getName()
									+ " is not exist.");
					callback.onCallback(result, null);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Checks every PERMISSION entry whether or not it is marked required, so a single denied
	 * permission fails initialization.
	 */
	private boolean assertPermittedPermissions() {
		InAppConfigurationType[] configurations = InAppConfigurationType
				.values();

		for (InAppConfigurationType configuration : configurations) {
			if (!configuration.getType().equals(
					InAppConfigurationType.Category.PERMISSION)) {
				continue;
			}

			if (mContext.checkCallingOrSelfPermission(configuration.getName()) == PackageManager.PERMISSION_DENIED) {
				InAppResult result = new InAppResult(
						InAppExceptionType.MOBILL_INITIALIZED_ERROR.getErrorCode(),
						configuration.getName() + " permission is denied.");
				callback.onCallback(result, null);
				return false;
			}
		}

		return true;
	}

	/**
	 * AndroidManifest.xml에 설정된 데이터 중 해당되는 유효한 정보만 가져온다.
	 */
	private Map<String, Object> getConfigurationsMetaData() {

		Bundle bundle = ApplicationUtils.getAndroidManifestMetaData(mContext);
		Map<String, Object> properties = new HashMap<String, Object>();

		for (String key : bundle.keySet()) {
			if (key.contains(INAPP_META_DATA_PREFIX)) {
				Object value = bundle.get(key);
				properties.put(key, value);
				Logger.i("configurations : %s = %s", key, value);
			}
		}

		// The casts expect an integer appId and a string market in the manifest; a value of
		// another type throws ClassCastException here.
		Integer appId = (Integer) properties.get(InAppConfigurationType.MOBILL_CONFIG_APP_ID
				.getName());
		String market = (String) properties.get(InAppConfigurationType.MOBILL_CONFIG_MARKET
				.getName());

		// Values registered before initialization override the manifest, so an appId of 0 or a
		// null market means nothing was registered and the manifest value is kept.
		if (InAppConfiguration.appId != 0) {
			appId = ((int) InAppConfiguration.appId);
			properties.put(InAppConfigurationType.MOBILL_CONFIG_APP_ID.getName(), appId);
		}

		if (InAppConfiguration.inAppMarket != null) {
			market = InAppConfiguration.inAppMarket.getMarketId();
			properties.put(InAppConfigurationType.MOBILL_CONFIG_MARKET.getName(), market);
		}

		return properties;
	}

	public static InAppConfigurationManager getInstance() {
		return InAppConfigurationManagerHolder.instance;
	}

	/**
	 * 초기화 완료 후 추가 설정된 AndroidManifest 값을 설정한다.
	 */
	private void setConfigurations() {
		// Unboxing into an int throws if the appId entry is absent; assertConfigurations must pass
		// first, which initialize guarantees.
		int appId = (Integer) metaData.get(InAppConfigurationType.MOBILL_CONFIG_APP_ID.getName());
		String market = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_MARKET.getName());
		String server = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_SERVER.getName());
		String writeLog = (String) metaData
				.get(InAppConfigurationType.MOBILL_CONFIG_LOG_VISIBLE.getName());
		String channel = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_USER_CHANNEL
				.getName());

		InAppConfiguration.appId = Long.valueOf(appId);
		// Unlike server and channel, an unknown market name is not caught here and valueOf throws
		// IllegalArgumentException.
		InAppConfiguration.inAppMarket = InAppMarket.valueOf(market);

		// A missing or misspelled server value falls back to REAL instead of failing, so a bad
		// value connects to the real server.
		try {
			InAppConfiguration.server = InAppServer.valueOf(server);

		} catch (Exception ex) {
			InAppConfiguration.server = DEFAULT_INAPP_SERVER;
		}

		UserChannel userChannel;

		try {
			userChannel = UserChannel.valueOf(channel);

		} catch (Exception ex) {
			userChannel = DEFAULT_USER_CHANNEL;
		}

		// The session and the shared channel are updated under one lock, so a reader never sees a
		// session whose channel differs from the configured channel.
		synchronized (LOCK) {
			if (userSession == null) {
				userSession = new UserSession(userChannel);

			} else {
				userSession.setUserChannel(userChannel);
			}

			InAppConfiguration.channel = userChannel;
		}

		if (INAPP_ENABLE_LOG.equals(writeLog)) {
			Logger.enableLog();
		}
	}

	/**
	 * [Plugin] AppId를 반환한다.
	 * 
	 * @return App Id (설정 정보에 의해서 로딩된 AppId)
	 */
	public long getAppId() {
		return InAppConfiguration.appId;
	}

	/**
	 * String 형태의 조합된 Configuration 정보를 반환한다.
	 */
	 String getConfigurationInfo() {
		StringBuilder sbInfo = new StringBuilder();
		sbInfo.append("Market=");
		sbInfo.append(getMarket());
		sbInfo.append("&AppId=");
		sbInfo.append(getAppId());
		sbInfo.append("&Server=");
		sbInfo.append(getServer());
		sbInfo.append("&UserChannel=");
		sbInfo.append(InAppConfiguration.channel);
		sbInfo.append("&UserId=");
		// Short-circuits on a null session, because isRegisteredUser dereferences the session
		// without a check.
		sbInfo.append(getUserSession() != null && isRegisteredUser() ? getUserSession().getUserId() : "anonymous user");
		sbInfo.append("&Locale=");
		sbInfo.append(getLocale());

		return sbInfo.toString();
	}

	/**
	 * Locale 값을 반환한다.
	 */
	String getLocale() {
		// A stored locale wins; an empty one falls back to the device locale on every call.
		return ObjectUtils.isEmpty(locale) ? NetworkUtils.getLocale(mContext) : locale;
	}

	/**
	 * {@link InAppMarket} 객체를 반환한다. <br/>
	 * Market 설정 정보를 반환한다.
	 * 
	 * @return {@link InAppMarket}
	 */
	public InAppMarket getMarket() {
		return InAppConfiguration.inAppMarket;
	}

	/**
	 * InApp Server Type을 반환한다. <br/>
	 * 내부 사용을 위해 선언한 Server Type 정보를 반환하며, 미설정시 {@link InAppServer#REAL} 가 설정된다.
	 * 설정 파일의 값이 잘못되더라도 REAL 서버로 연결되도록 한다.
	 * 
	 * @return {@link InAppServer}
	 */
	InAppServer getServer() {
		return InAppConfiguration.server;
	}

	/**
	 * {@link UserSession} 객체를 반환한다. <br/>
	 * UserSession까지 설정이 완료된 상태이면 반환하며, UserSession이 초기화 되지 않으면 NULL을 반환한다.
	 * 
	 * @return {@link UserSession}
	 */
	public UserSession getUserSession() {
		synchronized (LOCK) {
			return userSession;
		}
	}

	/**
	 * InappConfigration Type 들 중 isRequired가 true 인 항목은 필수로 추가되어야 하며, <br/>
	 * 필수 항목이 반드시 추가되어 있어야한다.<br/>
	 * 
	 * @param context
	 * @return 성공 여부. 권한 설정과 설정 항목이 모두 옳바르게 추가된 경우에만 true
	 */
	boolean initialize(Context context, INECallback callback) {

		mContext = context;
		metaData = getConfigurationsMetaData();
		// Called after mContext is set, because the fallback reads the locale from the context.
		locale = getLocale();

		this.callback = callback;

		boolean permissionResult = assertPermittedPermissions();
		boolean configurationsResult = assertConfigurations();

		boolean initializeResult = false;

		if (permissionResult && configurationsResult) {
			initializeResult = true;
			setConfigurations();
		}

		return initializeResult;
	}

	/**
	 * [Plugin] 인앱 관련 내부 로그 출력 사용 여부를 확인한다.
	 * 
	 * @return 인앱 로그 사용 여부
	 */
	boolean isEnableLog() {
		return Logger.isEnable();
	}

	/**
	 * [Plugin] 현재 사용자가 회원/비회원을 구분하여 반화한다.
	 * 
	 * @return 회원/비회원 구분 (true - 회원)
	 */
	boolean isRegisteredUser() {
		// Throws NullPointerException if no session has been created yet by registerUserId or
		// setConfigurations.
		return userSession.isRegisteredUser();
	}

	/**
	 * 정식 서버인지 확인한다. InAppServer 타입이 BETA 이상인 경우에 정식으로 판단한다.
	 * 
	 * @return 정식 서버 설정 여부
	 */
	public boolean isRelease() {
		// Relies on InAppServer declaration order: BETA and every constant declared after it count
		// as release.
		return getServer().compareTo(InAppServer.BETA) >= 0;
	}

	/**
	 * 초기화 전 발생된 경우에는 발생할 것으로 예상되는 appId를 등록한다.
	 * 
	 * @param appId
	 */
	void registerAppId(long appId) {
		InAppConfiguration.appId = appId;
	}

	/**
	 * 초기화 전 발생된 경우에는 발생할 것으로 예상되는 MarketId를 등록한다.
	 * 
	 * @param marketId
	 */
	void registerMarketId(String marketId) {
		// An unknown market id throws IllegalArgumentException from valueOf.
		InAppConfiguration.inAppMarket = InAppMarket.valueOf(marketId);
	}

	/**
	 * [Plugin] 설정한 UserId를 설정한다.
	 * 
	 * @param userId
	 */
	void registerUserId(String userId) {
		Logger.i("InAppConfigurationManager.userId(String userId) = %s", userId);

		// The session may already exist from setConfigurations, so the id is set on it to keep the
		// channel that was applied earlier.
		synchronized (LOCK) {
			if (userSession == null) {
				userSession = new UserSession(userId);

			} else {
				userSession.setUserId(userId);
			}
		}
	}

	/**
	 * Holder idiom: the instance is created lazily and safely on the first getInstance call.
	 */
	private static final class InAppConfigurationManagerHolder {
		public static final InAppConfigurationManager instance = new InAppConfigurationManager();
	}
}
