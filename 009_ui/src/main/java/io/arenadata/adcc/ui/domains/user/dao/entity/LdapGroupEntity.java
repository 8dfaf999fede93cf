/*
 * Writable mapping of ldap_group with two bulk JPQL updates for a given groupId, one setting
 * roleId and one setting groupName.
 */
package io.arenadata.adcc.ui.domains.user.dao.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

@NamedQueries({
        // Bulk updates bypass the persistence context, so entities already loaded keep old values
        // until refreshed.
        @NamedQuery(name = "LdapGroup.update",
                query = "UPDATE LdapGroupEntity e SET e.roleId = :roleId WHERE e.groupId = :groupId"),
        @NamedQuery(name = "LdapGroup.updateName",
                query = "UPDATE LdapGroupEntity e SET e.groupName = :groupName WHERE e.groupId = :groupId")
})
@Entity
@Table(name = "ldap_group")
public class LdapGroupEntity extends AbstractLdapGroupEntity {

}
