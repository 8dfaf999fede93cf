/*
 * Maps the user table and holds the statements that change user rows. Native queries insert a
 * user, update role, password and status, and unblock. Each new password is hashed in the database
 * with crypt and a bf salt of cost 8, so the plain password only travels as a bind parameter. The
 * insert returns the full row as a UserEntity, and two JPQL updates adjust the failed-attempt
 * counter.
 */
package io.arenadata.adcc.ui.domains.user.dao.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.NamedNativeQueries;
import jakarta.persistence.NamedNativeQuery;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/**
 * User.update changes only roleid; User.updateWithPassword also rehashes the password and takes
 * pwd_change_date and need_pwd_change from parameters, whereas User.updatePassword always sets
 * need_pwd_change to false.
 */
@NamedNativeQueries({
        // RETURNING lists every column of AbstractUserEntity so resultClass can build a UserEntity
        // from the new row; columns not inserted come back with whatever the table fills in.
        @NamedNativeQuery(name = "User.create",
                query = "INSERT INTO {h-schema}user (roleid, username, password) VALUES (:roleId, :username, public.crypt(:password, public.gen_salt('bf', 8)))" +
                " RETURNING roleid, username, password, status, status_change_date, pwd_change_date, attempt_counter, need_pwd_change",
                resultClass = UserEntity.class),

        @NamedNativeQuery(name = "User.update",
                query = "UPDATE {h-schema}user SET roleid = :roleId WHERE username = :username"),

        @NamedNativeQuery(name = "User.updateWithPassword",
                query = "UPDATE {h-schema}user SET roleid = :roleId, password = public.crypt(:password, public.gen_salt('bf', 8)), " +
                "pwd_change_date = :pwd_change_date, need_pwd_change = :need_pwd_change WHERE username = :username"),

        @NamedNativeQuery(name = "User.updatePassword",
                query = "UPDATE {h-schema}user SET password = public.crypt(:password, public.gen_salt('bf', 8)), pwd_change_date = :pwd_change_date, need_pwd_change = false WHERE username = :username"),

        @NamedNativeQuery(name = "User.updateStatus",
                query = "UPDATE {h-schema}user SET status = CAST(:status AS {h-schema}user_status), status_change_date = :status_change_date WHERE username = :username"),

        @NamedNativeQuery(name = "User.unblockUser",
                query = "UPDATE {h-schema}user SET status = CAST(:status AS {h-schema}user_status), status_change_date = :status_change_date, attempt_Counter = 0 WHERE username = :username")
})
@NamedQueries({
        // The increment happens in the database, so concurrent calls each add one without a
        // read-modify-write in Java; for example, a counter at 2 becomes 3.
        @NamedQuery(name = "User.incrAttempts",
                query = "UPDATE UserEntity e SET e.attemptCounter = e.attemptCounter + 1 WHERE e.username = :username"),

        @NamedQuery(name = "User.resetAttempts",
                query = "UPDATE UserEntity e SET e.attemptCounter = 0 WHERE e.username = :username")
})
@Table(name = "user")
@Entity
public class UserEntity extends AbstractUserEntity {
}
