/*
 * Holds the SQLite database behind the geofencing features, with one data-access object per table.
 * Each DAO is built with this session while it is constructed, before DbSessionFactory calls init,
 * so every table goes through this same session. Callers reach a table only through its getter.
 * The constructor is package-private, so code outside this package gets sessions from the factory,
 * which picks the file name.
 */
package com.zalrotix.api.internal.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrotix.api.internal.db.BaseDatabase;

/**
 * The SDK's shared app database: the point states, scan records and queues of the geofencing
 * features. Opened by {@link DbSessionFactory}; the caller closes it.
 */
public class DbSession extends BaseDatabase {

    /**
     * PointState, GeofenceState and ScanRecord keep one row per point id, while KnownWifi and
     * ScannedBeacon declare no primary key and so accept repeated rows.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS ScanRecord (point_id INTEGER PRIMARY KEY, key TEXT, entered INTEGER, entered_at INTEGER, enter_rssi INTEGER, hit_count INTEGER)",
            "CREATE TABLE IF NOT EXISTS WifiRecord (appid INTEGER, ssid TEXT, bssid TEXT, PRIMARY KEY(appid, ssid, bssid))",
            "CREATE TABLE IF NOT EXISTS Ssid (ssid TEXT PRIMARY KEY)",
            "CREATE TABLE IF NOT EXISTS KnownWifi (bssid TEXT, ssid TEXT, date INTEGER)",
            "CREATE TABLE IF NOT EXISTS ScannedBeacon (beacon_key TEXT, detected_at INTEGER)",
            "CREATE TABLE IF NOT EXISTS TrackLog (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT)",
            "CREATE TABLE IF NOT EXISTS MeshHistory (mesh_id INTEGER PRIMARY KEY)",
            "CREATE TABLE IF NOT EXISTS PointState (point_id INTEGER PRIMARY KEY, point_type INTEGER, inside INTEGER, enter_time INTEGER, rssi INTEGER, detect_count INTEGER)",
            "CREATE TABLE IF NOT EXISTS GeofenceState (point_id INTEGER PRIMARY KEY, inside INTEGER, entered_at INTEGER)"
    };

    /**
     * The name given to the open helper; sessions made with different names use separate database
     * files.
     */
    private final String databaseName;
    /**
     * The getters return these same instances for the whole life of the session.
     */
    private final ScanRecordDao scanRecordDao = new ScanRecordDao(this);
    private final WifiRecordDao wifiRecordDao = new WifiRecordDao(this);
    private final SsidDao ssidDao = new SsidDao(this);
    private final KnownWifiDao knownWifiDao = new KnownWifiDao(this);
    private final ScannedBeaconDao scannedBeacons = new ScannedBeaconDao(this);
    private final TrackLogDao logTable = new TrackLogDao(this);
    private final MeshHistoryDao meshHistoryDao = new MeshHistoryDao(this);
    private final PointStateDao pointStates = new PointStateDao(this);
    private final GeofenceStateDao stateDao = new GeofenceStateDao(this);

    DbSession(String databaseName) {
        this.databaseName = databaseName;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Version 1: onCreate runs every table statement on a new file, and upgrades are handed to
        // the onUpgrade this class inherits.
        return new SQLiteOpenHelper(context, databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL(table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DbSession.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    /** Wi-Fi point hit states */
    public ScanRecordDao scanRecordDao() {
        return scanRecordDao;
    }

    /** scanned Wi-Fis waiting for their point pages */
    public WifiRecordDao wifiRecordDao() {
        return wifiRecordDao;
    }

    /** the server's SSID filter list */
    public SsidDao ssidDao() {
        return ssidDao;
    }

    /** Wi-Fis the continuous detection saw */
    public KnownWifiDao knownWifiDao() {
        return knownWifiDao;
    }

    /** beacons the continuous detection saw */
    public ScannedBeaconDao scannedBeacons() {
        return scannedBeacons;
    }

    /** continuous-detection logs waiting for upload */
    public TrackLogDao getLogTable() {
        return logTable;
    }

    /** meshes whose points await their push */
    public MeshHistoryDao meshHistoryDao() {
        return meshHistoryDao;
    }

    /** beacon point states */
    public PointStateDao getPointStates() {
        return pointStates;
    }

    /** GPS point states */
    public GeofenceStateDao getStateDao() {
        return stateDao;
    }
}
