/*
 * Accepts a sort column only if it appears in the allowableValues of the Schema annotation on
 * QueryGroupCriteriaDto.sortColumn. The documented list and the checked list are therefore the
 * same, and the base class performs the comparison.
 */
package io.arenadata.adcc.ui.domains.querygroup.validator.impl;

import io.arenadata.adcc.ui.common.validator.AbstractSortColumnValidator;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupCriteriaDto;
import io.arenadata.adcc.ui.domains.querygroup.validator.QueryGroupSortColumnValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.Set;

public class QueryGroupSortColumnValidatorImpl extends AbstractSortColumnValidator
    implements ConstraintValidator<QueryGroupSortColumnValidator, String> {
    private final Collection<String> availableColumns;

    /**
     * The set is read by reflection once, when the validator is constructed. Renaming the field
     * throws IllegalStateException wrapping NoSuchFieldException, and Set.of rejects duplicate
     * allowable values with IllegalArgumentException.
     */
    public QueryGroupSortColumnValidatorImpl() {
        try {
            this.availableColumns = Set.of(
                QueryGroupCriteriaDto.class
                    .getDeclaredField("sortColumn")
                    .getAnnotation(Schema.class)
                    .allowableValues()
            );
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isValid(
        final String column,
        final ConstraintValidatorContext constraintValidatorContext
    ) {
        // Delegates to AbstractSortColumnValidator with the cached set, so how null or blank
        // columns are treated is decided there.
        return isValid(column, constraintValidatorContext, availableColumns);
    }
}
