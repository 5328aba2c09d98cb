package com.norvera.hercule.data;

import java.util.Arrays;
import java.util.List;

/**
 * The top-level domains an e-mail address may end with.
 */
public class TopLevelDomainsHolder {
    public static final List<String> domains = Arrays.asList(
            "com", "net", "org", "edu", "gov", "info", "biz", "io", "me", "co",
            "fr", "be", "ch", "ca", "de", "es", "it", "nl", "pt", "uk", "us", "eu", "ru", "br", "au", "jp", "in");
}
