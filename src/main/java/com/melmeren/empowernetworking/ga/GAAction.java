package com.melmeren.empowernetworking.ga;

/**
 * Analytics event actions; the name is what the tracker gets.
 */
public enum GAAction {
    START
}
