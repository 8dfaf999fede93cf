/*
 * Maps ClusterSessionState to its constant name in the database and back by exact name. A stored
 * name that matches no constant makes Enum.valueOf throw IllegalArgumentException.
 */
package io.arenadata.adcc.querydb.type;

import io.arenadata.adcc.common.enums.dao.ClusterSessionState;

public class ClusterSessionStateEnumType extends AbstractValuedEnumType<ClusterSessionState> {
    @Override
    public String getValue(ClusterSessionState entityEnumValue) {
        return entityEnumValue.name();
    }

    @Override
    public ClusterSessionState parseValue(String enumValueDbString) {
        return enumValueDbString == null ? null : Enum.valueOf(ClusterSessionState.class, enumValueDbString);
    }

    @Override
    public Class<ClusterSessionState> returnedClass() {
        return ClusterSessionState.class;
    }
}
