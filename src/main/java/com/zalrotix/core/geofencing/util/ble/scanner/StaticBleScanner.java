/*
 * Supplies ServiceBleScanner with the ScanCallbacks passed in by BleScannerFactory, returning that
 * same instance for every scan.
 */
package com.zalrotix.core.geofencing.util.ble.scanner;

/**
 * スキャンを使用するサービスの参照を含んだ{@link ServiceBleScanner}実装クラス。
 * スキャンのインスタンスはコンストラクタから取得される。
 */
public class StaticBleScanner extends ServiceBleScanner {
    private ScanCallbacks scanner;

    StaticBleScanner(ScanCallbacks scanner) {
        this.scanner = scanner;
    }

    @Override
    public ScanCallbacks getScanner() {
        return scanner;
    }
}
