// Stand-in for MineColonies' request token.
package com.minecolonies.api.colony.requestsystem.token;

public interface IToken<T> {
    T getIdentifier();
}
