package com.cyrovia.cyrovia.model;

/**
 * Request body of getAgentDataDashboardStats, which has no caller, so it declares no fields.
 */
public class AgentSummary {
}
