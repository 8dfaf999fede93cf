/*
 * Groups query statuses into active and finished lists for the UI.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import io.arenadata.adcc.common.enums.dao.QueryStatus;

import lombok.Data;

import java.util.List;

@Data
public class QueryStatusesDto {
    private final List<QueryStatus> active;
    private final List<QueryStatus> finished;
}
