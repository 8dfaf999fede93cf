/*
 * Role list criteria whose sort column is fixed to roleName, whatever the request asks.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto;

import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;

public class RoleCriteriaDto extends TableCriteriaDto {
    @Override
    public String getSortColumn() {
        return "roleName";
    }
}
