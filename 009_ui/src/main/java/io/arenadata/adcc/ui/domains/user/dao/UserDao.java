/*
 * Declares user account storage: lookup by name, filtered listing, listing by role names, a
 * name-and-password lookup, creation, role and password updates, status changes, failed-attempt
 * counting, unblocking and deletion. Unlike the other DAOs here, no method carries @Transactional.
 */
package io.arenadata.adcc.ui.domains.user.dao;

import io.arenadata.adcc.common.enums.dao.UserStatus;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuthUserEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.UserEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.UpdateRequestUserDto;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import org.springframework.security.core.userdetails.UserDetails;

public interface UserDao {

    Optional<UserEntity> get(String userName);

    Collection<UserEntity> getUsers(TableCriteriaDto criteria, PredicateProvider<UserEntity> predicateProvider);

    Collection<UserEntity> getUsersByRoleList(Set<String> roles);

    Optional<AuthUserEntity> getAuthEntity(String userName, String password);

    /**
     * Takes the password as plain text and the role as an int id.
     */
    UserEntity createUser(String username, String decodedPassword, int role);

    void updateUser(UserDetails user, String username, UpdateRequestUserDto updRequestUserDto);

    /**
     * Sets a new password for this username; false when no user was updated.
     */
    boolean updatePassword(String username, String password);

    /**
     * Status arrives as the UserStatus enum, while the entity holds it as a String.
     */
    boolean updateStatus(String userName, UserStatus status);

    /**
     * incrAttempts returns nothing, whereas resetAttempts and unblockUser report a boolean.
     */
    void incrAttempts(String login);

    boolean resetAttempts(String login);

    boolean unblockUser(String userName);

    void deleteUser(String userName);
}
