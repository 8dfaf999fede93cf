/*
 * Registers three boolean SQL functions with Hibernate so that HQL and criteria queries can use
 * PostgreSQL syntax the query language lacks. contribute names each function and passes a SQL
 * pattern to toFunctionDescriptor, which wraps the pattern in a renderer together with a return
 * type resolver from toTypeResolver. At render time each ?n in the pattern is replaced by the n-th
 * argument of the call.
 */
package io.arenadata.adcc.ui.configuration;

import java.util.List;
import java.util.function.Supplier;

import org.hibernate.boot.MetadataBuilder;
import org.hibernate.boot.spi.MetadataBuilderContributor;
import org.hibernate.metamodel.mapping.BasicValuedMapping;
import org.hibernate.query.ReturnableType;
import org.hibernate.query.sqm.function.FunctionKind;
import org.hibernate.query.sqm.function.PatternBasedSqmFunctionDescriptor;
import org.hibernate.query.sqm.produce.function.FunctionReturnTypeResolver;
import org.hibernate.query.sqm.produce.function.internal.PatternRenderer;
import org.hibernate.query.sqm.sql.SqmToSqlAstConverter;
import org.hibernate.query.sqm.tree.SqmTypedNode;
import org.hibernate.sql.ast.tree.SqlAstNode;
import org.hibernate.type.BasicTypeReference;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.spi.TypeConfiguration;

public class SqlFunctionsMetadataBuilderContributor implements MetadataBuilderContributor {

    @Override
    public void contribute(final MetadataBuilder metadataBuilder) {
        // For example ilike(u.name, :p) renders as u.name ILIKE :p, a case-insensitive match.
        metadataBuilder.applySqlFunction(
                "ilike",
                toFunctionDescriptor("ilike", StandardBasicTypes.BOOLEAN,
                        "?1 ILIKE ?2"));
        // Passes the key as a one-element text array to an operator qualified by the adcc schema,
        // using PostgreSQL OPERATOR() syntax.
        metadataBuilder.applySqlFunction(
                "searchInJsonByKey",
                toFunctionDescriptor("searchInJsonByKey", StandardBasicTypes.BOOLEAN,
                        "?1 operator(adcc.^|) array[?2]::text[]"));
        // True when the JSON in ?1 contains the object built from key ?2 and value ?3;
        // searchInJsonByKeyValue(c, 'k', 'v') renders c @> jsonb_object(array['k','v']).
        metadataBuilder.applySqlFunction(
                "searchInJsonByKeyValue",
                toFunctionDescriptor("searchInJsonByKeyValue", StandardBasicTypes.BOOLEAN,
                        "?1 @> jsonb_object(array[?2,?3])"));
    }

    private PatternBasedSqmFunctionDescriptor toFunctionDescriptor(
            String name,
            BasicTypeReference<Boolean> type,
            String pattern) {
        // Only the renderer, return type resolver, name and kind are supplied; the remaining slots
        // are left null.
        return new PatternBasedSqmFunctionDescriptor(
                new PatternRenderer(pattern),
                null,
                toTypeResolver(type),
                null,
                name,
                FunctionKind.NORMAL,
                null);
    }

    private FunctionReturnTypeResolver toTypeResolver(BasicTypeReference<?> type) {
        return new FunctionReturnTypeResolver() {
            @Override
            public ReturnableType<?> resolveFunctionReturnType(
                    final ReturnableType<?> impliedType,
                    final SqmToSqlAstConverter converter,
                    final List<? extends SqmTypedNode<?>> arguments,
                    final TypeConfiguration typeConfiguration) {
                // Looks the type reference up in the basic type registry. Every caller in this
                // class passes BOOLEAN, so the null branch is not reached from here.
                return type == null
                        ? null
                        : typeConfiguration.getBasicTypeRegistry().resolve(type);
            }

            @Override
            public BasicValuedMapping resolveFunctionReturnType(
                    final Supplier<BasicValuedMapping> impliedTypeAccess,
                    final List<? extends SqlAstNode> arguments) {
                // At SQL AST level the implied type is returned as given, or null when there is no
                // supplier.
                return type != null && impliedTypeAccess != null
                        ? impliedTypeAccess.get()
                        : null;
            }
        };
    }
}
