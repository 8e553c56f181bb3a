package org.renvaren.app.lib.common.config;

/**
 * The provider that an app's content comes from, known by its id.
 */
public class ProviderType {
    /**
     * ProviderType defines no equals, so compare getId(), not instances.
     */
    public static final ProviderType FCBH = new ProviderType("fcbh");

    private final String id;

    public ProviderType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
