package com.cyrovia.cyrovia.model;

/**
 * Field type of TopDatesTransaction and TotalTopAndTransactions. No code reads its contents, so it declares no fields.
 */
public class TotalTransactions {
}
