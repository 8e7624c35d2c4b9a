package fr.jalrano.roulette;

/**
 * Cinématique pure de la roulette, sans type Minecraft ni nombre aléatoire.
 */
public final class RouletteSpin {
    /** Nombre de cases de la roue, zéro compris. */
    public static final int POCKETS = 37;
    /**
     * Spin length in ticks; resultTick returns it.
     */
    public static final int DURATION = 160;
    /** Angle d'une case, en radians. */
    public static final double ANGLE = 0.16981581911296179;

    /**
     * Déroulé d'un tour : case de départ du disque et nombre de cases qu'il parcourt.
     */
    public record Plan(int initial, int steps) {
        /** Refuse une case hors de la roue ou un nombre de pas hors de 1 à 73. */
        public Plan {
            // 73 is 2 * 37 - 1. plan() only produces 37..73.
            if (initial < 0 || initial >= POCKETS || steps < 1 || steps > POCKETS * 2 - 1) {
                throw new IllegalArgumentException("Roulette plan");
            }
        }

        /** Position finale du disque. */
        public int finalFrame() {
            return Math.floorMod(initial + steps, POCKETS);
        }

        /** Le disque effectue {@code steps} cases, à vitesse décroissante. */
        public double phase(double elapsed) {
            double progress = Math.clamp(elapsed / DURATION, 0, 1);
            // Cubic ease-out: halfway through, the disc has covered 87.5 % of its steps.
            return initial + steps * (1 - (1 - progress) * (1 - progress) * (1 - progress));
        }

        /** Dérivée de {@link #phase}. */
        public double speed(double elapsed) {
            if (elapsed < 0 || elapsed >= DURATION) return 0;
            double progress = elapsed / DURATION;
            return 3.0 * steps * (1 - progress) * (1 - progress) / DURATION;
        }

        /** Vaut 1 en début de tour, puis descend vers 0 entre 58 % et 86 % de la durée. */
        public double track(double elapsed) {
            return 1 - smooth((elapsed / DURATION - 0.58) / 0.28);
        }

        /** Tick du contact entre la bille et le disque. */
        public double contactTick() {
            // At this tick the disc has 1/6 of a pocket left to go, because steps * (1 -
            // progress)³ = 0.5 / 3.
            return DURATION * (1 - Math.cbrt(0.5 / (3.0 * steps)));
        }

        /** Durée de l'amortissement de la bille après le contact. */
        public double settleDuration() {
            return 1.2 / (3.0 * speed(contactTick()));
        }

        /**
         * Angle de la bille en cases : le double du disque jusqu'au contact, puis un
         * amortissement vers sa case d'arrivée.
         */
        public double ballPhase(double elapsed) {
            double contact = contactTick();
            if (elapsed <= contact) {
                return 2 * phase(elapsed);
            }
            double blend = Math.clamp((elapsed - contact) / settleDuration(), 0, 1);
            double catchUp = -2 * blend * blend * blend
                    + 3 * blend * blend
                    + 2.4 * (blend * blend * blend - 2 * blend * blend + blend);
            double flutter = 0.025 * Math.sin(4 * Math.PI * blend) * blend * (1 - blend) * (1 - blend);
            // At contact both branches give 2F - 1/3, where F = initial + steps, so the ball does
            // not jump. At blend 1 catchUp is 1 and the ball rests at 2F.
            return 3.0 * (initial + steps) - 0.5 + 0.5 * catchUp + flutter - phase(elapsed);
        }

        /** Hauteur de la bille ; après le contact, elle rebondit en s'amortissant. */
        public double ballHeight(double elapsed) {
            double contact = contactTick();
            double track = track(elapsed);
            if (elapsed <= contact) {
                return RouletteSpin.ballHeight(phase(elapsed), track);
            }
            double blend = Math.clamp((elapsed - contact) / settleDuration(), 0, 1);
            double apexStart = 12.8 + 0.75 * track;
            double bounce = Math.exp(-3 * blend) * Math.pow(Math.cos(2 * Math.PI * blend), 2)
                    * (1 - smooth(blend));
            return apexStart + 0.26 * (1 - track) * bounce;
        }

        public int resultTick() {
            return DURATION;
        }
    }

    public static Plan plan(int initial, int roll) {
        if (roll < 0 || roll >= POCKETS) {
            throw new IllegalArgumentException("Roulette roll");
        }
        // Steps fall in 37..73. Since 3 * 25 = 75 ≡ 1 mod 37, the final frame 25 * roll mod 37
        // maps back to roll through pocket(). Example: initial 0 and roll 1 give 62 steps, frame
        // 25 and pocket 1.
        int steps = POCKETS + Math.floorMod(25 * roll % POCKETS - initial, POCKETS);
        return new Plan(initial, steps);
    }

    /** Numéro de la case à l'index donné sur la roue. */
    public static int pocket(int index) {
        // Consecutive wheel indices hold numbers 3 apart.
        return Math.floorMod(3 * index, POCKETS);
    }

    public static int color(int number) {
        return number == 0 ? 2 : (number & 1) == 0 ? 1 : 0;
    }

    public static double ballRadius(double track) {
        return 8 + 2.1 * track;
    }

    /** Hauteur de la bille avant le contact ; les rebonds grandissent quand {@code track} baisse. */
    public static double ballHeight(double phase, double track) {
        return 12.8 + 0.75 * track
                + 0.26 * (1 - track) * Math.pow(Math.sin(Math.PI * (3.0 * phase)), 2);
    }

    /**
     * Smoothstep, with the input clamped to 0..1.
     */
    public static double smooth(double progress) {
        progress = Math.clamp(progress, 0, 1);
        return progress * progress * (3 - 2 * progress);
    }

    private RouletteSpin() {
    }
}
