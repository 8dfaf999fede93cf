package io.arenadata.adcc.ui.domains.appconfig.dao.type;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.querydb.type.AbstractValuedEnumType;

public class AppConfigGroupNameEnumType extends AbstractValuedEnumType<AppConfigGroupName> {

    @Override
    public String getValue(AppConfigGroupName obj) {
        return obj.name();
    }

    @Override
    public AppConfigGroupName parseValue(String val) {
        if (val == null) {
            return null;
        }
        return Enum.valueOf(AppConfigGroupName.class, val);
    }

    public Class<AppConfigGroupName> returnedClass() {
        return AppConfigGroupName.class;
    }
}
