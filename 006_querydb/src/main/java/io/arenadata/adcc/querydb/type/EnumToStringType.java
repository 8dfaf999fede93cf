/*
 * Reads a String column unchanged and upper-cases the value on write, binding it as type OTHER;
 * for example, "running" is stored as "RUNNING" and read back as "RUNNING".
 */
package io.arenadata.adcc.querydb.type;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.SqlTypes;

public class EnumToStringType extends AbstractDataType<String> {
    @Override
    public Class<String> returnedClass() {
        return String.class;
    }

    @Override
    public String nullSafeGet(ResultSet rs, int index, SharedSessionContractImplementor session, Object owner) throws SQLException {
        return rs.getString(index);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, String value, int index, SharedSessionContractImplementor session) throws SQLException {
        if (value == null) {
            st.setNull(index, SqlTypes.OTHER);
        } else {
            st.setObject(index, value.toUpperCase(), SqlTypes.OTHER);
        }
    }

    @Override
    public String getTypeName() {
        // Only the base class's array binding uses this name, and both reading and writing are
        // overridden here.
        return "enumToStringType";
    }
}
