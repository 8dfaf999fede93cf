/*
 * Maps a status column to and from a Java String. Reads return the column text unchanged, while
 * writes upper-case the value and bind it with the database-specific Types.OTHER code, or bind a
 * null of that same code.
 */
package io.arenadata.adcc.ui.domains.user.dao.type;

import io.arenadata.adcc.querydb.type.AbstractDataType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

public class UserStatusType extends AbstractDataType<String> {

    @Override
    public Class<String> returnedClass() {
        return String.class;
    }

    @Override
    public String nullSafeGet(final ResultSet resultSet,
                              final int position,
                              final SharedSessionContractImplementor sharedSessionContractImplementor,
                              final Object owner) throws SQLException {
        // No case conversion happens on read, so the caller gets whatever the column holds, and a
        // SQL NULL comes back as null.
        return resultSet.getString(position);
    }

    @Override
    public void nullSafeSet(final PreparedStatement preparedStatement,
                            final String obj,
                            final int index,
                            final SharedSessionContractImplementor sharedSessionContractImplementor) throws SQLException {
        if (obj == null) {
            preparedStatement.setNull(index, Types.OTHER);
        } else {
            // A value such as "active" is bound as "ACTIVE"; reads do not reverse this, so values
            // written here come back upper-case.
            preparedStatement.setObject(index, obj.toUpperCase(), Types.OTHER);
        }
    }

    @Override
    public String getTypeName() {
        return "userStatus";
    }
}
