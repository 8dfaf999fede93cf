/*
 * Base Hibernate user type that maps a Java value to an SQL array column; subclasses supply the
 * returned class and the element type name used to create the array. Reading returns the driver's
 * array object cast to T. Writing turns an Object array, or a collection of strings or enums, into
 * a JDBC Array built through the statement's own connection. Copying, caching and replace all pass
 * the same reference through unchanged.
 */
package io.arenadata.adcc.querydb.type;

import java.io.Serializable;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.SqlTypes;
import org.hibernate.usertype.UserType;

public abstract class AbstractDataType<T> implements UserType<T> {
    @Override
    public T nullSafeGet(ResultSet rs, int position, SharedSessionContractImplementor session, Object owner)
            throws SQLException {
        Array result = rs.getArray(position);
        if (result == null) {
            return null;
        }
        // The cast is unchecked, so T has to be the array type the driver returns for this column.
        return (T) (result.getArray());
    }

    public void nullSafeSet(PreparedStatement st, T value, int index, SharedSessionContractImplementor session)
            throws SQLException {
        if (value == null) {
            st.setNull(index, SqlTypes.OTHER);
        } else {
            Connection connection = st.getConnection();
            // Arrays are bound as they are, enum constants by their upper-cased names
            final Object[] arr;
            if (value instanceof Object[]) {
                arr = (Object[]) value;
            } else if (value instanceof Collection) {
                Collection<?> valueCollection = (Collection<?>) value;
                // An empty collection has no element to inspect, so it is bound as an empty String
                // array.
                if (valueCollection.isEmpty()) {
                    arr = new String[]{};
                } else {
                    // Only the first element is inspected to choose the conversion; the remaining
                    // elements are assumed to share its type.
                    Object firstElement = valueCollection.stream().findFirst().get();
                    if (firstElement instanceof String) {
                        arr = ((Collection<String>) value).toArray(String[]::new);
                    } else if (firstElement instanceof Enum) {
                        arr = ((Collection<Enum>) value).stream().map(e -> e.name().toUpperCase())
                                .toArray(String[]::new);
                    } else {
                        throw new UnsupportedOperationException(String.format("Unknown collection element type, couldn't bind parameter %s", index));
                    }
                }
            } else {
                throw new UnsupportedOperationException(String.format("Unsupported parameter value for parameter %s", index));
            }
            // Collections end up as a String array, whatever element type getTypeName() declares.
            Array array = connection.createArrayOf(getTypeName(), arr);
            st.setObject(index, array);
        }
    }

    public abstract String getTypeName();

    public int getSqlType() {
        return SqlTypes.OTHER;
    }

    public boolean equals(T x, T y) {
        return Objects.equals(x, y);
    }

    public int hashCode(T x) {
        return x.hashCode();
    }

    /**
     * No copy is made, so callers share the same array or collection instance.
     */
    public T deepCopy(T value) {
        return value;
    }

    public boolean isMutable() {
        return true;
    }

    public Serializable disassemble(Object value) {
        return (Serializable) value;
    }

    @Override
    public T assemble(Serializable cached, Object owner) {
        return (T) cached;
    }

    public T replace(T original, T target, Object owner) {
        return original;
    }
}
