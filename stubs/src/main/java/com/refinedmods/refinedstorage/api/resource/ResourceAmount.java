// Stand-in for Refined Storage's ResourceAmount: a resource and how much of it is stored.
package com.refinedmods.refinedstorage.api.resource;

public record ResourceAmount(ResourceKey resource, long amount) {
}
