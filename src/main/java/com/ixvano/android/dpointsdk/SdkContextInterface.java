package com.ixvano.android.dpointsdk;

/**
 * The SDK as the app uses it. Every call but {@link #initialize} throws
 * {@link UnsupportedOperationException} until an initialisation has succeeded (on this device).
 */
public interface SdkContextInterface {
    /**
     * Fetches the store's settings from the SDK server and reports on the main thread.
     *
     * @return false when the settings given to the builder are incomplete (nothing is reported then)
     */
    boolean initialize(InitializeListener listener);

    /** Opens the card screen; a member who is not logged in goes through the login screens first. */
    void showDpointCard();

    /** @return the logged-in member's club number, or null when no member is logged in */
    String getDpointClubNumber();

    /** @return whether a member's card is on this device */
    CardStatus getCardStatus();

    /** The result of {@link #initialize}. */
    interface InitializeListener {
        void onSuccess();

        void onFailed(int errorCode);
    }

    /** Whether a member's card is on this device. */
    enum CardStatus {
        REGISTERED,
        NOT_REGISTERED
    }
}
