package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Déroulement déterministe d'un tour de la Roue de la Fortune : angle, vitesse, sons, claquoir et
 * ampoules sont tous tirés d'une même graine, afin que le serveur et le client le rejouent à l'identique.
 *
 * L'unité d'angle est le segment ({@value #DEGREES}°), qu'on appelle ici un tour ; le temps est en ticks.
 * Le tour se déroule ainsi :
 *   - repos jusqu'au tick {@value #START} ;
 *   - accélération en {@value #ACCEL} ticks jusqu'à {@value #SPEED} tour par tick ;
 *   - croisière d'une durée tirée au hasard ;
 *   - déclin de la vitesse en (1 − u)^(p − 1), la puissance p étant tirée dans [2,2 ; 2,7], sur au moins
 *     {@value #MIN_BRAKE} tours, de sorte que le segment visé s'arrête en haut ;
 *   - léger rebond une fois arrêtée.
 */
public final class FortuneWheelSpin {

    /** Nombre de segments de la roue. */
    public static final int SEGMENTS = 16;

    /** Nombre d'ampoules de la couronne. */
    public static final int BULBS = 16;

    /** Angle d'un segment, en degrés. */
    public static final double DEGREES = 360.0 / SEGMENTS;

    /** Tick à partir duquel la phase d'accélération commence. */
    public static final int START = 4;

    /** Durée de l'accélération, en ticks. */
    public static final int ACCEL = 16;

    /** Vitesse de croisière, en tours par tick. */
    public static final double SPEED = 1.05;

    /** Durée minimale de la croisière et aléa qui s'y ajoute (de 0 à JITTER), en ticks. */
    private static final int CRUISE = 16;
    private static final int JITTER = 6;

    /** Freinage minimal, en tours. */
    public static final double MIN_BRAKE = 64;

    /** Plage de la puissance du déclin, tirée au début du spin. */
    private static final double POWER_MIN = 2.2;
    private static final double POWER_MAX = 2.7;

    /** Fraction de la distance de freinage restante à laquelle la roue est déclarée arrêtée. */
    private static final double EPSILON = 0.0003;

    /** Rebond final : amplitude en tours et durée en ticks. */
    public static final double RECOIL = 0.06;
    public static final int RECOIL_TICKS = 12;

    /** Vitesse au-dessous de laquelle chaque cran franchi fait un clic. */
    public static final double CLICK_SPEED = 0.6;

    /** Ticks entre l'arrêt de la roue et l'affichage du résultat. */
    public static final int RESULT_DELAY = 8;

    /** Durée de la célébration, en ticks, par type de résultat. */
    private static final int[] CELEBRATION = {24, 30, 32, 56, 110};

    /** Ticks après le résultat avant que la roue soit de nouveau prête, par type de résultat. */
    private static final int[] READY = {0, 0, 0, 10, 40};

    /** Valeurs de la dernière salve d'effets, en ticks, par type de résultat. */
    public static final int[] LAST_BURST = {0, 0, 0, 8, 35};

    /** Amplitude du claquoir soulevé par un picot, en degrés. */
    public static final double FLAP_MAX = 30;

    /** Butée du claquoir, en degrés ; il y rebondit mollement au lieu de s'arrêter net. */
    public static final double FLAP_LIMIT = 36;

    /** Fraction de cran pendant laquelle le picot soulève le claquoir. */
    private static final double CONTACT = 0.32;

    /** Période propre du claquoir, en ticks. */
    private static final double FLAP_PERIOD = 4.4;

    /** Taux d'amortissement du claquoir. */
    private static final double FLAP_ZETA = 0.17;

    /** Vitesse donnée au claquoir à l'arrêt de la roue, en degrés par tick. */
    private static final double FLAP_KICK = 14;

    /** Pas de l'intégration, en ticks — fixe, pour que serveur et client obtiennent la même courbe. */
    private static final double FLAP_STEP = 0.05;

    /** Ticks simulés après l'arrêt de la roue. */
    private static final double FLAP_TAIL = 30;

    private FortuneWheelSpin() {
    }

    /**
     * Tour de repos d'un segment : celui où il est en haut.
     */
    public static double restTurn(int segment) {
        // The turn is negative because the turn count grows as the wheel spins. Segment 3 is on
        // top at turn −3 and at any turn congruent to −3 mod 16.
        return -Math.floorMod(segment, SEGMENTS);
    }

    /**
     * Générateur SplitMix64 : seule la graine compte, de sorte que le serveur et le client tirent
     * exactement les mêmes valeurs, dans le même ordre.
     */
    private static final class Rng {
        private long state;

        Rng(long seed) {
            this.state = seed;
        }

        long nextLong() {
            long z = state += 0x9E3779B97F4A7C15L;
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            return z ^ (z >>> 31);
        }

        /** Dans [0, 1). */
        double next() {
            // The top 53 bits scaled by 2^-53 give an exactly representable double in [0, 1).
            return (nextLong() >>> 11) * 0x1.0p-53;
        }

        /** Entier dans [0, n). */
        int below(int n) {
            // n must be positive; since next() < 1, the result is at most n − 1.
            return (int) (next() * n);
        }
    }

    /** Les sons du tour, joués par le client aux ticks indiqués. */
    public enum Sound {
        /** Lancement de la roue. */
        SPIN,
        /** Souffle de la rotation rapide. */
        WHIRR,
        /** Un cran du cliquet franchi au ralenti. */
        CLICK,
        /** Arrêt de la roue. */
        STOP
    }

    /** Un son : à quel tick, lequel, à quel volume et à quelle hauteur. */
    public record Cue(int tick, Sound sound, float volume, float pitch) {
    }

    /** Smoothstep : dérivée nulle aux deux bornes. */
    private static double smooth(double x) {
        double t = Math.max(0.0, Math.min(1.0, x));
        return t * t * (3 - 2 * t);
    }

    /** Rebond final : oscillation amortie, nulle hors de ]0, RECOIL_TICKS[. */
    private static double recoil(double since) {
        if (since <= 0 || since >= RECOIL_TICKS) {
            return 0;
        }
        // StrictMath keeps the values bit-identical on server and client. sin(0) = 0 keeps the
        // turn continuous at the moment the wheel lands.
        return -RECOIL * StrictMath.exp(-since / 2.4) * StrictMath.sin(2 * Math.PI * since / 4.6);
    }

    /**
     * @param from  segment en haut au départ ;
     * @param stop  segment qui s'arrête en haut ;
     * @param seed  graine des tirages.
     */
    public static Plan plan(int from, int stop, long seed) {
        // Out-of-range segments wrap, so −1 becomes 15.
        return new Plan(Math.floorMod(from, SEGMENTS), Math.floorMod(stop, SEGMENTS), seed);
    }

    /** Un tour planifié : angle, vitesse, sons et effets en fonction du temps, en ticks. */
    public static final class Plan {
        private final int from;
        private final int stop;
        private final long seed;
        private final FortuneWheelGame.Result result;

        private final int cruise;      // durée de la croisière, en ticks
        private final double power;    // puissance du déclin
        private final double x0;       // tour au départ
        private final double tb;       // tick où le déclin commence
        private final double xb;       // tour à tb
        private final double distance; // tours parcourus pendant le déclin
        private final double brakeTime;// échelle de temps du déclin
        private final double land;     // tick où la roue s'arrête
        private final double finalTurn;// tour d'arrivée, arrondi (hors rebond)
        private final List<Cue> cues;  // le déroulement sonore, tiré une fois pour toutes
        private final int resultTick;  // tick d'affichage du résultat
        private final int endTick;     // fin de la célébration

        private Plan(int from, int stop, long seed) {
            this.from = from;
            this.stop = stop;
            this.seed = seed;
            this.result = FortuneWheelGame.evaluate(stop);
            Rng rng = new Rng(seed);
            // L'ordre des tirages doit rester le même sur le serveur et le client.
            this.cruise = CRUISE + rng.below(JITTER + 1);
            this.power = POWER_MIN + (POWER_MAX - POWER_MIN) * rng.next();
            this.x0 = restTurn(from);
            this.tb = START + ACCEL + cruise;
            // 0.5·SPEED·ACCEL = 8.4 turns is the distance covered during acceleration, i.e. the
            // integral of the smoothstep ramp.
            this.xb = x0 + 0.5 * SPEED * ACCEL + SPEED * cruise;
            // Le poste le plus proche au moins MIN_BRAKE plus loin : freinage garanti ≥ MIN_BRAKE tours.
            double rest = restTurn(stop);
            double fromx = xb + MIN_BRAKE;
            // Java's % keeps the dividend's sign, hence the correction below; forward ends up in
            // [0, 16). Example: rest −5, fromx 100.3 gives −9.3, corrected to 6.7; xb + distance =
            // 107, which is ≡ −5 mod 16.
            double forward = (rest - fromx) % SEGMENTS;
            if (forward < 0) {
                forward += SEGMENTS;
            }
            this.distance = MIN_BRAKE + forward;
            // 1.049685 = SPEED · (1 − EPSILON) : le déclin part ainsi de la vitesse de croisière.
            this.brakeTime = (distance * power) / 1.049685;
            // The wheel counts as stopped when (1 − u)^p reaches EPSILON, i.e. at u = 1 −
            // EPSILON^(1/p). With p = 2.5 that is about u ≈ 0.961.
            this.land = tb + brakeTime * (1 - StrictMath.pow(EPSILON, 1 / power));
            // Rounding removes floating-point drift, so the rest position is an exact integer
            // congruent to restTurn(stop).
            this.finalTurn = Math.rint(xb + distance);
            this.resultTick = (int) Math.ceil(land) + RESULT_DELAY;
            // CELEBRATION, READY and LAST_BURST are indexed by the result kind's ordinal, so each
            // needs one entry per kind, in that order.
            this.endTick = resultTick + CELEBRATION[result.kind().ordinal()];
            this.cues = Collections.unmodifiableList(makeCues());
        }

        /** Tour courant à {@code t} ticks ; {@code t} peut être fractionnaire (fenêtre partielle). */
        public double turn(double t) {
            if (t <= START) {
                return x0;
            }
            if (t < START + ACCEL) {
                // Intégrale de SPEED · smooth(u).
                double u = (t - START) / ACCEL;
                // ∫₀ᵘ (3s² − 2s³) ds = u³ − u⁴/2, scaled by ACCEL for the time change. At u = 1
                // this gives 0.5·SPEED·ACCEL, matching the cruise formula below.
                return x0 + SPEED * ACCEL * (u * u * u - 0.5 * u * u * u * u);
            }
            if (t < tb) {
                return x0 + 0.5 * SPEED * ACCEL + SPEED * (t - START - ACCEL);
            }
            if (t < land) {
                double u = (t - tb) / brakeTime;
                // Divisé par 1 − EPSILON pour parcourir exactement la distance à l'instant land.
                return xb + (distance * (1 - StrictMath.pow(1 - u, power))) / 0.9997;
            }
            // Au repos, plus le rebond final.
            return finalTurn + recoil(t - land);
        }

        /** Vitesse, en tours par tick. */
        public double speed(double t) {
            if (t <= START || t >= land) {
                return 0;
            }
            if (t < START + ACCEL) {
                return SPEED * smooth((t - START) / ACCEL);
            }
            if (t < tb) {
                return SPEED;
            }
            // This is the derivative of turn() during braking: it starts at SPEED and reaches
            // SPEED·EPSILON^((p−1)/p) at land.
            return SPEED * StrictMath.pow(1 - (t - tb) / brakeTime, power - 1);
        }

        /** Angle de rendu, en degrés. */
        public double angle(double t) {
            return turn(t) * DEGREES;
        }

        public int from() {
            return from;
        }

        public int stop() {
            return stop;
        }

        /** Graine des tirages. */
        public long seed() {
            return seed;
        }

        /** Le résultat du segment d'arrivée. */
        public FortuneWheelGame.Result result() {
            return result;
        }

        /** Premier tick entier où la roue est arrêtée. */
        public int landTick() {
            return (int) Math.ceil(land);
        }

        public boolean landed(double t) {
            return t >= land;
        }

        /** Tick où le résultat devient lisible à l'écran. */
        public int resultTick() {
            return resultTick;
        }

        /** Fin de la célébration. */
        public int endTick() {
            return endTick;
        }

        /** Tick où la roue est de nouveau prête. */
        public int readyTick() {
            return resultTick + READY[result.kind().ordinal()];
        }

        /** Durée de la célébration, en ticks. */
        public int celebration() {
            return CELEBRATION[result.kind().ordinal()];
        }

        /** Les sons du tour, triés par tick. */
        public List<Cue> cues() {
            return cues;
        }

        /** L'instant où le tour atteint {@code stops}, par dichotomie. */
        private double timeOf(double stops) {
            // Assumes turn is non-decreasing on [START, land]. A target outside that range returns
            // an end of the interval. 48 halvings shrink the bracket to about land·2^-48 ticks.
            double lo = START;
            double hi = land;
            for (int i = 0; i < 48; i++) {
                double mid = 0.5 * (lo + hi);
                if (turn(mid) < stops) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            return 0.5 * (lo + hi);
        }

        private List<Cue> makeCues() {
            List<Cue> out = new ArrayList<>();
            out.add(new Cue(0, Sound.SPIN, 1.0f, 1.0f));

            // Le souffle de la rotation, dont la hauteur suit la vitesse et alterne légèrement d'un son à l'autre.
            int n = 0;
            // One whirr every 7 ticks from tick 6, stopping 4 ticks before land. The speed test
            // applies only after acceleration, since speed is still low while the wheel ramps up.
            for (int t = START + 2; t < land - 4; t += 7, n++) {
                double s = speed(t);
                if (t > START + ACCEL && s < 0.48) {
                    break;
                }
                float amp = 0.5f;
                double pitch = (n % 2 == 0 ? 1.0 : 0.97) * (0.62 + 0.42 * Math.min(1.0, s / SPEED));
                out.add(new Cue(t, Sound.WHIRR, amp, (float) pitch));
            }

            // Les cliquets : un clic par cran franchi, seulement quand la roue est assez lente
            // pour qu'on les distingue ; plus elle ralentit, plus le clic est fort.
            for (long k = (long) Math.floor(x0 - 0.5) + 1; k + 0.5 < finalTurn - 1e-9; k++) {
                double s = speed(timeOf(k + 0.5));
                // The negated test also lets a NaN speed click. Volume runs from 0.34 at
                // CLICK_SPEED up to 0.60 at rest, and pitch cycles through 0.92, 0.97 and 1.02.
                if (!(s > CLICK_SPEED)) {
                    double amp = 0.34 + 0.26 * (1 - s / CLICK_SPEED);
                    out.add(new Cue((int) Math.round(timeOf(k + 0.5)), Sound.CLICK,
                            (float) amp, 0.92f + 0.05f * Math.floorMod(k, 3)));
                }
            }

            // L'arrêt de la roue.
            out.add(new Cue((int) Math.ceil(land), Sound.STOP, 0.9f, 1.0f));

            // At the same tick, cues follow the Sound declaration order, so reordering that enum
            // changes playback order.
            out.sort((a, b) -> a.tick() != b.tick() ? Integer.compare(a.tick(), b.tick())
                    : a.sound().compareTo(b.sound()));
            return out;
        }

        /**
         * Courbe du claquoir, échantillonnée tous les FLAP_STEP ticks et calculée au premier appel de
         * {@link #flapper(double)}.
         */
        private volatile double[] flap;

        /** Angle du claquoir, en degrés, à {@code t} ticks, interpolé dans la courbe simulée. */
        public double flapper(double t) {
            double[] f;
            if ((f = flap) == null) f = (flap = simulateFlapper()) ;
            // Returns 0 before tick 0 and after the simulated tail.
            if (t <= 0) return 0;
            double u = t / FLAP_STEP;
            int i = (int) Math.floor(u);
            if (i + 1 >= f.length) return 0;
            double d = u - i;
            return f[i] * (1 - d) + f[i + 1] * d;
        }

        private double[] simulateFlapper() {
            // The two extra samples keep f[i + 1] inside the array up to land + FLAP_TAIL.
            int n = (int) Math.ceil((land + FLAP_TAIL) / FLAP_STEP) + 2;
            double[] out = new double[n];
            double ang = 0, vel = 0;
            // Oscillateur amorti : pulsation propre et amortissement.
            final double w = 2 * Math.PI / FLAP_PERIOD;
            final double k = w * w;
            final double b = 2 * FLAP_ZETA * w;
            boolean fired = false;

            for (int i = 0; i < n; i++) {
                double t = i * FLAP_STEP;
                out[i] = ang;
                double a = ang;
                // Velocity is updated first, and the angle then uses the new velocity
                // (semi-implicit Euler).
                vel += (-k * ang - b * vel) * FLAP_STEP;
                ang += vel * FLAP_STEP;
                // Butée à FLAP_LIMIT : rebond amorti s'il y arrive lancé.
                if (Math.abs(ang) > FLAP_LIMIT) {
                    ang = Math.copySign(FLAP_LIMIT, ang);
                    // Bounces only when moving into the stop, reversing at a quarter of the speed.
                    if (vel * ang > 0) { vel *= -0.25; }
                }
                    // Tant que la roue tourne, les picots soulèvent le claquoir ; à l'arrêt, un dernier coup le relâche.
                    if (t < land) {
                        // Sur la fin de chaque cran, le picot pousse le claquoir jusqu'à FLAP_MAX.
                        double phase = turn(t + FLAP_STEP) + 0.5;
                        double f = phase - Math.floor(phase);
                        if (f >= 1 - CONTACT && phase > x0 + 0.5) {
                            double lower = FLAP_MAX * (f - (1 - CONTACT)) / CONTACT;
                            if (ang < lower) {
                                ang = lower;
                                vel = (lower - a) / FLAP_STEP;
                            }
                        }
                    } else if (!fired) {
                        fired = true;
                        vel += FLAP_KICK; // une seule fois, à l'arrêt
                    }
                }
            double[] prefix = new double[n + 1];
            for (int i = 0; i < n; i++) {
                prefix[i + 1] = prefix[i] + out[i];
            }
            // Moyenne glissante sur ±20 pas, mêlée au signal brut selon la vitesse :
            // lissée quand la roue file, nette au ralenti.
            int window = Math.round(20);
            double[] smoothed = new double[n];
            for (int i = 0; i < n; i++) {
                int lo = Math.max(0, i - window);
                int hi = Math.min(n, i + window + 1);
                double mean = (prefix[hi] - prefix[lo]) / (hi - lo);
                double spinning = smooth((speed(i * FLAP_STEP) - 0.4) / 0.35);
                    smoothed[i] = out[i] * (1 - spinning) + mean * spinning;
            }
            return smoothed;
        }

        /** Vrai tant que la roue tourne. */
        private boolean spinning(double t) {
            return t >= 0 && t < land;
        }

        /** Ticks écoulés depuis le résultat affiché — négatif avant. */
        private double sinceResult(double t) {
            return t - resultTick;
        }

        /** Vrai pendant la célébration d'un gain. */
        private boolean celebrating(double t) {
            double s = sinceResult(t);
            // Relies on every kind declared from WIN onward being a win.
            return s >= 0 && s < CELEBRATION[result.kind().ordinal()]
                    && result.kind().ordinal() >= FortuneWheelGame.Kind.WIN.ordinal();
        }

        /**
         * Allumage de l'ampoule {@code i} à {@code t} ticks, entre 0 et 1.
         *
         * Pendant la rotation, une ampoule sur quatre éclaire et le motif suit l'angle ; pendant la
         * célébration, les ampoules clignotent, en alternance pour le jackpot ; sinon toutes sont allumées.
         */
        public double bulb(int i, double t) {
            if (spinning(t)) {
                // One bulb in four is lit, and the pattern moves by one bulb every 2 turns.
                // floorMod on a long handles negative turns.
                return Math.floorMod(i - (long) Math.floor(turn(t) / 2.0), 4) == 0 ? 1.0 : 0.22;
            }
            if (celebrating(t)) {
                // The jackpot alternates every 3 ticks; other wins blink every 4.
                int stage = (int) Math.floor(sinceResult(t) / (result.kind() == FortuneWheelGame.Kind.JACKPOT ? 3.0 : 4.0));
                if (result.kind() == FortuneWheelGame.Kind.JACKPOT) {
                    // Une ampoule sur deux, en alternance.
                    return (stage + i) % 2 == 0 ? 1.0 : 0.22;
                }
                return stage % 2 == 0 ? 1.0 : 0.22;
            }
            return 1.0;
        }

        /** Luminosité, clignotante pendant la célébration d'un gain. */
        public double flash(double t) {
            if (!celebrating(t)) {
                return 1.0;
            }
            return (int) Math.floor(sinceResult(t) / 4.0) % 2 == 0 ? 1.0 : 0.62;
        }
    }
}
