/*
 * Reads the security configuration entity and writes UI-supplied settings back, returning a
 * boolean.
 */
package io.arenadata.adcc.ui.domains.user.dao;

import io.arenadata.adcc.ui.domains.user.dao.entity.SecurityConfEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.SecurityConfigUIDto;

public interface SecurityConfigDao {
    SecurityConfEntity get();
    boolean set(SecurityConfigUIDto securityConfigUIDto);
}
