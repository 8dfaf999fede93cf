/*
 * Carries a username and a collection of that user's ForbiddenUserDbNameEntity rows; Lombok
 * generates the getters and a constructor taking both in field order.
 */
package io.arenadata.adcc.ui.domains.user.transformer.dto;

import io.arenadata.adcc.ui.domains.user.dao.entity.ForbiddenUserDbNameEntity;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Input of ForbiddenUsrDbTransformer: a user and that user's stored rows.
 */
@Getter
@AllArgsConstructor
public class ForbiddenUserDbNameRequest {
    private final String username;
    /**
     * The constructor stores the given collection as passed.
     */
    private final Collection<ForbiddenUserDbNameEntity> entities;
}
