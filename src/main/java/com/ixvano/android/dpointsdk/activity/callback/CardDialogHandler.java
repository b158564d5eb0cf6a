package com.ixvano.android.dpointsdk.activity.callback;

import com.ixvano.android.dpointsdk.message.ConfirmMessage;
import com.ixvano.android.dpointsdk.model.ApiResultCode;

/**
 * CardActivity で使用するコールバック
 */
public interface CardDialogHandler {
    /**
     * エラー用ダイアログを表示する
     *
     * @param code 表示するエラー
     */
    void showConfirmDialog(ApiResultCode code);

    /**
     * メッセージ用ダイアログを表示する
     *
     * @param confirmMessage 表示するConfirmMessage
     */
    void showConfirmDialog(ConfirmMessage confirmMessage);

    /**
     * 処理が継続できる状態かチェックする
     *
     * @return 継続できる場合は true、できない場合は false
     */
    boolean canProceed();

    /**
     * PointInfoDownloadService サービスを実行する
     */
    void startPointInfoDownload();
}
