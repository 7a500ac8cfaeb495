/*
 * Holds one review: reviewer, text, rating and its maximum, tag, nullable date, and the school,
 * student and entity type it concerns.
 */
package com.ixrevik.konnect.c1.schemas.response.Review;

import java.io.Serializable;

public class ReviewItemSchema implements Serializable {
    public String reviewerId;
    public String reviewerName;
    public String reviewTitle;
    public String reviewMessage;
    /**
     * rating and maxRating are separate ints, and nothing here keeps rating within 0 to maxRating.
     */
    public int rating;
    public int maxRating;
    public String ratingTag;
    public Long reviewDate;
    public String schoolId;
    public String studentId;
    public String entityType;
    public String studentName;

}
