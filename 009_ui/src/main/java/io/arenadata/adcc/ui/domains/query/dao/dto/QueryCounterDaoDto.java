/*
 * Immutable label and QueryStatus pair returned by QueryDao's counter methods; both fields are
 * final and exposed only through getters.
 */
package io.arenadata.adcc.ui.domains.query.dao.dto;

import io.arenadata.adcc.common.enums.dao.QueryStatus;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class QueryCounterDaoDto {

    private final String label;

    private final QueryStatus status;
}
