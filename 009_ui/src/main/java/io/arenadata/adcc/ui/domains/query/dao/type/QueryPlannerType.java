/*
 * Converts PlannerType to and from its stored string for AbstractValuedEnumType, using the enum's
 * own getValue and fromValue.
 */
package io.arenadata.adcc.ui.domains.query.dao.type;

import io.arenadata.adcc.common.enums.PlannerType;
import io.arenadata.adcc.querydb.type.AbstractValuedEnumType;

public class QueryPlannerType extends AbstractValuedEnumType<PlannerType> {

    @Override
    public String getValue(PlannerType obj) {
        return obj.getValue();
    }

    @Override
    public PlannerType parseValue(String val) {
        // A null stored value stays null instead of being passed to fromValue.
        if (val == null) {
            return null;
        }
        return PlannerType.fromValue(val);
    }

    public Class<PlannerType> returnedClass() {
        return PlannerType.class;
    }
}
