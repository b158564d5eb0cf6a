/*
 * Carries a result's event type and event list across a Parcel. writeToParcel writes the type
 * name, the event class name and then the list. The Parcel constructor reads them back in that
 * order, resolving the class first so that its class loader can rebuild the events. toResult then
 * builds a GeofencingResult from the two fields.
 */
package com.zalrotix.api.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.event.EventInfo;

import java.util.List;

/**
 * A geofencing result on its way to the app (extra "com.zalrotix.api.EXTRA_GEOFENCING_RESULT"):
 * the event type and the events, which are read back with the class loader of their class.
 */
public class ResultPayload implements Parcelable {

    private final GeofencingResult.EventType eventType;
    private final List<? extends EventInfo> events;
    /**
     * eventClass is written so the reading side can find a class loader; that loader must be able
     * to load every element in events.
     */
    private final Class<? extends EventInfo> eventClass;

    public ResultPayload(GeofencingResult.EventType eventType, List<? extends EventInfo> events,
                         Class<? extends EventInfo> eventClass) {
        this.eventType = eventType;
        this.events = events;
        this.eventClass = eventClass;
    }

    @SuppressWarnings("unchecked")
    protected ResultPayload(Parcel in) {
        // valueOf throws IllegalArgumentException for an unknown name, so the writer and the
        // reader need the same enum constants.
        eventType = GeofencingResult.EventType.valueOf(in.readString());
        Class<? extends EventInfo> cls;
        try {
            cls = (Class<? extends EventInfo>) Class.forName(in.readString());
        } catch (ClassNotFoundException e) {
            // A class name the reader cannot resolve fails the whole read, with no fallback.
            throw new IllegalStateException(e);
        }
        eventClass = cls;
        // The unchecked cast is not checked per element, so the list holds whatever types the
        // parcel carried.
        events = in.readArrayList(cls.getClassLoader());
    }

    public GeofencingResult toResult() {
        return GeofencingResult.create(eventType, events);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must stay in the same order as the reads in the Parcel constructor.
        dest.writeString(eventType.name());
        dest.writeString(eventClass.getName());
        // writeList writes each element by its runtime type, which readArrayList can rebuild only
        // with a loader that sees that type.
        dest.writeList(events);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultPayload> CREATOR = new Creator<ResultPayload>() {
        @Override
        public ResultPayload createFromParcel(Parcel in) {
            return new ResultPayload(in);
        }

        @Override
        public ResultPayload[] newArray(int size) {
            return new ResultPayload[size];
        }
    };
}
