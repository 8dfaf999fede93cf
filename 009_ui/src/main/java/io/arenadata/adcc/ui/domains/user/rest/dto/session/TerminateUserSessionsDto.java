/*
 * Request body naming which authentication types' sessions to terminate. Lombok @Data generates
 * accessors, equals, hashCode and toString for its single set.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto.session;

import io.arenadata.adcc.common.enums.user.AuthenticationUserType;

import java.util.Set;

import lombok.Data;

@Data
public class TerminateUserSessionsDto {

    private Set<AuthenticationUserType> authenticationTypes;
}
