/*
 * Defines a column data type, reported under the name "authority", whose values map to a Java
 * Collection, and exposes one shared INSTANCE for reuse.
 */
package io.arenadata.adcc.ui.domains.user.dao.type;

import io.arenadata.adcc.querydb.type.AbstractDataType;

import java.util.Collection;

public class AuthorityArrayType extends AbstractDataType<Collection> {

    public static final AuthorityArrayType INSTANCE = new AuthorityArrayType();

    @Override
    public String getTypeName() {
        return "authority";
    }

    @Override
    public Class<Collection> returnedClass() {
        return Collection.class;
    }
}
