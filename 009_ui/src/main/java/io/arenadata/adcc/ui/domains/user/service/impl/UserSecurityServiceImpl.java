/*
 * Checks a user's status, failed-attempt counter and isValid result at login and on password
 * change, and applies the configured lockout policy. getRoles and updatePassword both load the
 * auth entity and the security config, then branch on status. ACTIVE proceeds, TEMPORARILY_BLOCKED
 * proceeds only if checkTemporarilyBlockExpired reactivates it, and anything else is refused. When
 * isValid is false, getInvalidPasswordException either counts the attempt or blocks the account,
 * and returns the exception for the caller to throw.
 */
package io.arenadata.adcc.ui.domains.user.service.impl;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.enums.dao.UserSecurityBlock;
import io.arenadata.adcc.common.enums.dao.UserStatus;
import io.arenadata.adcc.ui.common.exception.DisabledWithTimeException;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuthUserEntity;
import io.arenadata.adcc.ui.domains.user.dao.AdminDao;
import io.arenadata.adcc.ui.domains.user.dao.SecurityConfigDao;
import io.arenadata.adcc.ui.domains.user.dao.UserDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.AbstractUserEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.SecurityConfEntity;
import io.arenadata.adcc.ui.domains.user.service.UserSecurityService;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Service;

@Service
public class UserSecurityServiceImpl implements UserSecurityService {
	private final UserDao userDao;
	private final SecurityConfigDao securityConfigDao;
	private final AdminDao adminDao;

	@Override
	public Optional<Collection<String>> getRoles(final String username, final String password) {
		// No matching entity gives an empty Optional; status checks run only when an entity is
		// present.
		return userDao.getAuthEntity(username, password).map(entity -> {

			SecurityConfEntity securityConf = securityConfigDao.get();
			// UserStatus.valueOf throws IllegalArgumentException for a status string with no
			// matching constant.
			UserStatus status = UserStatus.valueOf(entity.getStatus());
			if (UserStatus.ACTIVE.equals(status)) {
				return getRolesWithActiveStatus(entity, securityConf);
			} else if (UserStatus.TEMPORARILY_BLOCKED.equals(status) && checkTemporarilyBlockExpired(entity, securityConf)) {
				return getRolesWithActiveStatus(entity, securityConf);
			} else {
				throw new DisabledException("Account has been blocked, please contact the administrator");
			}
		});
	}

	@Override
	public void updatePassword(final String username, final String oldPassword, final String newPassword) {
		// Checked before any lookup, so submitting the same password never counts as a failed
		// attempt.
		if (oldPassword.equals(newPassword)) {
			throw new IllegalArgumentException("The old and new passwords are the same. Enter a different password");
		}
		userDao.getAuthEntity(username, oldPassword).ifPresentOrElse(entity -> {
			SecurityConfEntity securityConf = securityConfigDao.get();
			UserStatus status = UserStatus.valueOf(entity.getStatus());
			if (UserStatus.ACTIVE.equals(status)) {
				if (entity.isValid()) {
					if (!userDao.updatePassword(entity.getUsername(), newPassword)) {
						throw new IllegalStateException("Can't change password");
					}
				} else {
					throw getInvalidPasswordException(entity, securityConf);
				}
			} else if (UserStatus.TEMPORARILY_BLOCKED.equals(status) && checkTemporarilyBlockExpired(entity, securityConf)) {
				if (entity.isValid()) {
					if (!userDao.updatePassword(entity.getUsername(), newPassword)) {
						throw new IllegalStateException("Can't change password");
					}
				} else {
					throw getInvalidPasswordException(entity, securityConf);
				}
			} else {
				throw new DisabledException("Account has been blocked, please contact the administrator");
			}
		}, () -> {
			// An unknown username and password pair throws here without changing any counter or
			// status.
			throw new BadCredentialsException("Bad credentials");
		});
	}

