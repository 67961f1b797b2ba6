// Stand-in for Refined Storage's Action: execute, or only report what would happen.
package com.refinedmods.refinedstorage.api.core;

public enum Action {
    EXECUTE, SIMULATE
}
