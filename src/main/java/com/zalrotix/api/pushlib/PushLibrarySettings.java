package com.zalrotix.api.pushlib;

/**
 * プッシュライブラリの設定値を格納するクラスです。
 */
public class PushLibrarySettings {

    /**
     * 有効時間（ms）です。
     */
    final long availableTime;

    /**
     * 最大キャッシュ件数です。
     */
    final int maxCacheCount;

    /**
     * Copies the values from the builder. The final fields cannot change after build.
     */
    private PushLibrarySettings(Builder builder) {
        availableTime = builder.availableTime;
        maxCacheCount = builder.maxCacheCount;
    }

    /**
     * 有効時間（ms）を取得します。
     * @return 有効時間（ms）
     */
    public long getAvailableTime() {
        return availableTime;
    }

    /**
     * 最大キャッシュ件数を取得します。
     * @return 最大キャッシュ件数
     */
    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    /**
     * {@code PushLibrarySettings}オブジェクトを構築します。
     */
    public static final class Builder {

        /**
         * Lower bound for the available time: 10 min = 600000 ms.
         */
        private static final int MIN_AVAILABLE_TIME = 10 * 60 * 1000;

        /**
         * Defaults are 1 h (3600000 ms) and 0 cached entries.
         */
        private long availableTime = 60 * 60 * 1000;
        private int maxCacheCount = 0;

        /**
         * 設定されたオプションで {@link PushLibrarySettings} のインスタンスを作成して返します。
         * @return {@link PushLibrarySettings} のインスタンス
         */
        public PushLibrarySettings build() {
            return new PushLibrarySettings(this);
        }

        /**
         * 有効時間（ms）を設定します。
         * @param value 10分未満の場合は10分として処理されます。
         * @return {@link Builder}
         */
        public Builder setAvailableTime(long value) {
            // Values below the minimum are raised, e.g. 300000 (5 min) becomes 600000. There is no
            // upper bound.
            availableTime = value < MIN_AVAILABLE_TIME ? MIN_AVAILABLE_TIME : value;
            return this;
        }

        /**
         * 最大キャッシュ件数を設定します。
         * @param value 0未満の場合は0として処理されます。
         * @return {@link Builder}
         */
        public Builder setMaxCacheCount(int value) {
            // Negative counts become 0.
            maxCacheCount = value < 0 ? 0 : value;
            return this;
        }
    }
}
