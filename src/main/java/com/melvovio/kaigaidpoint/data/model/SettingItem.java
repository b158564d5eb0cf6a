package com.melvovio.kaigaidpoint.data.model;

/**
 * 設定画面の各項目の表示に使用するアイテム部品
 */
public class SettingItem {

    /** ID */
    private final int id;

    /** アイコン */
    private final int icon;

    /** テキスト */
    private final int text;

    /** 解析トラッキングイベント */
    private final String analyticsEvent;

    /**
     * コンストラクタ
     *
     * @param id 設定画面の項目のID
     * @param icon 設定画面の項目のアイコン
     * @param text 設定画面の項目のテキスト
     * @param analyticsEvent 解析用トラッキングイベント
     */
    public SettingItem(int id, int icon, int text, String analyticsEvent) {
        // All four fields are final and assigned only here, so an item never changes after
        // construction.
        this.id = id;
        this.icon = icon;
        this.text = text;
        this.analyticsEvent = analyticsEvent;
    }

    /**
     * 項目のID取得メソッド
     *
     * @return 項目のID
     */
    public int getId() {
        return id;
    }

    /**
     * 項目のアイコン取得メソッド
     *
     * @return 項目のアイコン
     */
    public int getIcon() {
        return icon;
    }

    /**
     * 項目のテキスト取得メソッド
     *
     * @return 項目のテキスト
     */
    public int getText() {
        return text;
    }

    /**
     * 項目の解析用トラッキングイベント取得メソッド
     *
     * @return 項目の解析用トラッキングイベント
     */
    public String getAnalyticsEvent() {
        // Returns the string given to the constructor unchanged, null included.
        return analyticsEvent;
    }

}
