package io.arenadata.adcc.ui.domains.appconfig.dao.type;

import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.querydb.type.AbstractValuedEnumType;

public class AppConfigParamNameEnumType extends AbstractValuedEnumType<AppConfigParamName> {

    @Override
    public String getValue(AppConfigParamName obj) {
        return obj.name();
    }

    @Override
    public AppConfigParamName parseValue(String val) {
        if (val == null) {
            return null;
        }
        return Enum.valueOf(AppConfigParamName.class, val);
    }

    public Class<AppConfigParamName> returnedClass() {
        return AppConfigParamName.class;
    }
}
