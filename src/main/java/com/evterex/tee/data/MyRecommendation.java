package com.evterex.tee.data;

/**
 * Declared as a field type only.
 */
public class MyRecommendation {
}
