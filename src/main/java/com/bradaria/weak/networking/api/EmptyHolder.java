/*
 * Declares an empty public final class that holds no state.
 */
package com.bradaria.weak.networking.api;

public final class EmptyHolder {
}
