/*
 * Checks an LDAP group id in two steps. First the group must appear among the groups LdapService
 * returns for an empty criteria. Then AdminDao must report no existing role mapping for it. A
 * failure in the first step keeps the constraint's default message; a failure in the second
 * replaces it with a mapping-exists message.
 */
package io.arenadata.adcc.ui.domains.user.validator.impl;

import io.arenadata.adcc.ui.domains.user.dao.AdminDao;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapCriteriaDto;
import io.arenadata.adcc.ui.domains.user.service.LdapService;
import io.arenadata.adcc.ui.domains.user.service.dto.LdapGroupDto;
import io.arenadata.adcc.ui.domains.user.validator.LdapGroupValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collections;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.val;

@RequiredArgsConstructor
public class LdapGroupValidatorImpl implements ConstraintValidator<LdapGroupValidator, String> {

    private final LdapService ldapService;
    private final AdminDao adminDao;

    @Override
    public boolean isValid(final String groupId, final ConstraintValidatorContext constraintValidatorContext) {
        // UUID.fromString throws on a malformed string and on null, so such input ends in an
        // exception rather than a false result.
        val groupUUID = UUID.fromString(groupId);

        // The criteria is built with no fields set, and the group list is fetched anew on every
        // validation.
        if (ldapService.getGroups(LdapCriteriaDto.builder().build())
            .stream()
            .map(LdapGroupDto::getGroupId)
            .noneMatch(groupUUID::equals)) {
            return false;
        }

        // The id is wrapped in a one-element list because the DAO takes a collection of group ids.
        if (!adminDao.getLdapGroupsWithRole(Collections.singletonList(groupUUID)).isEmpty()) {
            constraintValidatorContext.disableDefaultConstraintViolation();
            constraintValidatorContext.buildConstraintViolationWithTemplate("Mapping for this LDAP group already exist")
                .addConstraintViolation();
            return false;
        }

        return true;
    }
}
