/*
 * Writes audit entries for user administration: creating, updating, deleting and changing the
 * status of users, and ending their sessions. Each method turns a request, entity or session into
 * AuditDiffDto rows of field, old value and new value. It hands them to the inherited create
 * method, keyed by username or, for sessions, by session id. Role ids are shown as role names,
 * looked up through AdminDao. Update and status change write an entry only when something differs;
 * create, delete and session termination write one each time they are called.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.common.enums.dao.UserStatus;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.service.AuditUserService;
import io.arenadata.adcc.ui.domains.user.dao.AdminDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.RoleEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.UserEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.CreateRequestUserDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.UpdateRequestUserDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.ActiveUserSessionUIDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation.USER_CREATE;
import static io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation.USER_DELETE;
import static io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation.USER_SESSION_TERMINATE;
import static io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation.USER_UPDATE;
import static io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields.LOGIN_TIME;
import static io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields.SESSION_ID;
import static io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields.USER_PASSWORD;
import static io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields.USER_ROLE;
import static io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields.USER_STATUS;
import static io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields.USER_TYPE;
import static io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields.USER_USERNAME;

public class AuditUserServiceImpl extends AuditService implements AuditUserService {

    private static final Logger log = LoggerFactory.getLogger(AuditUserServiceImpl.class);

    /**
     * Used only to turn role ids into role names for the audit rows.
     */
    private final AdminDao adminDao;

    public AuditUserServiceImpl(final AuditOperationDao auditOperationDao,
                                final AuditObjectOperationProvider objectOperationProvider,
                                final AdminDao adminDao) {
        super(auditOperationDao, objectOperationProvider);
        this.adminDao = adminDao;
    }

    @Override
    public void create(final AuditInfoDto auditInfoDto, final CreateRequestUserDto dto) {
        // Old values are null because the user did not exist before; the role is stored by name,
        // not by id.
        create(auditInfoDto,
                dto.getUsername(),
                USER_CREATE,
                List.of(
                        new AuditDiffDto(USER_USERNAME, null, dto.getUsername()),
                        new AuditDiffDto(USER_ROLE, null, getRoleName(dto.getRoleId()))));
    }

    @Override
    public void update(final AuditInfoDto auditInfoDto, final UserEntity entity, final UpdateRequestUserDto dto) {
        Collection<AuditDiffDto> diffs = new ArrayList<>();
        // The password text never goes into the audit. A non-blank password adds a USER_PASSWORD
        // row with empty old and new values, which marks a change without showing either password.
        // A null, empty or whitespace-only password adds no row.
        if (!StringUtils.isBlank(dto.getPassword())) {
            diffs.add(new AuditDiffDto(USER_PASSWORD, "", ""));
        }
        // A request without a role keeps the role (UserDao.updateUser).
        if (dto.getRoleId() != null && !entity.getRoleId().equals(dto.getRoleId())) {
            // Both ids are shown as names. For example, a change from role 2 to role 5 records the
            // names of those two roles, or "Unknown" for either one the DAO does not return.
            diffs.add(new AuditDiffDto(USER_ROLE, getRoleName(entity.getRoleId()), getRoleName(dto.getRoleId())));
        }
        // If the password is blank and the role is absent or unchanged, no entry is written at
        // all.
        if (!diffs.isEmpty()) {
            create(auditInfoDto, entity.getUsername(), USER_UPDATE, diffs);
        }
    }

    @Override
    public void delete(final AuditInfoDto auditInfoDto, final UserEntity entity) {
        // Deletion records each field going from its stored value to null. The password's old
        // value is "" so that its stored content is not exposed.
        create(auditInfoDto,
                entity.getUsername(),
                USER_DELETE,
                List.of(
                        new AuditDiffDto(USER_USERNAME, entity.getUsername(), null),
                        new AuditDiffDto(USER_ROLE, getRoleName(entity.getRoleId()), null),
                        new AuditDiffDto(USER_PASSWORD, "", null),
                        new AuditDiffDto(USER_STATUS, entity.getStatus(), null)));
    }

    @Override
    public void updateStatus(final AuditInfoDto auditInfoDto, final UserEntity entity, final UserStatus status) {
        // The stored status is a string and is compared with the enum constant's name. Setting the
        // same status again writes nothing.
        if (!entity.getStatus().equals(status.name())) {
            // Enum.valueOf throws IllegalArgumentException if the stored string is not the name of
            // a UserStatus constant. The audit row then records each status by getValue(), not by
            // its name.
            UserStatus entityStatus = Enum.valueOf(UserStatus.class, entity.getStatus());
            create(auditInfoDto,
                    entity.getUsername(),
                    USER_UPDATE,
                    List.of(new AuditDiffDto(USER_STATUS, entityStatus.getValue(), status.getValue())));
        }
    }

    @Override
    public void terminateSessions(AuditInfoDto auditInfoDto, Collection<ActiveUserSessionUIDto> activeSessions) {
        // One entry is written per session, so an empty collection writes nothing.
        activeSessions.forEach(sessionUIDto -> {
            // Each session can hold several roles, so the old value of USER_ROLE is a list of
            // names rather than a single string.
            List<String> roleNames = sessionUIDto.getRoleIds().stream()
                    .map(this::getRoleName)
                    .collect(Collectors.toUnmodifiableList());

            // Every field gets "-" as its new value to show the session no longer exists; the
            // entry is keyed by session id, not by username.
            create(auditInfoDto, sessionUIDto.getSessionId(), USER_SESSION_TERMINATE,
                    List.of(
                            new AuditDiffDto(SESSION_ID, sessionUIDto.getSessionId(), "-"),
                            new AuditDiffDto(USER_USERNAME, sessionUIDto.getUsername(), "-"),
                            new AuditDiffDto(USER_ROLE, roleNames, "-"),
                            new AuditDiffDto(USER_TYPE, sessionUIDto.getUserType(), "-"),
                            new AuditDiffDto(LOGIN_TIME, sessionUIDto.getLoginTime(), "-")
                    )
            );
        });
    }

    /**
     * A role id with no matching role, where the DAO returns null, yields "Unknown" instead of
     * failing the audit write.
     */
    private String getRoleName(int roleId) {
        return Optional.ofNullable(adminDao.getRole(roleId))
                .map(RoleEntity::getRoleName)
                .orElse("Unknown");
    }
}
