/*
 * Meta-annotation for controller parameters: Spring injects the current authentication principal
 * and the OpenAPI documentation hides the parameter. It can also annotate other annotations.
 */
package io.arenadata.adcc.ui.security;

import io.swagger.v3.oas.annotations.Parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.security.core.annotation.AuthenticationPrincipal;

@Target({ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@AuthenticationPrincipal
@Parameter(hidden = true)
public @interface LoggedUser {
}
