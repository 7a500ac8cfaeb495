package com.ixrevik.konnect.c1.framework.loadermvp;

/**
 * A user action an UpdatableView sends to its Model through the presenter.
 */
public interface UserActionEnum {

    int getId();
}
