/*
 * Composite key of a node metric row; Lombok @Data supplies the equals and hashCode that key
 * comparison needs.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import lombok.Data;

import java.io.Serializable;

@Data
class NodeMetricEntityId implements Serializable {
    private Long queryId;
    private Integer nodeId;
    private Integer content;
}
