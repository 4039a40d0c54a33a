/*
 * Wraps the market implementation chosen by the factory and forwards each lifecycle and purchase
 * call to it with a log line. On initializeInappHelper it copies its own payment, activity,
 * callbacks and purchase flag into that implementation and installs its own status callback, so
 * each purchase step reports back here. That callback keeps a local purchase log in step: a
 * signature check records PURCHASED, a receipt check moves the entry to CONSUMED, and a delete
 * request removes it. After the helper starts, a leftover log entry for the current item and user
 * is resumed before the inventory is queried.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Intent;

import com.milevo.common.INECallback;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.util.Logger;

import java.util.List;

import org.json.JSONArray;

/**
 * 선언된 market 영역의 모듈을 생성하여, 결제 사업자 모듈을 사용할 수 있도록 변환한다.
 * 
 */
class InternalInAppPurchase extends AbstractInAppPurchase {

	private static final String TAG = "[InternalInAppPurchase]";

	private AbstractInAppPurchase inAppPurchase;
	/**
	 * Handed to the implementation; its needs methods route back through this wrapper's own
	 * overrides and so reach the implementation again via inAppPurchase.
	 */
	private InAppPurchaseStatusCallback mStatusCallback = new InAppPurchaseStatusCallback() {

		@Override
		public void needsConsumePurchase(Payload payload, Object... params) {
			consumePurchase(payload, params);
		}

		@Override
		public void needsDeletePurchaseLog(String paymentSeq) {
			PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory
					.createInstance();
			purchaseLogDaoHelper.delete(paymentSeq);
		}

		@Override
		public void needsLaunchPurchaseFlow(final Payload payload) {
			launchPurchaseFlow(payload);
		}

		@Override
		public void needsVerificationReceipt(Payload payload, Object... params) {
			PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory
					.createInstance();

			// The entry is marked CONSUMED before receipt verification starts, so if verification
			// does not finish, a later start-up finds it and retries verifyReceipt.
			purchaseLogDaoHelper.update(payload.getPaymentSeq(), PurchaseStatus.CONSUMED);
			verifyReceipt(payload, params);
		}

		@Override
		public void needsVerificationSignature(Payload payload, Object... params) {
			PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory
					.createInstance();

			// params must hold the receipt and the signature as Strings at index 0 and 1. The
			// entry is keyed by payment sequence and stamped with the current user session and the
			// payload's request time.
			purchaseLogDaoHelper.insertOrUpdate(new PurchaseLog(payload.getPaymentSeq(),
					payment.getMarketItemId(), InAppConfigurationManager.getInstance()
							.getUserSession(), (String) params[0], (String) params[1],
					PurchaseStatus.PURCHASED, payload.getRequestTime()));

			verifySignature(payload, params);
		}

		@Override
		public void onInitializeInappHelper() {
			// Inventory is queried only when no unfinished log entry was resumed.
			if (!checkIncompletedPurchaseLogs()) {
				queryInventory();
			}
		}
	};

	InternalInAppPurchase(AbstractInAppRequester inAppRequester) {
		super(inAppRequester);
	}

	/**
	 * 결제 한 항목 중 소비되지 않은 정보가 있는지 조회하고, 조회된 데이터를 처리한다.
	 * 
	 * @return 처리된 INCOMPLETED Purchase Log 가 있는 경우 true, 없는 경우 false
	 */

