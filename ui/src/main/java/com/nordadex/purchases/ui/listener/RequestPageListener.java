/*
 * Receives a loaded page model, or an error code and message.
 */
package com.nordadex.purchases.ui.listener;

import com.nordadex.purchases.ui.model.AWPageModel;

public interface RequestPageListener {
	void onSuccess(AWPageModel model);
	void onError(String code, String message);
}
