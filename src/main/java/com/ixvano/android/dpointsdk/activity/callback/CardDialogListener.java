package com.ixvano.android.dpointsdk.activity.callback;

import com.ixvano.android.dpointsdk.message.ConfirmMessage;
import com.ixvano.android.dpointsdk.model.ApiResultCode;

/**
 * ダイアログ表示とポイント情報取得のイベントリスナー
 */
public interface CardDialogListener {
    /**
     * エラー用ダイアログを表示する
     *
     * @param apiResultCode 表示するエラー
     */
    void showConfirmDialog(ApiResultCode apiResultCode);

    /**
     * メッセージ用ダイアログを表示する
     *
     * @param message 表示するConfirmMessage
     */
    void showConfirmDialog(ConfirmMessage message);

    /**
     * 処理が継続できる状態かチェックする
     *
     * @return 継続できる場合は true、できない場合は false
     */
    boolean canProceed();

    /**
     * ポイント情報のダウンロードを開始する
     */
    void startPointInfoDownload();
}
