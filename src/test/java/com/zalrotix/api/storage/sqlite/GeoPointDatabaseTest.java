/*
 * Writes one iBeacon page with two points through GenreDatabase, then reads them back three ways:
 * by beacon region with queryAllPoints, by point state with queryOne, and by position with
 * getPointsInRange. findPageForPoint and countPages tie points to their page, and deletePage
 * removes the page and its points together.
 */
package com.zalrotix.api.storage.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.IBeaconPoint;
import com.zalrotix.api.group.PointType;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;
import com.zalrotix.api.internal.data.PointState;
import com.zalrotix.api.internal.genre.GenreDatabase;
import com.zalrotix.api.internal.mapper.BeaconPointMapper;
import com.zalrotix.api.internal.model.PageInfo;
import com.zalrotix.api.internal.query.IBeaconPointQuery;
import com.zalrotix.api.internal.spec.PointQuerySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Points stored page by page in GeoPointDatabase (through the genre database, its subclass) and
 * read back by beacon region, point state and position; a deleted page takes its points along.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoPointDatabaseTest {

    /**
     * Every point shares one UUID and major 7, so only the minor tells points apart in a region
     * query. A point with no tags also gets a null location code, while a tagged one gets "TKY-"
     * plus its id.
     */
    private static IBeaconPoint beacon(long id, String name, double lat, double lng, int minor, String... tags) {
        return new IBeaconPoint.Builder().setId(id).setName(name).setLatitude(lat).setLongitude(lng)
                .setTags(tags.length == 0 ? null : tags).setLocationCode(tags.length == 0 ? null : "TKY-" + id)
                .setUuid("5a4bcfce-174e-4bac-a814-092e77f6b7e5").setMajor(7).setMinor(minor).build();
    }

    @Test
    public void storesAndQueriesPoints() {
        GenreDatabase db = new GenreDatabase(RuntimeEnvironment.getApplication(), "points-test.db");
        PageInfo page = new PageInfo("genre-1", 2, "md5-1", PointType.IBEACON);
        List<IBeaconPoint> points = Arrays.asList(
                beacon(11, "Gate", 35.71, 139.77, 1, "museum", "ueno"),
                beacon(12, "Hall", 35.2, 139.1, 2));
        assertTrue(db.insertPageWithPoints(page, new BeaconTable(), points));

        IBeaconPointQuery byRegion = new IBeaconPointQuery();
        // The UUID is upper case while the stored points use lower case; the test expects the
        // match to ignore case, and minor 1 picks Gate only.
        byRegion.setBeaconRegion(new BeaconRegionEvent("5A4BCFCE-174E-4BAC-A814-092E77F6B7E5", 7, 1));
        List<IBeaconPoint> found = db.queryAllPoints(byRegion);
        assertEquals(1, found.size());
        IBeaconPoint gate = found.get(0);
        assertEquals(11, gate.getId());
        assertEquals("Gate", gate.getName());
        assertEquals(35.71, gate.getLatitude(), 0);
        assertArrayEquals(new String[] { "museum", "ueno" }, gate.getTags());
        assertEquals("TKY-11", gate.getLocationCode());
        assertEquals(1, gate.getMinor());

        PointState state = new PointState();
        state.pointId = 12;
        BeaconPointMapper byState = new BeaconPointMapper();
        byState.setState(state);
        GeoPoint hall = db.queryOne(byState);
        assertEquals("Hall", hall.getName());
        // Hall was built with no tags, and they read back as null rather than an empty array.
        assertNull(hall.getTags());
        assertEquals("genre-1", db.findPageForPoint(hall).getId());

        // Expects both points, although byRegion matched only Gate in queryAllPoints above.
        List<GeoPoint> inRange = db.getPointsInRange(35.9, 139.5, Collections.<PointQuerySpec<?>>singletonList(byRegion));
        assertEquals(2, inRange.size());
        assertEquals(1, db.countPages());

        // Deleting the page also removes its points, so the state query for 12 then finds nothing.
        assertTrue(db.deletePage(page));
        assertNull(db.queryOne(byState));
        assertEquals(0, db.countPages());
        db.close();
    }
}
