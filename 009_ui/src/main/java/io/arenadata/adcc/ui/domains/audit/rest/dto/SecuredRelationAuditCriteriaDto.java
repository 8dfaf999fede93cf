/*
 * Holds the query criteria for the secured-relation audit listing: optional database, schema,
 * relation and username filters and a sort column, added to what AuditCriteriaDto carries. Bean
 * validation limits sortColumn to a fixed set of spellings, and SortColumns.fromAlias then turns
 * an accepted spelling into the column name to sort by.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Pattern;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class SecuredRelationAuditCriteriaDto extends AuditCriteriaDto {

    private String database;

    private String schema;

    private String relation;

    private String username;

    /**
     * For example, timeAccessed passes the pattern, and fromAlias maps it to TIMES_ACCESSED, whose
     * field name is times_accessed.
     */
    @Parameter(description = "Sorting column", schema = @Schema(allowableValues = {"username", "timeAccessed", "lastAccess", "totalAccessed"}))
    @Pattern(regexp = "^username$|^times_accessed$|^timeAccessed$|^lastAccess$|^totalAccessed$|\0",
        message = "allowable values = [username, timeAccessed, lastAccess, totalAccessed]")
    private String sortColumn;

    public enum SortColumns {
        USERNAME("username", "username"),
        LAST_ACCESS_AT("last_access_at", "last_access_at", "lastAccess", "lastAccessAt"),
        TIMES_ACCESSED("times_accessed", "timeAccessed", "times_accessed"),
        TOTAL_ACCESSED("total_accessed", "totalAccessed", "total_accessed")
        ;

        private final String fieldName;
        private final String[] aliases;

        SortColumns(String fieldName, String... aliases) {
            this.fieldName = fieldName;
            this.aliases = aliases;
        }

        /**
         * Compares case-sensitively against each constant's aliases in declaration order and
         * returns the first match. The first constructor argument is the field name and is not an
         * alias unless it is repeated. Null returns null, and any other unmatched text throws
         * IllegalArgumentException.
         */
        public static SortColumns fromAlias(String alias) {
            if (alias == null) {
                return null;
            }

            for (var column : values()) {
                for (var columnAlias : column.aliases) {
                    if (columnAlias.equals(alias)) {
                        return column;
                    }
                }
            }

            throw new IllegalArgumentException(String.format("Unknown sort column: [%s]", alias));
        }

        public String getFieldName() {
            return fieldName;
        }
    }
}
