/*
 * Extends the query UI DTO with a ccnt value; the rest of its state comes from an existing
 * QueryUIDto that is passed to the parent constructor.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import io.arenadata.adcc.ui.domains.query.rest.dto.QueryUIDto;

public class TransactionCommandOverviewUIDto extends QueryUIDto {
    private final Integer ccnt;

    public TransactionCommandOverviewUIDto(final QueryUIDto dto, final Integer ccnt) {
        super(dto);
        this.ccnt = ccnt;
    }

    public Integer getCcnt() {
        return ccnt;
    }
}
