/*
 * Groups serializable nested types for web section content: image groups, facilities, activities,
 * programs, routine items and age ranges. The nested classes are static, so they need no outer
 * instance; FacilitySchema embeds an ImageGroup, and it and ProgramSchema carry a BasicObjectInfo.
 */
package com.ixrevik.konnect.c1.schemas.response.Website.WebSection;

import com.ixrevik.konnect.c1.schemas.response.Common.BasicObjectInfo;

import java.io.Serializable;
import java.util.List;

public class WebSectionSchema {
    public static class ImageGroup implements Serializable {
        /**
         * Set by the field initializer, so each new ImageGroup carries this type string until
         * reassigned.
         */
        public String type = "ImageGroup";
        public String feedId;
        public List<WebImageSchema> imageList;
        public String feedJson;
    }

    public static class FacilitySchema implements Serializable{
        public String idxKey;
        public BasicObjectInfo basicInfo;
        public ImageGroup imageGroup;
        public String description;
    }

    public static class ActivitySchema implements Serializable{
        public String idxKey;
        public String title;
        public String description;
        public String learnings;
    }

    public static class ProgramSchema implements Serializable{
        public String idxKey;
        public BasicObjectInfo basicInfo;
        public String description;
    }

    public static class RoutineItemSchema implements Serializable{
        public String startTime;
        public String endTime;
        public String title;
    }

    public static class AgeSchema implements Serializable{
      /**
       * Age bounds are split into year and month strings, and nothing here checks that the minimum
       * stays below the maximum.
       */
      public String minAgeYears;
      public String minAgeMonths;
      public String maxAgeYears;
      public String maxAgeMonths;
    }
}
