/*
 * Maps an incoming request, given as a URL string or a servlet request, onto a URL under a target
 * base.
 */
package io.arenadata.adcc.ui.domains.adbm.factory;

import jakarta.servlet.http.HttpServletRequest;

public interface AdbmUrlFactory {

    String generateUrl(String target, String requestUrl);

    String generateUrl(String target, HttpServletRequest request);
}
