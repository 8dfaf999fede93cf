/*
 * Composite key for plan nodes; @Data supplies the equals and hashCode that JPA relies on.
 */
package io.arenadata.adcc.ui.domains.querygroup.dao.entity;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
class GroupPlanNodeId implements Serializable {
    private static final long serialVersionUID = 4678582882097844054L;

    private int groupId;
    private int nodeId;
}
