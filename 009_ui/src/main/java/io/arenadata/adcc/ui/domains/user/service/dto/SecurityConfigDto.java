/*
 * Holds security settings in final fields: a type, password length bounds, block time, attempt
 * limit, block option and session timeout.
 */
package io.arenadata.adcc.ui.domains.user.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class SecurityConfigDto {
    private final String type;
    private final int minPwdLen;
    private final int maxPwdLen;
    private final int userBlockTimeMin;
    private final int attemptsLimit;
    private final String blockOption;
    private final int userSessionTimeoutMin;
}
