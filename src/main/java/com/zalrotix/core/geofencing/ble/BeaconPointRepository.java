/*
 * Loads beacon points from the point database in two ways: by point state, reusing one
 * caller-supplied query whose state is switched before each lookup, and by BLE genre request,
 * pairing each point found with the request that found it. The second path hands a private reader
 * to the database as its query spec. setRequest must be called before each lookup, because the
 * reader resolves table name, selection, ordering, limit and row reading from the request it holds
 * at that moment. Results from every lookup are concatenated in input order.
 */
package com.zalrotix.core.geofencing.ble;

import android.database.Cursor;

import com.zalrotix.api.BeaconPoint;
import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.internal.annotation.TableName;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;
import com.zalrotix.api.internal.data.PointState;
import com.zalrotix.api.internal.query.BeaconPointQuery;
import com.zalrotix.api.internal.query.IBeaconPointQuery;
import com.zalrotix.api.internal.sighting.BeaconPair;
import com.zalrotix.api.internal.spec.BasePointQuery;
import com.zalrotix.api.internal.spec.PointQuerySpec;
import com.zalrotix.api.storage.sqlite.BeaconTable;
import com.zalrotix.api.storage.sqlite.GeoPointDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BeaconPointRepository {
    private GeoPointDatabase dataSource;
    private BeaconPointCursorReader cursorReader;

    public BeaconPointRepository(GeoPointDatabase dataSource) {
        this.dataSource = dataSource;
        this.cursorReader = new BeaconPointCursorReader();
    }

    /**
     * The option object is changed in place, so after return it holds the last state from
     * targetStates. With states [A, B] the list holds the rows for A followed by the rows for B.
     * An empty state list yields an empty list without touching the database, and a null lookup
     * result is skipped.
     */
    public List<BeaconPoint> queryPoints(BeaconPointQuery option, List<PointState> targetStates) {
        List<BeaconPoint> points = new ArrayList();
        Iterator<PointState> list = targetStates.iterator();

        while(list.hasNext()) {
            PointState state = list.next();
            option.setState(state);
            List states = this.dataSource.queryAllPoints(option);
            if(states != null) {
                points.addAll(states);
            }
        }

        return points;
    }

    /**
     * One shared reader serves every request, so the lookup for each genre sees only that genre's
     * settings. For two requests returning 2 and 3 points, the result has 5 pairs, and the first 2
     * are tied to the first request.
     */
    public List<BeaconPair> queryPointsForRequests(List<BleGenreSettings> requests) {
        List<BeaconPair> entries = new ArrayList();
        Iterator<BleGenreSettings> list = requests.iterator();

        while(list.hasNext()) {
            BleGenreSettings genre = list.next();
            this.cursorReader.setRequest(genre);
            List points = this.dataSource.queryAllPoints(this.cursorReader);
            if(points != null) {
                Iterator request = points.iterator();

                while(request.hasNext()) {
                    BeaconPoint point = (BeaconPoint)request.next();
                    BeaconPair entry = new BeaconPair(point, genre);
                    entries.add(entry);
                }
            }
        }

        return entries;
    }

    /**
     * Delegates each query call to a reader matching the type of the current request.
     */
    private class BeaconPointCursorReader implements PointQuerySpec {
        /**
         * Current request, set by setRequest and read by every spec method below.
         */
        private BleGenreSettings request;
        /**
         * Caches one delegate query per query class, so repeated requests of the same type reuse
         * it instead of allocating a new one.
         */
        private Map<Class<? extends BasePointQuery>, PointQuerySpec<? extends BeaconPoint>> readerByType;

        /**
         * Only the IBeacon type has a delegate; any other type returns null here. The cached
         * IBeaconPointQuery gets its region replaced from the request settings on every call, so
         * reusing it never carries over the previous request's region.
         */
        private PointQuerySpec<? extends BeaconPoint> currentReader() {
            Class classType;
            switch(this.request.getType()) {
                case IBeacon:
                    classType = IBeaconPointQuery.class;
                    break;
                default:
                    return null;
            }

            PointQuerySpec reader = (PointQuerySpec)this.readerByType.get(classType);
            switch(this.request.getType()) {
                case IBeacon:
                    if(reader == null) {
                        reader = new IBeaconPointQuery();
                        this.readerByType.put(classType, reader);
                    }

                    ((IBeaconPointQuery)reader).setBeaconRegion((BeaconRegionEvent)this.request.getSettings());
            }

            return reader;
        }

        public BeaconPoint readBeaconPoint(Cursor cursor) {
            return (BeaconPoint)this.currentReader().readPoint(cursor);
        }

        public BeaconPointCursorReader() {
            this.readerByType = new HashMap();
        }

        @Override
        public String getTableName() {
            switch(this.request.getType()) {
                case IBeacon:
                    // The table name is read from the TableName annotation on BeaconTable rather
                    // than from a constant.
                    return BeaconTable.class.getAnnotation(TableName.class).value();
                default:
                    return null;
            }
        }

        public void setRequest(BleGenreSettings request) {
            this.request = request;
        }

        @Override
        public GeoPoint readPoint(Cursor cursor) {
            return this.readBeaconPoint(cursor);
        }

        @Override
        public String getSelection() {
            return this.currentReader().getSelection();
        }

        @Override
        public String[] getSelectionArgs() {
            return this.currentReader().getSelectionArgs();
        }

        @Override
        public String getOrderBy() {
            return this.currentReader().getOrderBy();
        }

        @Override
        public int getLimit() {
            return this.currentReader().getLimit();
        }
    }
}
