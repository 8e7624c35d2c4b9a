package fr.jalrano.roulette;

/** Blur blend between the wheel's blur frames for a given spin speed. */
public final class FortuneWheelBlur {
    /** At or below this speed the wheel is drawn without blur. */
    public static final double CLEAR_SPEED = 0.60D;

    /** Speed at which the first blur frame is fully shown. */
    public static final double SOFT_SPEED = 0.85D;

    /** At or above this speed the strongest blur frame is used alone. */
    public static final double FULL_SPEED = 1.05D;

    public record Blend(int lower, int upper, double weight) {
        public int alpha() {
            return (int) Math.round(255.0D * weight);
        }
    }

    public static Blend at(double speed) {
        if (speed <= CLEAR_SPEED) return new Blend(0, 0, 0.0D);
        // Both indices are 2 here, so the strongest blur frame is drawn alone and the weight goes
        // unused.
        if (speed >= FULL_SPEED) return new Blend(2, 2, 0.0D);

        int lower = speed < SOFT_SPEED ? 0 : 1;
        double start = lower == 0 ? CLEAR_SPEED : SOFT_SPEED;
        double end = lower == 0 ? SOFT_SPEED : FULL_SPEED;
        double t = Math.clamp((speed - start) / (end - start), 0.0D, 1.0D);
        // Smoothstep eases each band in and out. For example, speed 0.725 gives t 0.5, weight 0.5
        // and alpha 128.
        return new Blend(lower, lower + 1, t * t * (3.0D - 2.0D * t));
    }

    private FortuneWheelBlur() {}
}
