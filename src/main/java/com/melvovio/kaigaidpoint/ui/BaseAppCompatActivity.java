/*
 * Serves as the common base for the app's screens; ActivityLifecycleHandler counts only its
 * subclasses when it tracks the foreground. It offers helpers that show SystemDialog messages for
 * an API error, with a separate dialog for code "503", for a missing network and for Wi-Fi profile
 * outcomes. The UW1062 variants and the Wi-Fi helpers finish the activity when the positive button
 * is pressed; the other helpers leave the screen open. Its lifecycle overrides only delegate to
 * super.
 */
package com.melvovio.kaigaidpoint.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.extension.SystemDialogListener;
import com.melvovio.kaigaidpoint.ui.dialog.SystemDialog;
import com.melvovio.kaigaidpoint.ui.dialog.SystemDialogData;

import java.util.function.Consumer;

/**
 * アプリ共通処理
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * APIエラーダイアログ表示を行う
     *
     * @param code エラーコード
     */
    public void showApiError(String code) {
        // The code is appended in brackets. Example: code "500" gives the api_error text followed
        // by "(500)", and a null code shows the text alone.
        String msg = getString(R.string.api_error);
        if (code != null) {
            msg = msg + "(" + code + ")";
        }
        // "503" goes to its own dialog with a separate message, so the message built above is
        // discarded in that case.
        if (code != null && code.equals("503")) {
            showApi503Error();
            return;
        }
        // Every listener callback is empty, setOnKeyDown returns false for every key, and the
        // dialog is shown with an empty tag.
        SystemDialog.newInstance(new SystemDialogData(null, msg, getString(R.string.error_A_5), new SystemDialogListener() {
            @Override
            public void clickPositiveButton() {
            }

            @Override
            public void clickNegativeButton() {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }

            @Override
            public boolean setOnKeyDown(int keyCode, KeyEvent event) {
                return false;
            }
        })).show(getSupportFragmentManager(), "");
    }

    private void showApi503Error() {
        SystemDialog.newInstance(new SystemDialogData(null, getString(R.string.api_error_503),
                getString(R.string.error_A_5), new SystemDialogListener() {
            @Override
            public void clickPositiveButton() {
            }

            @Override
            public void clickNegativeButton() {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }

            @Override
            public boolean setOnKeyDown(int keyCode, KeyEvent event) {
                return false;
            }
        })).show(getSupportFragmentManager(), "");
    }


    /**
     * ネットワーク未接続のダイアログ表示する<br>
     * Activity に依存するので必ず Activityクラス内で呼び出すこと
     *
     * @param tag       ダイアログタグ
     * @param onDismiss ダイアログ閉じた時の処理
     */
    public void showNonNetworkDialog(String tag, Consumer<DialogInterface> onDismiss) {
        // onDismiss may be null; the listener then does nothing when the dialog closes.
        SystemDialog systemDialog = SystemDialog.newInstance(new SystemDialogData(
                getString(R.string.network_nothing_title),
                getString(R.string.network_nothing_message),
                getString(R.string.error_A_5),
                new SystemDialogListener() {
                    @Override
                    public void clickPositiveButton() {
                    }

                    @Override
                    public void clickNegativeButton() {
                    }

                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        if (onDismiss == null) {
                            return;
                        }
                        onDismiss.accept(dialog);
                    }

                    @Override
                    public boolean setOnKeyDown(int keyCode, KeyEvent event) {
                        return false;
                    }
                }));
        // The dialog is not shown at all once the fragment manager is destroyed; the other helpers
        // call show without this check.
        if (!getSupportFragmentManager().isDestroyed()) {
            systemDialog.show(getSupportFragmentManager(), tag);
        }
    }

    /**
     *APIエラーダイアログ表示を行う<br>
     * ボタン押下時は、画面を閉じる
     * @param code エラーコード
     */
    public void showApiErrorUW1062(String code) {
        // Builds the message by the same rule as showApiError, but pressing the positive button
        // closes this screen.
        String msg = getString(R.string.api_error);
        if (code != null) {
            msg = msg + "(" + code + ")";
        }
        if (code != null && code.equals("503")) {
            showApi503ErrorUW1062();
            return;
        }
        SystemDialog.newInstance(new SystemDialogData(null, msg, getString(R.string.error_A_5), new SystemDialogListener() {
            @Override
            public void clickPositiveButton() {
                finish();
            }

            @Override
            public void clickNegativeButton() {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }

            @Override
            public boolean setOnKeyDown(int keyCode, KeyEvent event) {
                return false;
            }
        })).show(getSupportFragmentManager(), "");
    }

    /**
     * Same as showApi503Error except that the positive button finishes the activity.
     */
    private void showApi503ErrorUW1062() {
        SystemDialog.newInstance(new SystemDialogData(null, getString(R.string.api_error_503),
                getString(R.string.error_A_5), new SystemDialogListener() {
            @Override
            public void clickPositiveButton() {
                finish();
            }

            @Override
            public void clickNegativeButton() {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }

            @Override
            public boolean setOnKeyDown(int keyCode, KeyEvent event) {
                return false;
            }
        })).show(getSupportFragmentManager(), "");
    }

    /**
     * WIFIプロファイル作成失敗ダイアログ表示を行う<br>
     * ボタン押下時は、画面を閉じる
     */
    public void showWifiProfileCreatingFailure() {
        // Reports a failed Wi-Fi profile creation; the positive button finishes the activity.
        SystemDialog.newInstance(new SystemDialogData(null, getString(R.string.create_wifi_profile_failed), getString(R.string.error_A_5)
                , new SystemDialogListener() {
            @Override
            public void clickPositiveButton() {
                finish();
            }

            @Override
            public void clickNegativeButton() {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }

            @Override
            public boolean setOnKeyDown(int keyCode, KeyEvent event) {
                return false;
            }
        })).show(getSupportFragmentManager(), "");
    }

    /**
     * WIFIプロファイル登録済みダイアログ表示を行う<br>
     * ボタン押下時は、画面を閉じる
     */
    public void showWifiProfileAlreadyExists() {
        // Reports that the Wi-Fi profile is already registered; the positive button finishes the
        // activity.
        SystemDialog.newInstance(new SystemDialogData(null, getString(R.string.already_exists_profile), getString(R.string.error_A_5)
                , new SystemDialogListener() {
            @Override
            public void clickPositiveButton() {
                finish();
            }

            @Override
            public void clickNegativeButton() {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }

            @Override
            public boolean setOnKeyDown(int keyCode, KeyEvent event) {
                return false;
            }
        })).show(getSupportFragmentManager(), "");
    }

    /**
     * WIFI無効時のプロファイル作成失敗ダイアログ表示を行う<br>
     * ボタン押下時は、画面を閉じる
     */
    public void showWifiDisable() {
        // Unlike the other Wi-Fi dialogs, the third string is the try_again resource rather than
        // error_A_5; the positive button still finishes the activity.
        SystemDialog.newInstance(new SystemDialogData(null, getString(R.string.create_wifi_profile_failed_wifi_disable), getString(R.string.try_again)
                , new SystemDialogListener() {
            @Override
            public void clickPositiveButton() {
                finish();
            }

            @Override
            public void clickNegativeButton() {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }

            @Override
            public boolean setOnKeyDown(int keyCode, KeyEvent event) {
                return false;
            }
        })).show(getSupportFragmentManager(), "");
    }

}
