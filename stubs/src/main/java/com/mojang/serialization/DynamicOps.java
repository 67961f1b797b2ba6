// Stand-in for DataFixerUpper's DynamicOps: names the data format a codec reads (only JSON here).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