	private boolean checkIncompletedPurchaseLogs() {
		PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();

		if (purchaseLogDaoHelper.hasElements(payment.getMarketItemId(),
				InAppConfigurationManager.getInstance().getUserSession())) {

			List<PurchaseLog> purchaseLogs = purchaseLogDaoHelper.getAll(payment.getMarketItemId(),
					InAppConfigurationManager.getInstance().getUserSession());
			Logger.d(TAG + "checkIncompletedPurchaseLogs() - PurchaseLog is exists");

			// Only the first resumable entry is acted on: PURCHASED is re-verified by signature,
			// CONSUMED by receipt, and any other entry is skipped.
			for (PurchaseLog purchaseLog : purchaseLogs) {
				Logger.i(TAG + "Purchase Local Log > %s", purchaseLog);

				final Payload payload = new Payload(purchaseLog.getPaymentSeq(),
						InAppConfigurationManager.getInstance().getUserSession());

				// For markets that support inventory queries a PURCHASED entry is left alone here,
				// so unless a CONSUMED entry follows, the method returns false and the inventory
				// query runs instead.
				if (purchaseLog.isPurchased()
						&& !InAppConfigurationManager.getInstance().getMarket().isSupportedInventory()) {
					verifySignature(payload, purchaseLog.getReceipt(),
							purchaseLog.getSignature());

					Logger.d(TAG + " PurchaseLog in DB exist : call verifySignature");

					return true;

				} else if (purchaseLog.isConsumed()) {
					verifyReceipt(payload, purchaseLog.getReceipt(), purchaseLog.getSignature());

					Logger.d(TAG + " PurchaseLog in DB exist : call verifyReceipt");

					return true;

				}
			}
		}

		return false;
	}

	@Override
	public void consumePurchase(Payload payload, Object... params) {
		Logger.d("InternalInAppPurchase.consumePurchase()");
		inAppPurchase.consumePurchase(payload, params);
	}

	@Override
	public void initializeInappHelper() {
		Logger.d("InternalInAppPurchase.initializeIabHelper()");

		// Copied first so the implementation sees this wrapper's current payment, activity and
		// callbacks when it initializes; statusCallback is always replaced with this wrapper's
		// own.
		inAppPurchase.payment = payment;
		inAppPurchase.activity = activity;
		inAppPurchase.callback = callback;
		inAppPurchase.apiCallback = apiCallback;
		inAppPurchase.statusCallback = mStatusCallback;
		inAppPurchase.purchaseInInitialize = purchaseInInitialize;
		inAppPurchase.initializeInappHelper();
	}

	@Override
	public void launchPurchaseFlow(Payload payload) {
		Logger.d("InternalInAppPurchase.launchPurchaseFlow()");
		inAppPurchase.launchPurchaseFlow(payload);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("InternalInAppPurchase.onActivityResult()");
		inAppPurchase.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		Logger.d("InternalInAppPurchase.onDestroy()");
		inAppPurchase.onDestroy();
	}

	@Override
	public void onRestart() {
		Logger.d("InternalInAppPurchase.onDestroy()");
		inAppPurchase.onRestart();
	}

	@Override
	public void onResume() {
		Logger.d("InternalInAppPurchase.onResume()");
		inAppPurchase.onResume();
	}

	@Override
	public void processesIncompletePurchases(Activity activity, INECallback callback) {
		Logger.d("InternalInAppPurchase.processesIncompletePurchases()");
		inAppPurchase.processesIncompletePurchases(activity, callback);
	}

	@Override
	public void queryInventory() {
		Logger.d("InternalInAppPurchase.queryInventory()");
		inAppPurchase.queryInventory();
	}

	@Override
	public void queryItemDetails(Activity activity, JSONArray jsonArray, INECallback callback) {
		Logger.d("InternalInAppPurchase.queryItemDetails()");
		inAppPurchase.queryItemDetails(activity, jsonArray, callback);
	}

	/**
	 * Must be set before any other call, since every override forwards to this field.
	 */
	void setInAppPurchase(AbstractInAppPurchase inAppPurchase) {
		this.inAppPurchase = inAppPurchase;
	}

	@Override
	public void verifyReceipt(Payload payload, Object... params) {
		Logger.d("InternalInAppPurchase.verifyReceipt()");
		inAppPurchase.verifyReceipt(payload, params);
	}

	@Override
	public void verifySignature(Payload payload, Object... params) {
		Logger.d("InternalInAppPurchase.verifySignature()");
		inAppPurchase.verifySignature(payload, params);
	}
}
