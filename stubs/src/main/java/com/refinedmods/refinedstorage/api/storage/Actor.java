// Stand-in for Refined Storage's Actor: who performs a storage action.
package com.refinedmods.refinedstorage.api.storage;

@FunctionalInterface
public interface Actor {
    Actor EMPTY = () -> "Empty";

    String getName();
}
