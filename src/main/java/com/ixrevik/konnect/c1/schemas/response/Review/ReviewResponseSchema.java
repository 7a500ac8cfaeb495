/*
 * Wraps a single ReviewItemSchema in a serializable response object.
 */
package com.ixrevik.konnect.c1.schemas.response.Review;

import java.io.Serializable;

public class ReviewResponseSchema implements Serializable {
    public ReviewItemSchema reviewItem;
}
