package com.cyrovia.cyrovia.ShopManager;

import com.cyrovia.cyrovia.NewUI.ActionView;

/**
 * The "action" tab of every dashboard. It shows the action cards of ActionView, which picks the
 * rows for the user's role (the shop rows for role 4, the agent rows for role 9).
 */
public class ActionFragment extends ActionView {
}
