/*
 * Mapped superclass with the columns of a user row: username as id, role id, stored password,
 * status, change timestamps, failed-attempt counter and a must-change-password flag. It holds
 * plain getters and setters only. UserEntity maps it to the user table, and its named queries
 * update these columns directly by username.
 */
package io.arenadata.adcc.ui.domains.user.dao.entity;

import io.arenadata.adcc.ui.domains.user.dao.type.UserStatusType;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import java.sql.Timestamp;

import org.hibernate.annotations.Type;

@MappedSuperclass
public abstract class AbstractUserEntity {
    /**
     * Primary key; every named update in UserEntity selects rows by this value.
     */
    @Id
    private String username;

    @Column(name = "roleid")
    private Integer roleId;

    /**
     * The insert and password queries in UserEntity write a crypt hash computed in the database,
     * so this field holds that stored hash.
     */
    private String password;

    /**
     * Converted by the custom Hibernate type UserStatusType; the native queries cast status to the
     * user_status database type.
     */
    @Type(UserStatusType.class)
    private String status;

    /**
     * Set from a parameter by the User.updateStatus and User.unblockUser queries.
     */
    @Column(name = "status_change_date")
    private Timestamp statusChangeDate;

    /**
     * Set from a parameter by User.updatePassword and User.updateWithPassword.
     */
    @Column(name = "pwd_change_date")
    private Timestamp pwdChangeDate;

    /**
     * A primitive int, so it is never null; User.incrAttempts adds one, and User.resetAttempts and
     * User.unblockUser set it to 0.
     */
    @Column(name = "attempt_counter")
    private int attemptCounter;

    /**
     * User.updatePassword clears this flag, while User.updateWithPassword takes it from a
     * parameter.
     */
    @Column(name = "need_pwd_change")
    private boolean needPwdChange;

    public String getUsername() {
        return username;
    }

    public Integer getRoleId() {
        return roleId;
    }

    public String getPassword() {
        return password;
    }

    public String getStatus() {
        return status;
    }

    public Timestamp getStatusChangeDate() {
        return statusChangeDate;
    }

    public Timestamp getPwdChangeDate() {
        return pwdChangeDate;
    }

    public int getAttemptCounter() {
        return attemptCounter;
    }

    public boolean isNeedPwdChange() {
        return needPwdChange;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusChangeDate(Timestamp statusChangeDate) {
        this.statusChangeDate = statusChangeDate;
    }

    public void setPwdChangeDate(Timestamp pwdChangeDate) {
        this.pwdChangeDate = pwdChangeDate;
    }

    public void setAttemptCounter(int attemptCounter) {
        this.attemptCounter = attemptCounter;
    }

    public void setNeedPwdChange(boolean needPwdChange) {
        this.needPwdChange = needPwdChange;
    }
}
