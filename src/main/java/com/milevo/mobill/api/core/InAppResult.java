package com.milevo.mobill.api.core;

import com.google.gson.Gson;
import com.milevo.common.INEResult;

/**
 * SDK 내부적으로 연동 시스템 처리 결과를 치리하는 객체로 INEResult 인터페이스를 구현한다.
 * SDK 연동시 사용되는 InApp 관련 Result 값 정보를 포함한다.
 * 
 */
public final class InAppResult implements INEResult {
	public static final int SUCCESS_CODE = 0;
	/**
	 * The two-argument constructor always creates a failed result; success needs the
	 * three-argument constructor.
	 */
	private boolean isSuccess = false;
	private int resultCode;
	private String resultString;

	public InAppResult(int resultCode, String resultString) {
		this.resultCode = resultCode;
		this.resultString = resultString;
	}

	public InAppResult(boolean isSuccess, int resultCode, String resultString) {
		this.isSuccess = isSuccess;
		this.resultCode = resultCode;
		this.resultString = resultString;
	}

	@Override
	public int getResultCode() {
		return resultCode;
	}

	@Override
	public String getResultString() {
		return resultString;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public boolean isSuccess() {
		return isSuccess;
	}

	@Override
	public String toString() {
		// Gson serializes the private fields, so the output shows isSuccess, resultCode and
		// resultString.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
