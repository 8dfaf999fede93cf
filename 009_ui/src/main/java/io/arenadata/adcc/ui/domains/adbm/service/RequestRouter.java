/*
 * Contract for relaying an authenticated user's servlet request and writing the outcome to its
 * response.
 */
package io.arenadata.adcc.ui.domains.adbm.service;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.core.userdetails.User;

public interface RequestRouter {
    void route(User user, HttpServletRequest request, HttpServletResponse response);
}
