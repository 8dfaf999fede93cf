/*
 * Hibernate data type for a String[] column that is written as a SQL array whose element type is
 * named "authority". Only the returned class, the write path and the type name are set here.
 */
package io.arenadata.adcc.ui.common.dao.type;

import io.arenadata.adcc.querydb.type.AbstractDataType;

import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

public class AuthoritiesType extends AbstractDataType<String[]> {

    @Override
    public Class<String[]> returnedClass() {
        return String[].class;
    }

    @Override
    public void nullSafeSet(final PreparedStatement st,
                            final String[] value,
                            final int index,
                            final SharedSessionContractImplementor session) throws SQLException {
        // A null array is bound as SQL NULL typed as Types.OTHER, not as an empty array.
        if (value == null) {
            st.setNull(index, Types.OTHER);
        } else {
            // The array is built on the statement's own connection. It uses the element type name
            // "authority", the same string getTypeName() returns.
            Array array = st.getConnection().createArrayOf("authority", value);
            st.setObject(index, array);
        }
    }

    @Override
    public String getTypeName() {
        return "authority";
    }

}
