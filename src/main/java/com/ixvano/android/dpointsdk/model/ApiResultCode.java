package com.ixvano.android.dpointsdk.model;

import com.ixvano.android.dpointsdk.R;

/**
 * Result of an SDK server request: the server's "resultCode", or what went wrong on the way.
 */
public enum ApiResultCode {
    API_RESULT_OK("0000", 0),
    /** logged in, but with a business premium account, which has no card */
    API_RESULT_OK_BUSINESS_PREMIUM("0001", R.string.dpointsdk_message_business_premium),
    /** the point info, but the member's contract doesn't cover the design of the member's card */
    API_RESULT_OK_CARD_DESIGN_NOT_CONTRACTED("0002", R.string.error_id_card_design_not_contracted),
    ERR_NO_MEMBER("1001", R.string.dpointsdk_message_no_member),
    ERR_BUSINESS_PREMIUM("1002", R.string.dpointsdk_message_business_premium),
    /** the ID login (cookie) or the SDK session is missing or has expired */
    ERR_NOT_LOGGED_IN("1003", R.string.dpointsdk_message_not_logged_in),
    ERR_INVALID_STORE("2001", R.string.dpointsdk_message_invalid_store),
    ERR_MAINTENANCE("9001", R.string.dpointsdk_message_maintenance),
    /** an answer that isn't one of the above, or no JSON */
    ERR_SERVER("-3", R.string.dpointsdk_message_server_error),
    ERR_NETWORK("-1", R.string.error_message_network_connect),
    ERR_TIMEOUT("-2", R.string.dpointsdk_error_message_timeout);

    private final String code;
    private final int messageId;

    ApiResultCode(String code, int messageId) {
        this.code = code;
        this.messageId = messageId;
    }

    public static ApiResultCode fromCode(String code) {
        for (ApiResultCode value : values()) {
            if (value.code.equals(code) && value.ordinal() < ERR_SERVER.ordinal()) {
                return value;
            }
        }
        return ERR_SERVER;
    }

    /** @return the code as the number {@code InitializeListener.onFailed} reports */
    public int getErrorCode() {
        return Integer.parseInt(code);
    }

    /** @return the string resource that tells the user about this result */
    public int getMessageId() {
        return messageId;
    }
}
