// Stand-in for the AWS SDK's Regions (see README): the region named in an identity pool id.
package com.amazonaws.regions;

public final class Regions {
    private final String name;

    private Regions(String name) {
        this.name = name;
    }

    /**
     * Accepts anything; SDK throws.
     */
    public static Regions fromName(String regionName) {
        return new Regions(regionName);
    }

    @Override
    public String toString() {
        return name;
    }
}
