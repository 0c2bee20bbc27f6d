// Stand-in for Minecraft's RandomSource: the host is not available here.
package net.minecraft.util;

import java.util.Random;

/** A seedable random number source. */
public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    /** Seeds for create(): the stand-in host runs from one fixed world seed, so a run can be repeated. */
    private static final Random SEEDS = new Random(0);

    public static RandomSource create() {
        return new RandomSource(new Random(SEEDS.nextLong()));
    }

    public static RandomSource create(long seed) {
        return new RandomSource(new Random(seed));
    }

    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public long nextLong() {
        return random.nextLong();
    }

    public boolean nextBoolean() {
        return random.nextBoolean();
    }

    public float nextFloat() {
        return random.nextFloat();
    }

    public double nextDouble() {
        return random.nextDouble();
    }

    public double nextGaussian() {
        return random.nextGaussian();
    }
}
