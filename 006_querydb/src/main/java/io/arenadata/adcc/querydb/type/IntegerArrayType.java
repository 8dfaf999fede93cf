/*
 * Integer array type: columns are read as Integer[], and arrays are created with element type
 * integer.
 */
package io.arenadata.adcc.querydb.type;

public class IntegerArrayType extends AbstractDataType<Integer[]> {
    @Override
    public Class<Integer[]> returnedClass() {
        return Integer[].class;
    }

    @Override
    public String getTypeName() {
        return "integer";
    }
}
