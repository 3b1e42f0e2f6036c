package com.melmeren.empowernetworking.ga;

/**
 * Analytics event categories; the name is what the tracker gets.
 */
public enum GACategory {
    APP
}
