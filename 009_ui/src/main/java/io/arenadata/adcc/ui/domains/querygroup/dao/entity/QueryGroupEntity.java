package io.arenadata.adcc.ui.domains.querygroup.dao.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A query group as the group lists show it, without plan; QueryGroupDetailsEntity maps the same
 * table with the plan.
 */
@Data
@Entity
@Table(name = "query_group")
@EqualsAndHashCode(callSuper = true)
public class QueryGroupEntity extends AbstractQueryGroupEntity {
}
