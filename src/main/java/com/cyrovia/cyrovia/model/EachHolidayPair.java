package com.cyrovia.cyrovia.model;

/**
 * Element type of GetHolidaysDatesFromServer.data. No code reads its contents, so it declares no fields.
 */
public class EachHolidayPair {
}
