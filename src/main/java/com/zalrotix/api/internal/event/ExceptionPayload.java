package com.zalrotix.api.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrotix.api.GeofencingException;

/**
 * A geofencing error on its way to the app (extra "com.zalrotix.api.EXTRA_GEOFENCING_EXCEPTION"):
 * the exception class of the feature, the error code and the message.
 */
public class ExceptionPayload implements Parcelable {

    private final String exceptionClass;
    private final int code;
    private final String message;

    public ExceptionPayload(Class<? extends GeofencingException> exceptionClass, int code, String message) {
        this.exceptionClass = exceptionClass.getName();
        this.code = code;
        this.message = message;
    }

    protected ExceptionPayload(Parcel in) {
        exceptionClass = in.readString();
        code = in.readInt();
        message = in.readString();
    }

    /**
     * @return an instance of the feature's exception class (its (String, int) constructor), or a
     * plain GeofencingException when that class can't be made
     */
    public GeofencingException toException() {
        try {
            return (GeofencingException) Class.forName(exceptionClass)
                    .getConstructor(String.class, int.class).newInstance(message, code);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return new GeofencingException(message, code);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(exceptionClass);
        dest.writeInt(code);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExceptionPayload> CREATOR = new Creator<ExceptionPayload>() {
        @Override
        public ExceptionPayload createFromParcel(Parcel in) {
            return new ExceptionPayload(in);
        }

        @Override
        public ExceptionPayload[] newArray(int size) {
            return new ExceptionPayload[size];
        }
    };
}
