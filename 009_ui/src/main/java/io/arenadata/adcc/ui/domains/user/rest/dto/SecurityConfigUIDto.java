package io.arenadata.adcc.ui.domains.user.rest.dto;

import io.arenadata.adcc.ui.domains.user.validator.SecurityConfigValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

@SecurityConfigValidator
public class SecurityConfigUIDto {

    @Min(4)
    @Max(128)
    @Schema(description = "Minimum password length.", defaultValue = "12")
    private Integer minPwdLen = 12;

    @Min(4)
    @Max(128)
    @Schema(description = "Maximum password length.", defaultValue = "128")
    private Integer maxPwdLen = 128;

    @Min(1)
    @Max(24 * 60)
    @Schema(description = "The period of time for which the user is blocked " +
            "if the number of authorization attempts is exceeded.", defaultValue = "5")
    private Integer userBlockTimeMin = 5;

    @Min(1)
    @Max(5)
    @Schema(description = "The number of authorization attempts, " +
            "exceeding which the user is blocked for a certain period of time.", defaultValue = "5")
    private Integer attemptsLimit = 5;

    @NotNull
    @Schema(description = "Block  option", defaultValue = "SELECTED_TIME_PERIOD", allowableValues = {
            "SELECTED_TIME_PERIOD",
            "PERMANENTLY"
    })
    private String blockOption;

    @Min(1)
    @Max(24 * 60)
    @Schema(description = "The period of time (in minutes) after which the user session is terminated", defaultValue = "5")
    private int userSessionTimeoutMin;

    public Integer getMinPwdLen() {
        return minPwdLen;
    }

    public Integer getMaxPwdLen() {
        return maxPwdLen;
    }

    public Integer getUserBlockTimeMin() {
        return userBlockTimeMin;
    }

    public Integer getAttemptsLimit() {
        return attemptsLimit;
    }

    public String getBlockOption() {
        return blockOption;
    }

    public int getUserSessionTimeoutMin() {
        return userSessionTimeoutMin;
    }

    @lombok.Generated
    public SecurityConfigUIDto(final Integer minPwdLen, final Integer maxPwdLen, final Integer userBlockTimeMin, final Integer attemptsLimit, final String blockOption, final int userSessionTimeoutMin) {
        this.minPwdLen = minPwdLen;
        this.maxPwdLen = maxPwdLen;
        this.userBlockTimeMin = userBlockTimeMin;
        this.attemptsLimit = attemptsLimit;
        this.blockOption = blockOption;
        this.userSessionTimeoutMin = userSessionTimeoutMin;
    }

    @lombok.Generated
    public SecurityConfigUIDto() {
    }
}
