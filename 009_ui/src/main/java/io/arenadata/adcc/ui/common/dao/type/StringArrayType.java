/*
 * Data type for String[] values named "varchar". Only the type name and returned class are set
 * here; all other behaviour is inherited from AbstractDataType.
 */
package io.arenadata.adcc.ui.common.dao.type;

import io.arenadata.adcc.querydb.type.AbstractDataType;

public class StringArrayType extends AbstractDataType<String[]> {

    @Override
    public String getTypeName() {
        return "varchar";
    }

    @Override
    public Class<String[]> returnedClass() {
        return String[].class;
    }

}
