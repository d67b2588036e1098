package com.cyrovia.cyrovia.model;

/**
 * Element type of PaymentModes.data and EachTotal.data. No code reads its contents, so it declares no fields.
 */
public class EachMode {
}
