/*
 * Converts the AppConfigParamType enum to and from its stored text by constant name; null parses
 * to null, and unmatched text makes Enum.valueOf throw IllegalArgumentException.
 */
package io.arenadata.adcc.ui.domains.appconfig.dao.type;

import io.arenadata.adcc.common.enums.appconfig.AppConfigParamType;
import io.arenadata.adcc.querydb.type.AbstractValuedEnumType;

public class AppConfigParamTypeEnumType extends AbstractValuedEnumType<AppConfigParamType> {

    @Override
    public String getValue(AppConfigParamType obj) {
        return obj.name();
    }

    @Override
    public AppConfigParamType parseValue(String val) {
        if (val == null) {
            return null;
        }
        return Enum.valueOf(AppConfigParamType.class, val);
    }

    public Class<AppConfigParamType> returnedClass() {
        return AppConfigParamType.class;
    }
}
