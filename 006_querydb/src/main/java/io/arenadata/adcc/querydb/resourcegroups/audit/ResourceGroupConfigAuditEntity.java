/*
 * Maps one row of adcc.resgroup_config_audit as a JPA entity with Lombok getters and setters; the
 * database generates the row's key on insert.
 */
package io.arenadata.adcc.querydb.resourcegroups.audit;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * One change of a resource group limit: who changed which limit of which group, from what to what.
 */
@Getter
@Setter
@Entity
@Table(schema = "adcc", name = "resgroup_config_audit")
public class ResourceGroupConfigAuditEntity {
    /**
     * IDENTITY lets the database assign the id, so it stays null until the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "cluster_id")
    private int clusterId;
    @Column(name = "group_id")
    private int groupId;
    @Column(name = "datetime")
    private Timestamp dateTime;
    @Column(name = "group_name")
    private String groupName;
    @Column(name = "limit_type")
    private String limitType;
    /**
     * Old and new values are kept as text, so every limit type fits the same two columns.
     */
    @Column(name = "value_from")
    private String valueFrom;
    @Column(name = "value_to")
    private String valueTo;
    @Column(name = "username")
    private String username;
}
