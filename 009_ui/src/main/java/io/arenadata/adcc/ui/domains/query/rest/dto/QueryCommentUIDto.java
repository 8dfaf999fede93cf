/*
 * Body carrying one query's comment text; the no-argument constructor and Lombok setters let JSON
 * binding fill an empty instance.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class QueryCommentUIDto {
    @Schema(description = "Comment of the query")
    private String comment;
}
