/*
 * An immutable image entry with a position index and a URL, both fixed at construction; only the
 * URL can be read back.
 */
package com.melvovio.kaigaidpoint.data.model.firestoreapp;

// Firestoreのデータを取得する時のModel。プロパティはsnake_caseでは無くcamelCase
// NOTE: setterを持たないので、値はコンストラクタでセットする。
public class MainImageApp {
    private final int index;
    private final String url;

    public MainImageApp(int index, String url) {
        this.index = index;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
