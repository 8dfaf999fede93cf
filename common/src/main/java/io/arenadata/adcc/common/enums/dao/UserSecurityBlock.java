/*
 * Two blocking modes; only SELECTED_TIME_PERIOD depends on a configured duration.
 */
package io.arenadata.adcc.common.enums.dao;

/**
 * How a user is blocked after too many failed logins: for the configured time or until an
 * administrator unblocks the user. Stored by name as the security config's block option.
 */
public enum UserSecurityBlock {
    SELECTED_TIME_PERIOD,
    PERMANENTLY
}
