/*
 * Maps rows of security_conf keyed by a type string. Each row holds password length limits, block
 * time, attempt limit, block option and session timeout in minutes. The class has getters only.
 * Writes go through the native query SecutityConfig.update, which sets every setting column for
 * one type and casts blockOption to the security_block database type.
 */
package io.arenadata.adcc.ui.domains.user.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.NamedNativeQuery;
import jakarta.persistence.Table;

@Entity
@NamedNativeQuery(name = "SecutityConfig.update",
        query = "UPDATE {h-schema}security_conf SET " +
                "min_pwd_len = :minPwdLen, " +
                "max_pwd_len = :maxPwdLen, " +
                "user_block_time_min = :userBlockTimeMin, " +
                "attempts_limit = :attemptsLimit, " +
                "block_option = CAST(:blockOption AS {h-schema}security_block), " +
                "user_session_timeout_min = :userSessionTimeoutMin " +
                "WHERE type = :type")
@Table(name = "security_conf")
public class SecurityConfEntity {
    @Id
    private String type;

    @Column(name = "min_pwd_len")
    private int minPwdLen;

    @Column(name = "max_pwd_len")
    private int maxPwdLen;

    @Column(name = "user_block_time_min")
    private int userBlockTimeMin;

    @Column(name = "attempts_limit")
    private int attemptsLimit;

    /**
     * A plain String in Java but a security_block enum in the database, so a value outside that
     * enum fails at the cast in the update.
     */
    @Column(name = "block_option")
    private String blockOption;

    /**
     * Minutes, like userBlockTimeMin.
     */
    @Column(name = "user_session_timeout_min")
    private int userSessionTimeoutMin;

    public String getType() {
        return type;
    }

    public int getMinPwdLen() {
        return minPwdLen;
    }

    public int getMaxPwdLen() {
        return maxPwdLen;
    }

    public int getUserBlockTimeMin() {
        return userBlockTimeMin;
    }

    public int getAttemptsLimit() {
        return attemptsLimit;
    }

    public String getBlockOption() {
        return blockOption;
    }

    public int getUserSessionTimeoutMin() {
        return userSessionTimeoutMin;
    }
}
