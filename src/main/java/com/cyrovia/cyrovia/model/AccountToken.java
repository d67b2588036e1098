/*
 * Pairs an auth token string with the Android Account it belongs to. The no-argument constructor
 * leaves both null.
 */
package com.cyrovia.cyrovia.model;

import android.accounts.Account;

public class AccountToken {
  private String authToken;
  private Account ConnectedAccount;

  public AccountToken(String authToken, Account connectedAccount) {
    this.authToken = authToken;
    ConnectedAccount = connectedAccount;
  }

  public AccountToken() {
  }

  public String getAuthToken() {
    return authToken;
  }

  public Account getConnectedAccount() {
    return ConnectedAccount;
  }
}
