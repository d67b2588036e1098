package com.cyrovia.cyrovia.model;

/**
 * Body of the refresh-token reply. It is not read: the new token comes in the Authorization header.
 */
public class RefreshToken {
}
