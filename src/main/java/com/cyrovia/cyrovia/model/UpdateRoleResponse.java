package com.cyrovia.cyrovia.model;

/**
 * Body of the update-role reply. It is not read: only the HTTP status is checked.
 */
public class UpdateRoleResponse {
}
