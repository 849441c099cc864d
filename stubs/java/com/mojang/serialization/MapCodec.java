// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.MapCodec: a block's codec; here it only keeps the factory
// that makes the value from its settings (nothing is serialized through codecs in the stand-in game).
package com.mojang.serialization;

import java.util.function.Function;

public class MapCodec<A> {
    private final Function<?, A> factory;

    private MapCodec(Function<?, A> factory) {
        this.factory = factory;
    }

    /** The codec of values made by factory from their settings (e.g. a block from its properties). */
    public static <P, A> MapCodec<A> of(Function<P, A> factory) {
        return new MapCodec<>(factory);
    }
}
