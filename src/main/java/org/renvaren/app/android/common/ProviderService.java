package org.renvaren.app.android.common;

/**
 * A service that the application creates for its configured provider.
 */
public interface ProviderService {
}
