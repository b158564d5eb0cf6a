/*
 * Holds a geofencing event: its type plus the list of EventInfo that triggered it. It travels
 * between components as a Parcelable, and the static helpers read it, or an error, back out of
 * Intent byte-array extras. extractResult checks for an exception extra first and throws it, and
 * only then decodes the result payload. writeToParcel and the Parcel constructor must keep the
 * same field order, type name first and then the list.
 */
package com.zalrotix.api;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrotix.api.internal.event.ExceptionPayload;
import com.zalrotix.api.internal.event.ResultPayload;
import com.zalrotix.api.internal.util.ParcelUtil;
import com.zalrotix.api.event.EventInfo;

import java.util.Collections;
import java.util.List;

/**
 * ジオフェンス成功時の結果情報
 */
public class GeofencingResult implements Parcelable {

    /**
     * イベントタイプ
     */
    public static enum EventType {
        /**
         * The parcel stores the constant's name, not this id. Renaming a constant therefore breaks
         * the reading of parcels that were written under the old name.
         */
        ENTER(0x01),
        EXIT(0x02),
        RANGE(0x03);

        private final int id;

        private EventType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Rebuilds instances through the private Parcel constructor and sizes arrays for Parcel array
     * reads.
     */
    public static final Creator<GeofencingResult> CREATOR = new Parcelable.Creator<GeofencingResult>() {

        @Override
        public GeofencingResult createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public GeofencingResult[] newArray(int size) {
            return createArray(size);
        }

        GeofencingResult readFromParcel(Parcel source) {
            return new GeofencingResult(source);
        }

        GeofencingResult[] createArray(int size) {
            return new GeofencingResult[size];
        }
    };

    /**
     * Checks whether the intent carries a serialized exception.
     */
    private static boolean hasException(Intent intent) {
        // A null intent counts as having no exception.
        return null != intent && intent.hasExtra("com.zalrotix.api.EXTRA_GEOFENCING_EXCEPTION");
    }

    /**
     * Turns the byte-array extra into a Parcel, reads an ExceptionPayload and converts it. Any
     * exception thrown along the way, including one caused by a null payload, is swallowed and
     * gives null, so a malformed extra looks the same as an absent one.
     */
    private static GeofencingException extractException(Intent intent) {
        if (!hasException(intent)) {
            return null;
        }
        GeofencingException exception = null;
        final byte[] bytePayload = intent.getByteArrayExtra("com.zalrotix.api.EXTRA_GEOFENCING_EXCEPTION");
        if (null != bytePayload) {
            try {
                final Parcel payloadParcel = Parcel.obtain();
                payloadParcel.unmarshall(bytePayload, 0, bytePayload.length);
                // important to reset the data position to run read
                payloadParcel.setDataPosition(0);
                final ExceptionPayload payload = payloadParcel.readParcelable(ExceptionPayload.class
                        .getClassLoader());

                payloadParcel.recycle();
                exception = payload.toException();
            } catch (Exception e) {
                // ignore error
            }
        }
        return exception;
    }

    /**
     * A null type is rejected here. A null list is accepted and becomes an empty list in the
     * constructor.
     */
    public static GeofencingResult create(EventType type, List<? extends EventInfo> eventInfoList) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null.");
        }

        return new GeofencingResult(type, eventInfoList);
    }

    /**
     * Goes through the cases in order: a decodable exception extra is thrown; with no result extra
     * the method returns null; a missing byte array or a payload that unmarshalls to null also
     * gives null. Otherwise it returns the payload's converted result.
     */
    public static GeofencingResult extractResult(Intent intent) throws GeofencingException {
        GeofencingException exception = extractException(intent);
        if (null != exception) {
            throw exception;
        }
        if (!hasResult(intent)) {
            return null;
        }
        GeofencingResult result = null;
        final byte[] bytePayload = intent.getByteArrayExtra("com.zalrotix.api.EXTRA_GEOFENCING_RESULT");
        if (null != bytePayload) {
            final ResultPayload payload = (ResultPayload) ParcelUtil.unmarshall(bytePayload,
                    ResultPayload.class.getClassLoader());
            if (null != payload) {
                result = payload.toResult();
            }
        }
        return result;
    }

    /**
     * is it possible to use next result or not
     */
    public static boolean hasResult(Intent intent) {
        return null != intent && intent.hasExtra("com.zalrotix.api.EXTRA_GEOFENCING_RESULT");
    }

    /**
     * イベントタイプ
     */
    private final EventType eventType;

    /**
     * イベントを発生させたジオフェンス情報のリスト
     */
    private final List<? extends EventInfo> eventInfoList;

    /**
     * Reads the type name and then the list, in the same order writeToParcel wrote them. An
     * unknown name makes valueOf throw IllegalArgumentException.
     */
    private GeofencingResult(Parcel source) {
        this.eventType = EventType.valueOf(source.readString());
        this.eventInfoList = source.readArrayList(EventInfo.class.getClassLoader());
    }

    private GeofencingResult(EventType type, List<? extends EventInfo> eventInfoList) {
        this.eventType = type;
        if (null == eventInfoList) {
            // Replaces null with an immutable empty list, so getEventInfoList and toString never
            // see null. The list can't be changed through this instance.
            this.eventInfoList = Collections.emptyList();
        } else {
            this.eventInfoList = eventInfoList;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * イベントを発生させたジオフェンス情報のリストを取得します。
     *
     * @return イベントを発生させたジオフェンス情報のリスト
     */
    public List<? extends EventInfo> getEventInfoList() {
        return eventInfoList;
    }

    /**
     * イベントタイプを取得します。
     *
     * @return イベントタイプ
     */
    public EventType getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        // Example: ENTER with two entries prints "[ENTER] " followed by the list's own toString.
        return "[" + eventType.name() + "] " + eventInfoList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the enum by name; see the note on the EventType constants.
        dest.writeString(eventType.name());
        dest.writeList(eventInfoList);
    }
}
