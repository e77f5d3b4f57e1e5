package com.welvoto.framework;

/**
 * Callbacks from the platform layer to the engine. Each reports one kind of event and returns
 * nothing.
 */
public interface FrameWorkEventsListener {
	void externalExitEvent();

	/**
	 * Список потенциальных платежей.
	 */
	void onNativePaymentsBundlesIncome(NativePaymentBundle[] bundles);

	/**
	 * Данные для авторизации в движке.
	 */
	void onNativeAuthData(String id, String authData);

	/**
	 * Вызывается при определении невозможности использовать OpenGL ES-текстуру такого размера на данном устройстве.
	 */
	void unsupportedTextureSize();
}
