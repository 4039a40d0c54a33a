package com.milevo.mobill.api.core;

/**
 * Configuration 설정 Meta-Data 정보를 관리한다.
 * 
 */
enum InAppConfigurationType {
	/**
	 * Permission entries use the Android permission name as their key; isRequired is not consulted
	 * for them.
	 */
	PERMISSION_INTERNET(Category.PERMISSION, "android.permission.INTERNET",
			true), PERMISSION_READ_PHONE_STATE(Category.PERMISSION,
			"android.permission.READ_PHONE_STATE", true), PERMISSION_ACCESS_NETWORK_STATE(
			Category.PERMISSION, "android.permission.ACCESS_NETWORK_STATE",
			true), PERMISSION_ACCESS_WIFI_STATE(Category.PERMISSION,
			"android.permission.ACCESS_WIFI_STATE", true),

	/**
	 * Names begin with com.pridalio.iap so the manifest prefix filter picks them up. Only appId and
	 * market are required; the other three fall back to defaults.
	 */
	MOBILL_CONFIG_APP_ID(Category.INAPP_CONFIGRATION,
			"com.pridalio.iap.config.appId", true), MOBILL_CONFIG_MARKET(
			Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.market", true), MOBILL_CONFIG_USER_CHANNEL(
			Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.userChannel",
			false), MOBILL_CONFIG_SERVER(Category.INAPP_CONFIGRATION,
			"com.pridalio.iap.config.server", false), MOBILL_CONFIG_LOG_VISIBLE(
			Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.isEnableLog",
			false);

	enum Category {
		PERMISSION, INAPP_CONFIGRATION
	}

	private Category type;
	private String name;
	private boolean isRequired;

	InAppConfigurationType(Category type, String name, boolean isRequired) {
		this.type = type;
		this.name = name;
		this.isRequired = isRequired;
	}

	String getName() {
		return name;
	}

	Category getType() {
		return type;
	}

	boolean isRequired() {
		return isRequired;
	}
}
