/*
 * Base Hibernate user type that stores an enum in a single string column; subclasses define how a
 * constant maps to its database string and back. Null reads and writes skip those conversions, and
 * a null write binds SQL NULL as type OTHER. Non-null values are also bound as type OTHER.
 * Constants are passed through by reference, so copy, cache and replace all return the same
 * constant.
 */
package io.arenadata.adcc.querydb.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.SqlTypes;
import org.hibernate.usertype.UserType;

public abstract class AbstractValuedEnumType<EnumType extends Enum<EnumType>> implements UserType<EnumType> {
    @Override
    public EnumType nullSafeGet(ResultSet rs, int position, SharedSessionContractImplementor session, Object owner) throws SQLException {
        String result = rs.getString(position);
        if (result == null) {
            return null;
        }
        // Only non-null strings reach parseValue, so subclasses never receive null from this path.
        return parseValue(result);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, EnumType value, int index, SharedSessionContractImplementor session) throws SQLException {
        if (value == null) {
            st.setNull(index, SqlTypes.OTHER);
        } else {
            st.setObject(index, getValue(value), SqlTypes.OTHER);
        }
    }

    @Override
    public int getSqlType() {
        return SqlTypes.OTHER;
    }

    @Override
    public boolean equals(EnumType x, EnumType y) {
        return Objects.equals(x, y);
    }

    @Override
    public int hashCode(EnumType x) {
        // Objects.hashCode returns 0 for null instead of failing.
        return Objects.hashCode(x);
    }

    @Override
    public EnumType deepCopy(EnumType value) {
        return value;
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Serializable disassemble(EnumType value) {
        return value;
    }

    @Override
    public EnumType assemble(Serializable cached, Object owner) {
        return (EnumType) cached;
    }

    @Override
    public EnumType replace(EnumType original, EnumType target, Object owner) {
        return original;
    }

    public abstract String getValue(EnumType entityEnumValue);

    public abstract EnumType parseValue(String enumValueDbString);
}
