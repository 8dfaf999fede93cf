package io.arenadata.adcc.ui.common.service.dto;

import io.arenadata.adcc.ui.domains.user.service.dto.SecurityConfigDto;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Class serves as thread-safe holder for current {@link io.arenadata.adcc.ui.domains.user.service.dto.SecurityConfigDto}
 */
public class SecurityConfigHolder extends AtomicReference<SecurityConfigDto> {

    /**
     * Replacing the whole config goes through the inherited atomic get, set and compareAndSet.
     */
    public SecurityConfigHolder(SecurityConfigDto initialValue) {
        super(initialValue);
    }
}
