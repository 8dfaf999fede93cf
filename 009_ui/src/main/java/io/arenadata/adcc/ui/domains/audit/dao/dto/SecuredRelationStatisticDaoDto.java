/*
 * One row of RelationStatisticDao.getSecured: a user name with access figures, namely an int
 * timeAccessed, a long totalAccessed and the last access time.
 */
package io.arenadata.adcc.ui.domains.audit.dao.dto;

import lombok.Getter;

import java.sql.Timestamp;

@Getter
public class SecuredRelationStatisticDaoDto {
    private final String username;
    /**
     * Held as an int, so its range ends at Integer.MAX_VALUE, unlike the long totalAccessed.
     */
    private final int timeAccessed;
    private final long totalAccessed;
    private final Timestamp lastAccess;

    public SecuredRelationStatisticDaoDto(final String username,
                                          final int timeAccessed,
                                          final long totalAccessed,
                                          final Timestamp lastAccess) {
        this.username = username;
        this.timeAccessed = timeAccessed;
        this.totalAccessed = totalAccessed;
        this.lastAccess = lastAccess;
    }
}
