/*
 * Wraps an Android Cursor behind the Parcelable interface; writeToParcel writes nothing and the
 * Parcel constructor reads nothing, so an instance recreated through CREATOR holds a null cursor.
 */
package com.cyrovia.cyrovia.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class ExportContactClass implements Parcelable {

    private Cursor mCursor;
    /**
     * Android looks up this static field named CREATOR to rebuild instances, and each one comes
     * from the private Parcel constructor.
     */
    public static final Creator<ExportContactClass> CREATOR = new Creator<ExportContactClass>() {
        @Override
        public ExportContactClass createFromParcel(Parcel in) {
            return new ExportContactClass(in);
        }

        @Override
        public ExportContactClass[] newArray(int size) {
            return new ExportContactClass[size];
        }
    };

    public ExportContactClass() {
    }

    private ExportContactClass(Parcel in) {
    }

    public static Creator<ExportContactClass> getCREATOR() {
        return CREATOR;
    }

    public Cursor getmCursor() {
        return mCursor;
    }

    public void setmCursor(Cursor mCursor) {
        this.mCursor = mCursor;
    }

    public ExportContactClass(Cursor mCursor) {
        this.mCursor = mCursor;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
