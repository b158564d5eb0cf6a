/*
 * Holds one answer option for a profile question: its display text and whether it is selected. The
 * selection is the only field that can change after construction, through setAnswer. Both fields
 * are written to a Parcel as a string and then a byte, and are read back in that order.
 */
package com.zalrotix.api.pushlib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * プロファイル質問に対する選択肢に関する情報を格納します。
 */
public class Choice implements Parcelable {

    private String text;
    private boolean answer;

    Choice(String text, boolean answer) {
        this.text = text;
        this.answer = answer;
    }

    public String getText() {
        return text;
    }

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        // The boolean travels as a byte, 1 for true and 0 for false; reading treats any nonzero
        // byte as true.
        dest.writeByte(answer ? (byte) 1 : (byte) 0);
    }

    protected Choice(Parcel in) {
        this.text = in.readString();
        this.answer = in.readByte() != 0;
    }

    public static final Creator<Choice> CREATOR = new Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel source) {
            return new Choice(source);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };
}
