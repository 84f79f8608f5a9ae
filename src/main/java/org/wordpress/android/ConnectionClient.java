package org.wordpress.android;

/**
 * Declares no members, so only the implicit no-argument constructor exists.
 */
public class ConnectionClient {
}
