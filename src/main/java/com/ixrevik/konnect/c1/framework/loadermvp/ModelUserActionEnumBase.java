package com.ixrevik.konnect.c1.framework.loadermvp;

/**
 * User actions shared by the models that have no action enum of their own.
 */
public enum ModelUserActionEnumBase implements UserActionEnum {
    /**
     * 0 like the models' own RELOAD(0), which is for rebinding the loader.
     */
    RELOAD(0),
    CREATE(1),
    CREATED(2),
    SAVE(3),
    UPDATE(4),
    DELETE(5),
    MARK_COMPLETED(6),
    REVIEW(7),
    MARK_PAID(8),
    REMINDER(9),
    UPDATE_IMAGE_GROUP(10);

    private int id;

    ModelUserActionEnumBase(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }
}
