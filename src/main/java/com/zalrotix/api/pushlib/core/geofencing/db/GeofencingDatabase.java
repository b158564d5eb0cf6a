/*
 * Keeps nearby pages and their Wi-Fi points in SQLite and keeps the two tables consistent.
 * Inserting a page writes its NearbyPage row first and then its NearbyPoint rows, each tagged with
 * the page's app id and page id. Every delete path removes the page row and then the points
 * matching that same pair. Subclasses supply the DAOs, and the schema is rebuilt from scratch
 * whenever the stored version differs in either direction.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

import android.database.sqlite.SQLiteDatabase;

import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.WifiPoint;
import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.model.PageInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class GeofencingDatabase extends BaseDatabase {

    public abstract NearbyPageDao nearbyPageDao();
    public abstract NearbyPointDao nearbyPointDao();

    public abstract DeletePageDao deletePageDao();

    public abstract BlackListWifiDao blackListWifiDao();

    /**
     * Returns true whenever both deletes return normally; an exception from either DAO propagates
     * instead.
     */
    public boolean deletePage(final PageInfo pageInfo) {
        PageRecord item = new PageRecord(pageInfo);
        nearbyPageDao().delete(item);
        // Points are removed by the page's app id together with the page id (item.id) taken from
        // pageInfo.
        nearbyPointDao().deleteByAppAndPage(pageInfo.getAppId(), item.id);

        return true;
    }


    public long countNearbyPages() {
        // The table name must match the one created in recreateTables and in the implementation's
        // onCreate.
        return getRowCount("NearbyPage");
    }

    public void deletePagesBefore(long expired) {
        // The `expired` least recently accessed records each go through the same two steps as
        // deletePage, one page at a time.
        for (final PageRecord item : nearbyPageDao().getLeastRecentlyAccessed(expired)) {
            nearbyPageDao().delete(item);
            nearbyPointDao().deleteByAppAndPage(item.appId, item.id);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Version numbers are ignored: any version change discards every stored page, point,
        // deleted-page and blacklist row.
        recreateTables(database);
    }

    @Override
    protected void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        recreateTables(database);
    }

    // Drops all tables and creates them again with the current schema
    private void recreateTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS `BlackListWifi`");
        database.execSQL("DROP TABLE IF EXISTS `DeletePage`");
        database.execSQL("DROP TABLE IF EXISTS `NearbyPage`");
        database.execSQL("DROP TABLE IF EXISTS `NearbyPoint`");
        database.execSQL("CREATE TABLE IF NOT EXISTS `BlackListWifi` (`appid` INTEGER, `key` TEXT, `date` INTEGER, PRIMARY KEY(`appid`, `key`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `DeletePage` (`pageid` TEXT, `appid` INTEGER, PRIMARY KEY(`pageid`, `appid`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `NearbyPage` (`appid` INTEGER, `id` TEXT, `url` TEXT, `checkSum` TEXT, `updateDate` INTEGER, `accessDate` INTEGER, PRIMARY KEY(`appid`, `id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `NearbyPoint` (`appid` INTEGER, `pointid` INTEGER, `name` TEXT, `jiscode` TEXT, `lat` REAL, `lon` REAL, `ssid` TEXT, `bssid` TEXT, `key` TEXT, `tag` TEXT, `track` INTEGER, `hidden` INTEGER, `pageId` TEXT, PRIMARY KEY(`appid`, `pointid`))");
    }

    public void insertPage(PageInfo pageInfo, List<GeoPoint> points) {
        PageRecord item = new PageRecord(pageInfo);
        // Both dates start at the same instant, so a new page counts as just accessed.
        item.updateDate = System.currentTimeMillis();
        item.accessDate = item.updateDate;

        nearbyPageDao().insert(item);

        List<NearbyPoint> pointList = new ArrayList<>();
        for (GeoPoint point : points) {
            // Only WifiPoint instances are stored. For example, three points of which one is not a
            // WifiPoint yield two NearbyPoint rows, and insertAll still runs when the list ends up
            // empty.
            if (!(point instanceof WifiPoint))
                continue;

            WifiPoint wifiPoint = (WifiPoint) point;
            NearbyPoint tmpPoint = new NearbyPoint(wifiPoint);
            // The app id and page id tie each point to its page, so deletePage and
            // deletePagesBefore can find it later.
            tmpPoint.appId =  pageInfo.getAppId();
            tmpPoint.pageId = pageInfo.getId();
            pointList.add(tmpPoint);
        }

        nearbyPointDao().insertAll(pointList);
    }

    public void insertPages(List<PageInfo> pages) {
        List<PageRecord> records = new ArrayList<>();

        // One timestamp is shared by every record of the batch.
        long timestamp = System.currentTimeMillis();
        for (PageInfo pageInfo : pages) {
            PageRecord item = new PageRecord(pageInfo);
            item.updateDate = timestamp;
            item.accessDate = timestamp;
            records.add(item);
        }

        // Only page rows are written here; no NearbyPoint rows are touched.
        nearbyPageDao().updateAll(records);
    }
}
