/*
 * Converts the AppConfigParamName enum to and from its stored text for Hibernate by constant name,
 * so stored text must equal a name() exactly. The SQL literal and string forms reuse getValue and
 * parseValue, so every representation of a parameter name is the same text.
 */
package io.arenadata.adcc.ui.domains.appconfig.dao.type;

import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.querydb.type.AbstractValuedEnumType;

import org.hibernate.usertype.EnhancedUserType;

public class AppConfigParamNameEnumType extends AbstractValuedEnumType<AppConfigParamName> implements EnhancedUserType<AppConfigParamName> {

    @Override
    public String getValue(AppConfigParamName obj) {
        return obj.name();
    }

    @Override
    public AppConfigParamName parseValue(String val) {
        // Null maps back to null; text that names no constant makes Enum.valueOf throw
        // IllegalArgumentException.
        if (val == null) {
            return null;
        }
        return Enum.valueOf(AppConfigParamName.class, val);
    }

    public Class<AppConfigParamName> returnedClass() {
        return AppConfigParamName.class;
    }

    /**
     * Hibernate 6.6 loads entities by several ids through an array parameter, which needs the
     * literal form of an id type.
     */
    @Override
    public String toSqlLiteral(AppConfigParamName value) {
        return "'" + getValue(value) + "'";
    }

    @Override
    public String toString(AppConfigParamName value) {
        return getValue(value);
    }

    @Override
    public AppConfigParamName fromStringValue(CharSequence sequence) {
        return parseValue(sequence.toString());
    }
}
