/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics): the served
 * releases lack their class-bearing part, and analytics is not rebuilt here. The builders collect
 * the hit's fields into a map for Tracker.send to log.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builders of the hits the app sends: screen views, timings and exceptions.
 */
public class HitBuilders {

    /**
     * Common part of the builders: the fields collected so far.
     */
    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> mParams = new LinkedHashMap<String, String>();

        protected HitBuilder(String hitType) {
            mParams.put("type", hitType);
        }

        @SuppressWarnings("unchecked")
        protected T set(String name, String value) {
            mParams.put(name, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("category", category);
        }

        /**
         * The timing in milliseconds.
         */
        public TimingBuilder setValue(long value) {
            return set("value", String.valueOf(value));
        }

        public TimingBuilder setVariable(String variable) {
            return set("variable", variable);
        }

        public TimingBuilder setLabel(String label) {
            return set("label", label);
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return set("description", description);
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return set("fatal", String.valueOf(fatal));
        }
    }
}
