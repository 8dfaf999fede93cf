/*
 * Declares a Collection-valued querydb data type whose type name is "txn_status"; INSTANCE gives
 * one shared object for mappings to reuse.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.type;

import io.arenadata.adcc.querydb.type.AbstractDataType;

import java.util.Collection;

public class TransactionStatusArrayType extends AbstractDataType<Collection> {
    public static final TransactionStatusArrayType INSTANCE = new TransactionStatusArrayType();

    @Override
    public String getTypeName() {
        return "txn_status";
    }

    @Override
    public Class<Collection> returnedClass() {
        return Collection.class;
    }
}
