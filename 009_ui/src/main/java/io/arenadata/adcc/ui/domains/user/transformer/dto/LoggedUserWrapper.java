/*
 * Pairs a payload of any type with the logged-in user's UserDetails; both fields are final, set by
 * the public constructor and read through getters.
 */
package io.arenadata.adcc.ui.domains.user.transformer.dto;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import org.springframework.security.core.userdetails.UserDetails;

@Getter
@RequiredArgsConstructor(access = AccessLevel.PUBLIC)
public class LoggedUserWrapper<T> {

    private final T entity;
    private final UserDetails loggedUser;

}
