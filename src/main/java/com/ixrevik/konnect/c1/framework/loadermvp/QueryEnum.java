package com.ixrevik.konnect.c1.framework.loadermvp;

/**
 * A query a Model can load. The id is also the loader id, so it is what Model.createLoader
 * receives.
 */
public interface QueryEnum {

    int getId();

    String[] getProjection();
}
