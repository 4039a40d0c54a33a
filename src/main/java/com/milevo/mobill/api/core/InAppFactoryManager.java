/*
 * Builds the purchase wrapper for the configured market. It takes the class name from
 * InAppConfiguration.inAppMarket, loads that class by reflection and calls its getInstance method.
 * It then asks the returned AbstractInAppHandlerFactory for the market's AbstractInAppPurchase and
 * wraps that in an InternalInAppPurchase. Any failure along the way is logged and reported as
 * null.
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.util.Logger;

import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONException;

/**
 * 결제 모듈을 로딩하는 Factory
 * 
 */
class InAppFactoryManager {

	private static final String HANDLER_INSTANCE = "getInstance";

	private static String getClassPath(InAppMarket inAppMarket) throws IOException, JSONException {
		return inAppMarket.getClassName();
	}

	/**
	 * Market에 맞는 클래스를 생성한다.
	 * 
	 * @return InternalInAppPurchase wrapper class, 실패시 null
	 */
	static InternalInAppPurchase getInstance() {

		try {
			String className = getClassPath(InAppConfiguration.inAppMarket);

			// A market with no class name becomes an UNSUPPORTED_MARKET exception, which the
			// generic catch below logs, so the caller still just sees null.
			if (className == null) {
				throw new InAppRuntimeException(InAppExceptionType.UNSUPPORTED_MARKET);
			}

			Class<?> classHander = Class.forName(className);
			Method methodHander = classHander.getMethod(HANDLER_INSTANCE);
			AbstractInAppHandlerFactory classObject = (AbstractInAppHandlerFactory) methodHander.invoke(classHander);
			AbstractInAppPurchase inAppImpl = classObject.createInstance();

			Logger.d("AbstractInAppHandlerFactory, className = %s, description = %s", className,
					inAppImpl);

			// The wrapper shares the implementation's requester, and setInAppPurchase must follow
			// at once because every delegated call forwards to that field.
			InternalInAppPurchase internalInAppPurchase = new InternalInAppPurchase(
					inAppImpl.getRequester());
			internalInAppPurchase.setInAppPurchase(inAppImpl);

			return internalInAppPurchase;

		} catch (IOException e) {
			Logger.e(e);

		} catch (JSONException e) {
			Logger.e(e);

		} catch (Exception e) {
			Logger.e(e);
		}

		return null;
	}

}