	private Collection<String> getRolesWithActiveStatus(final AuthUserEntity entity, final SecurityConfEntity securityConf) {
		if (entity.isValid()) {
			// The counter is reset only when it is non-zero, which avoids a needless write.
			if (entity.getAttemptCounter() > 0) {
				userDao.resetAttempts(entity.getUsername());
			}
			// The reset above has already happened, so a user who must change the password still
			// has the counter cleared while being refused.
			if (entity.isNeedPwdChange()) {
				throw new CredentialsExpiredException("Password change required");
			} else {
				return Arrays.asList(adminDao.getRole(entity.getRoleId()).getAuthorities());
			}
		} else {
			throw getInvalidPasswordException(entity, securityConf);
		}
	}

	/**
	 * Writes the new status or counter through the DAO and returns, rather than throws, the
	 * exception matching the result.
	 */
	private AuthenticationException getInvalidPasswordException(final AbstractUserEntity entity,
																final SecurityConfEntity securityConf) {
		// Example with a limit of 5: counter 4 gives 4+1>=5 and blocks; counter 2 increments to 3
		// and reports 5-1-2 = 2 attempts left.
		if (entity.getAttemptCounter() + 1 >= securityConf.getAttemptsLimit()) {
			if (UserSecurityBlock.SELECTED_TIME_PERIOD.name().equals(securityConf.getBlockOption())) {
				userDao.updateStatus(entity.getUsername(), UserStatus.TEMPORARILY_BLOCKED);
				return new DisabledWithTimeException("The number of login attempts exceeded. The account was temporarily blocked.",
						securityConf.getUserBlockTimeMin() * 60 * 1000L);
			} else {
				userDao.updateStatus(entity.getUsername(), UserStatus.BLOCKED);
				return new DisabledException("The number of login attempts exceeded, the account is blocked, please contact the administrator");
			}
		} else {
			userDao.incrAttempts(entity.getUsername());
			return new BadCredentialsException(String.format("Bad credentials, %d attempts left",
					securityConf.getAttemptsLimit() - 1 - entity.getAttemptCounter()));
		}
	}

	private boolean checkTemporarilyBlockExpired(final AuthUserEntity entity, final SecurityConfEntity securityConf) {
		// If the policy is now PERMANENTLY, a temporarily blocked user is moved to BLOCKED instead
		// of being released.
		if (UserSecurityBlock.PERMANENTLY.name().equals(securityConf.getBlockOption())) {
			userDao.updateStatus(entity.getUsername(), UserStatus.BLOCKED);
			throw new DisabledException("Account has been blocked, please contact the administrator");
		} else if (UserSecurityBlock.SELECTED_TIME_PERIOD.name().equals(securityConf.getBlockOption())) {
			// A null status change date gives 0, which counts as an expired block.
			long blockedTime = Optional.ofNullable(entity.getStatusChangeDate())
					.map(Timestamp::toLocalDateTime)
					.map(date -> getBlockedTime(entity.getStatusChangeDate().toLocalDateTime(), securityConf.getUserBlockTimeMin()))
					.orElse(0L);
			if (blockedTime > 0) {
				throw new DisabledWithTimeException("The account is temporarily blocked.",
						blockedTime);
			} else {
				// Status and counter are reset both in the DAO and on the entity, so the caller's
				// later checks see zero attempts and count new failures from zero.
				userDao.updateStatus(entity.getUsername(), UserStatus.ACTIVE);
				if (entity.getAttemptCounter() > 0) {
					userDao.resetAttempts(entity.getUsername());
					entity.setAttemptCounter(0);
				}
				return true;
			}
		} else {
			// Any other block option stops authentication with AuthenticationServiceException.
			throw new AuthenticationServiceException(String.format("Block option: %s is not supported",
					securityConf.getBlockOption()));
		}
	}

	/**
	 * Milliseconds left until the block ends, negative once it has passed. Example: blocked at
	 * 10:00 for 30 minutes and checked at 10:10 gives 1200000.
	 */
	private long getBlockedTime(final LocalDateTime statusChangeDate, final int userBlockTimeMin) {
		return LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK)
				.until(statusChangeDate.plusMinutes(userBlockTimeMin), ChronoUnit.MILLIS);
	}

	public UserSecurityServiceImpl(final UserDao userDao, final SecurityConfigDao securityConfigDao, final AdminDao adminDao) {
		this.userDao = userDao;
		this.securityConfigDao = securityConfigDao;
		this.adminDao = adminDao;
	}
}
