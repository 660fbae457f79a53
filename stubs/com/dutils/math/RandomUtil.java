/*
 * Replacement for the com.dutils utility library, which no registry serves:
 * written from this plug-in's calls, with only the members it uses.
 */
package com.dutils.math;

import java.util.Random;

public final class RandomUtil {
    private static final Random RANDOM = new Random();

    private RandomUtil() {
    }

    /** A uniform float in [min, max). */
    public static float floatRange(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }

    public static boolean flipCoin() {
        return RANDOM.nextBoolean();
    }
}
