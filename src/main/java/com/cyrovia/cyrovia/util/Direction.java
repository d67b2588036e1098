/*
 * Maps the sign of an integer delta to one of two ends: START negates values and matches
 * negatives, END passes values through and matches positives, and reverse swaps them.
 */
package com.cyrovia.cyrovia.util;

enum Direction {
    START {
        @Override
        public int applyTo(int value) {
            return -value;
        }

        @Override
        public Direction reverse() {
            return END;
        }

        @Override
        public boolean sameAs(int value) {
            return value < 0;
        }
    }, END {
        @Override
        public int applyTo(int value) {
            return value;
        }

        @Override
        public Direction reverse() {
            return START;
        }

        @Override
        public boolean sameAs(int value) {
            return value > 0;
        }
    };

    /**
     * Zero maps to START, yet START.sameAs(0) is false, so fromDelta(0).sameAs(0) returns false.
     */
    public static Direction fromDelta(int delta) {
        return delta > 0 ? END : START;
    }

    public abstract int applyTo(int value);

    public abstract Direction reverse();

    public abstract boolean sameAs(int value);

}
