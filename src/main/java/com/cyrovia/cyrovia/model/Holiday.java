package com.cyrovia.cyrovia.model;

/**
 * Reply of FetchTodayHoliday, which has no caller, so it declares no fields.
 */
public class Holiday {
}
