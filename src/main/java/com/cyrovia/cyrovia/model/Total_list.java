package com.cyrovia.cyrovia.model;

/**
 * Field type of WholePaymentMode.total_list. No code reads its contents, so it declares no fields.
 */
public class Total_list {
}
