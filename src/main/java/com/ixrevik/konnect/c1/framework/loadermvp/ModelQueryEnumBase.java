package com.ixrevik.konnect.c1.framework.loadermvp;

import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;

/**
 * Queries shared by the models that have no query enum of their own.
 */
public enum ModelQueryEnumBase implements QueryEnum {
    LOAD(1, null),
    /**
     * Shares id 1 with LOAD: several screens register LOAD while their model creates its loader
     * for the PROFILE_ID id, and a reload of LOAD must rerun a registered PROFILE_ID.
     */
    PROFILE_ID(1, AppContentContract.Profile.PROJECTION);

    private int id;
    private String[] projection;

    ModelQueryEnumBase(int id, String[] projection) {
        this.id = id;
        this.projection = projection;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String[] getProjection() {
        return projection;
    }
}
