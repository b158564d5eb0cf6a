/*
 * Describes each error the SDK's dialogs can show as a fixed triple: the code quoted to the user,
 * the string resource of its default message, and whether a retry is offered. Callers read these
 * through the three getters, and only the network and timeout errors are retryable.
 */
package com.ixvano.android.dpointsdk.model;

import com.ixvano.android.dpointsdk.R;

/**
 * Errors the SDK's dialogs show: a code for the user to quote, the default message, and whether
 * the dialog offers a retry.
 */
public enum ErrorType {
    /**
     * The first two are the only ones whose last argument is true; they cover failed or slow
     * server calls that may succeed when repeated.
     */
    WEB_API_NETWORK_ERROR("E001", R.string.error_message_network_connect, true),
    DPOINT_WEB_API_TIMEOUT_ERROR("E002", R.string.dpointsdk_error_message_timeout, true),
    BROWSER_LAUNCH_ERROR("E101", R.string.error_id_can_not_start_browser, false),
    CARD_DESIGN_NOT_CERTIFIED("E201", R.string.error_id_card_design_not_certified, false),
    CARD_DESIGN_CHANGE_ERROR("E202", R.string.error_id_card_design_change_error, false),
    CARD_DESIGN_NOT_CONTRACTED("E203", R.string.error_id_card_design_not_contracted, false),
    TEMP_CARD_SETTING_INVALID_ERROR("E301", R.string.error_id_temp_card_setting_invalid, false),
    UN_SUPPORTED_USER_ERROR("E302", R.string.error_id_unsupported_user_login, false),
    WEB_VIEW_ERROR("E401", R.string.dpointsdk_error_message_web_view, false);

    private final String code;
    private final int messageId;
    private final boolean retryable;

    ErrorType(String code, int messageId, boolean retryable) {
        this.code = code;
        this.messageId = messageId;
        this.retryable = retryable;
    }

    public String getCode() {
        return code;
    }

    public int getMessageId() {
        return messageId;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
