/*
 * Extends the shared group columns with plan data read from the query_group table. The plan comes
 * both as simplified node rows and as plan text, compressed or plain.
 */
package io.arenadata.adcc.ui.domains.querygroup.dao.entity;

import io.arenadata.adcc.ui.common.utils.Utils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Entity
@Table(name = "query_group")
@EqualsAndHashCode(callSuper = true)
public class QueryGroupDetailsEntity extends AbstractQueryGroupEntity {
    /**
     * The nodes are loaded lazily by JPA default. mappedBy names the groupId field of the node
     * entity.
     */
    @OneToMany(mappedBy = "groupId")
    private List<GroupPlanNodeEntity> simplifiedPlan;

    @Column(name = "plantext")
    private String planText;

    @Column(name = "plantext_\u0441")
    private byte[] compressedPlanText;

    // Prefers the compressed plan when it is present
    public String getPlanText() {
        // An empty array falls back to the plain plan text, which may itself be null.
        if (compressedPlanText != null && compressedPlanText.length != 0) {
            return Utils.getDecompressedText(compressedPlanText);
        } else {
            return planText;
        }
    }
}
