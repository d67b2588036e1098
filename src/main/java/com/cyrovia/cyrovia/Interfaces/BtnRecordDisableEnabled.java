package com.cyrovia.cyrovia.Interfaces;

import android.os.Parcelable;

/**
 * Lets a bill fragment switch the record button of the activity that shows it. Parcelable only so
 * it can travel in the fragment's arguments.
 */
public interface BtnRecordDisableEnabled extends Parcelable {

    void enable();

    void disable();
}
