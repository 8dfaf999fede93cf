/*
 * Pairs a Spring Security UserDetails with an item of any type in one immutable holder; both are
 * set once in the constructor and only read afterwards.
 */
package io.arenadata.adcc.ui.domains.user.factory.dto;

import org.springframework.security.core.userdetails.UserDetails;

public class LoggedUserWrapper<T> {
    private final UserDetails loggedUser;
    private final T item;

    public UserDetails getLoggedUser() {
        return loggedUser;
    }

    public T getItem() {
        return item;
    }

    public LoggedUserWrapper(final UserDetails loggedUser, final T item) {
        this.loggedUser = loggedUser;
        this.item = item;
    }
}
