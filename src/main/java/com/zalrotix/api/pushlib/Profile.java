/*
 * Describes one profile question: its id, question text, whether several choices may be selected,
 * and its list of Choice objects. The constructor keeps the list it is given, and getChoices
 * returns that same list, so setAnswer calls on its elements change this profile in place.
 * Parceling writes the id, the text, the multiple-choice flag as a byte and then the choices
 * through Choice.CREATOR, and the Parcel constructor reads them back in the same order.
 */
package com.zalrotix.api.pushlib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * ユーザプロファイルの質問に関する情報を格納します。
 */
public class Profile implements Parcelable {

    private long id;
    private String question;
    private boolean multipleChoice;
    private List<Choice> choices;

    Profile(long id, String question, boolean multipleChoice, List<Choice> choices) {
        this.id = id;
        this.question = question;
        this.multipleChoice = multipleChoice;
        this.choices = choices;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isMultipleChoice() {
        return multipleChoice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.question);
        dest.writeByte(multipleChoice ? (byte) 1 : (byte) 0);
        dest.writeTypedList(choices);
    }

    protected Profile(Parcel in) {
        this.id = in.readLong();
        this.question = in.readString();
        this.multipleChoice = in.readByte() != 0;
        this.choices = in.createTypedArrayList(Choice.CREATOR);
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
