/*
 * Converts the AppConfigGroupName enum to and from its stored text for Hibernate, using each
 * constant's name() in both directions, so the stored text must match a constant name exactly. The
 * SQL literal and string methods both go through getValue and parseValue, which keeps column
 * values, literals and string forms in one format.
 */
package io.arenadata.adcc.ui.domains.appconfig.dao.type;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.querydb.type.AbstractValuedEnumType;

import org.hibernate.usertype.EnhancedUserType;

public class AppConfigGroupNameEnumType extends AbstractValuedEnumType<AppConfigGroupName> implements EnhancedUserType<AppConfigGroupName> {

    @Override
    public String getValue(AppConfigGroupName obj) {
        return obj.name();
    }

    @Override
    public AppConfigGroupName parseValue(String val) {
        // A null column value stays null instead of reaching Enum.valueOf; text matching no
        // constant makes valueOf throw IllegalArgumentException.
        if (val == null) {
            return null;
        }
        return Enum.valueOf(AppConfigGroupName.class, val);
    }

    public Class<AppConfigGroupName> returnedClass() {
        return AppConfigGroupName.class;
    }

    /**
     * Hibernate 6.6 loads entities by several ids through an array parameter, which needs the
     * literal form of an id type.
     */
    @Override
    public String toSqlLiteral(AppConfigGroupName value) {
        return "'" + getValue(value) + "'";
    }

    @Override
    public String toString(AppConfigGroupName value) {
        return getValue(value);
    }

    @Override
    public AppConfigGroupName fromStringValue(CharSequence sequence) {
        return parseValue(sequence.toString());
    }
}
