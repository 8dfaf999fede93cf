/*
 * Relation audit query criteria: database, schema and relation filters plus a sort column, on top
 * of the inherited window, direction and paging. The explicit accessors take precedence over
 * Lombok's, so @Data adds only equals, hashCode and toString.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Pattern;

import java.util.Collection;

import lombok.Data;

/**
 * Lombok's generated equals and hashCode use only the fields declared here, so criteria that
 * differ only in offset, limit or sort direction compare equal.
 */
@Data
public class RelationAuditCriteriaDto extends AuditCriteriaDto {

    /**
     * A null collection and an empty one are distinct values here; this class treats neither
     * specially.
     */
    private Collection<String> databases;
    private String schema;
    private String relation;

    @Parameter(
        description = "Sorting column",
        schema = @Schema(allowableValues = {"database", "schema", "relation", "lastAccess", "timeAccessed"})
    )
    @Pattern(regexp = "^database$|^schema$|^relation$|^lastAccess$|^timeAccessed$|\0", message = "allowable values = [database, schema, relation, lastAccess, timeAccessed]")
    private String sortColumn;

    public Collection<String> getDatabases() {
        return databases;
    }

    public String getSchema() {
        return schema;
    }

    public String getRelation() {
        return relation;
    }

    public String getSortColumn() {
        return sortColumn;
    }

    public void setDatabases(final Collection<String> databases) {
        this.databases = databases;
    }

    public void setSchema(final String schema) {
        this.schema = schema;
    }

    public void setRelation(final String relation) {
        this.relation = relation;
    }

    public void setSortColumn(final String sortColumn) {
        this.sortColumn = sortColumn;
    }
}
