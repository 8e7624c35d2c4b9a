package fr.jalrano.roulette;

/**
 * Keyed poses of the dealer's gestures, read by {@code DealerPlayAnimation}. Per
 * gesture: key times in ticks (the last is its duration), blend weights and one
 * row per key of torsoX, torsoY, torso X/Y/Z rotation, head X/Y/Z rotation, then
 * per arm shoulder X/Y/Z and elbow X.
 */
final class DealerPlayPoses {
    private DealerPlayPoses() {
    }

    /** The idle rest pose (see {@link DealerIdleAnimation}), first and last key of every gesture. */
    private static final float[] REST = {0F, 0F, 0.035F, 0F, 0F, 0.12F, 0F, 0F, -0.3F, 0.04F, 0.07F, -0.95F, -0.3F, -0.04F, -0.07F, -0.95F};

    /** Deal: reach into the shoe, draw the card, release it toward its slot at 14. */
    static final float[] DEAL_T = {0F, 4F, 7F, 10F, 14F, 18F, 22F};
    static final float[] DEAL_W = {0F, 1F, 1F, 1F, 1F, 0.7F, 0F};
    static final float[][] DEAL = {
        REST,
        {1.5F, 0F, 0.1F, 0.12F, 0.12F, 0.3F, -0.6F, -0.03F, -0.53F, 0.07F, 0.09F, -0.64F, -0.41F, -0.88F, -0.48F, -1.12F},
        {2.5F, 0F, 0.12F, 0.25F, 0.26F, 0.35F, -0.75F, -0.04F, -0.85F, 0.03F, 0.09F, -0.09F, -0.72F, -1.2F, -0.84F, -0.1F},
        {1.5F, 0F, 0.2F, 0.12F, 0.12F, 0.35F, -0.4F, -0.02F, -0.4F, 0.08F, 0.07F, -0.96F, -0.74F, -0.63F, -0.58F, -0.6F},
        {0.5F, 0F, 0.26F, 0.02F, 0.05F, 0.3F, 0F, 0F, -0.22F, 0.08F, 0.07F, -1.31F, -1.36F, -0.06F, -0.54F, -0.14F},
        {0.2F, 0F, 0.08F, 0F, 0.02F, 0.2F, 0F, 0F, -0.29F, 0.07F, 0.05F, -1.03F, -0.4F, 0.14F, -0.54F, -1.07F},
        REST};

    /** Flip: the dealing hand turns the hole card over between 4 and 12. */
    static final float[] FLIP_T = {0F, 3F, 6F, 10F, 13F, 16F};
    static final float[] FLIP_W = {0F, 1F, 1F, 1F, 0.6F, 0F};
    static final float[][] FLIP = {
        REST,
        {0.3F, 0F, 0.3F, 0.05F, 0.04F, 0.4F, -0.15F, -0.01F, -0.21F, 0.03F, 0.05F, -1.4F, -1.35F, 0.01F, -0.06F, -0.09F},
        {0.3F, 0F, 0.32F, 0.05F, 0.04F, 0.45F, -0.12F, -0.01F, -0.18F, 0.03F, 0.06F, -1.45F, -1.44F, 0.04F, -0.06F, -0.27F},
        {0.3F, 0F, 0.3F, 0.05F, 0.04F, 0.4F, -0.1F, 0F, -0.21F, 0.03F, 0.06F, -1.4F, -1.43F, 0.09F, -0.05F, -0.09F},
        {0.1F, 0F, 0.1F, 0.02F, 0.02F, 0.25F, 0F, 0F, -0.31F, 0.03F, 0.06F, -1.03F, -0.61F, -0.05F, -0.07F, -0.78F},
        REST};

    /** Peek: the hand lifts the hole card's corner from 5 to 27 while the head bows. */
    static final float[] PEEK_T = {0F, 4F, 10F, 16F, 22F, 26F, 28F};
    static final float[] PEEK_W = {0F, 1F, 1F, 1F, 1F, 0.6F, 0F};
    static final float[][] PEEK = {
        REST,
        {0.3F, 0F, 0.32F, 0.05F, 0.04F, 0.35F, -0.1F, 0F, -0.19F, 0.03F, 0.05F, -1.45F, -1.34F, 0.02F, -0.04F, -0.09F},
        {0.3F, 0.3F, 0.36F, 0.05F, 0.04F, 0.6F, -0.08F, 0F, -0.15F, 0.04F, 0.06F, -1.58F, -1.26F, 0.05F, -0.04F, -0.43F},
        {0.3F, 0.3F, 0.36F, 0.05F, 0.04F, 0.62F, -0.1F, -0.01F, -0.15F, 0.04F, 0.05F, -1.58F, -1.3F, 0.04F, -0.04F, -0.36F},
        {0.3F, 0.2F, 0.34F, 0.05F, 0.04F, 0.55F, -0.08F, 0F, -0.18F, 0.04F, 0.05F, -1.51F, -1.37F, 0.04F, -0.03F, -0.2F},
        {0.1F, 0F, 0.12F, 0.02F, 0.02F, 0.25F, 0F, 0F, -0.28F, 0.04F, 0.05F, -1.09F, -0.58F, -0.08F, -0.02F, -0.83F},
        REST};

    /** Pay: push the winnings forward with the dealing hand. */
    static final float[] PAY_T = {0F, 5F, 12F, 18F, 26F, 36F};
    static final float[] PAY_W = {0F, 1F, 1F, 1F, 1F, 0F};
    static final float[][] PAY = {
        REST,
        {0.3F, 0F, 0.15F, 0F, 0.02F, 0.25F, 0F, 0F, -0.26F, 0.05F, 0.09F, -1.16F, -1.19F, 0.01F, -0.03F, -0.14F},
        {0.4F, 0.3F, 0.42F, 0F, 0.03F, 0.3F, 0F, 0F, -0.1F, 0.1F, 0.09F, -1.7F, -1.54F, 0.14F, 0.02F, -0.08F},
        {0.4F, 0.3F, 0.44F, 0F, 0.03F, 0.3F, 0F, 0F, -0.08F, 0.1F, 0.1F, -1.74F, -1.56F, 0.21F, 0.03F, -0.07F},
        {0.2F, 0F, 0.12F, 0F, 0.02F, 0.2F, 0F, 0F, -0.26F, 0.05F, 0.08F, -1.11F, -0.6F, -0.01F, -0.09F, -0.82F},
        REST};

    /** Collect: the other hand rakes the lost stake back. */
    static final float[] COLLECT_T = {0F, 6F, 12F, 20F, 26F, 34F};
    static final float[] COLLECT_W = {0F, 1F, 1F, 1F, 1F, 0F};
    static final float[][] COLLECT = {
        REST,
        {-0.3F, 0F, 0.3F, -0.05F, -0.03F, 0.25F, 0F, 0F, -1.41F, -0.03F, 0.02F, -0.07F, -0.16F, -0.04F, -0.06F, -1.45F},
        {-0.4F, 0.3F, 0.44F, -0.05F, -0.03F, 0.3F, 0F, 0F, -1.55F, 0.01F, 0.02F, -0.08F, -0.14F, -0.06F, -0.06F, -1.7F},
        {-0.2F, 0F, 0.12F, -0.02F, -0.02F, 0.25F, 0F, 0F, -0.77F, -0.05F, 0.04F, -0.54F, -0.28F, -0.04F, -0.07F, -1.08F},
        {0F, 0F, 0.05F, 0F, 0F, 0.15F, 0F, 0F, -0.42F, 0F, 0.06F, -0.88F, -0.29F, -0.04F, -0.07F, -1F},
        REST};

    /** Push: both palms open in a small shrug. */
    static final float[] PUSH_T = {0F, 6F, 12F, 20F, 32F};
    static final float[] PUSH_W = {0F, 1F, 1F, 1F, 0F};
    static final float[][] PUSH = {
        REST,
        {0F, -0.2F, 0F, 0F, 0F, 0.05F, 0F, 0.1F, -0.58F, 0.09F, 0.13F, -0.98F, -0.58F, -0.09F, -0.13F, -0.98F},
        {0F, -0.3F, -0.02F, 0F, 0F, 0.02F, 0F, 0.12F, -0.62F, 0.13F, 0.16F, -0.94F, -0.62F, -0.13F, -0.16F, -0.94F},
        {0F, -0.1F, 0.02F, 0F, 0F, 0.15F, 0F, 0.06F, -0.43F, 0.03F, 0.11F, -1.08F, -0.43F, -0.03F, -0.11F, -1.08F},
        REST};

    /** Celebrate: both arms up twice. */
    static final float[] CELEBRATE_T = {0F, 5F, 10F, 15F, 21F, 27F, 34F};
    static final float[] CELEBRATE_W = {0F, 1F, 1F, 1F, 1F, 0.8F, 0F};
    static final float[][] CELEBRATE = {
        REST,
        {0F, -0.5F, -0.05F, 0F, 0F, -0.15F, 0F, 0F, -2.6F, 0.1F, -0.35F, -0.35F, -2.6F, -0.1F, 0.35F, -0.35F},
        {0F, 0.2F, 0F, 0F, 0F, -0.05F, 0F, 0F, -2.2F, 0.1F, -0.4F, -0.6F, -2.2F, -0.1F, 0.4F, -0.6F},
        {0F, -0.6F, -0.06F, 0F, 0F, -0.18F, 0F, 0F, -2.7F, 0.1F, -0.3F, -0.3F, -2.7F, -0.1F, 0.3F, -0.3F},
        {0F, 0.1F, 0F, 0F, 0F, 0F, 0F, 0F, -2F, 0.1F, -0.4F, -0.7F, -2F, -0.1F, 0.4F, -0.7F},
        {0F, 0F, 0.02F, 0F, 0F, 0.08F, 0F, 0F, -0.8F, 0.05F, -0.1F, -1F, -0.8F, -0.05F, 0.1F, -1F},
        REST};

    /** Clear: both hands reach wide, then sweep the cards to the tray. */
    static final float[] CLEAR_T = {0F, 4F, 7.5F, 12F, 15F, 18F};
    static final float[] CLEAR_W = {0F, 1F, 1F, 1F, 0.7F, 0F};
    static final float[][] CLEAR = {
        REST,
        {0F, 0.2F, 0.38F, 0F, 0F, 0.35F, 0F, 0F, -1.4F, 0.24F, 0.36F, -0.08F, -1.4F, -0.24F, -0.36F, -0.08F},
        {0F, 0.3F, 0.44F, 0F, 0F, 0.4F, 0F, 0F, -1.44F, 0.28F, 0.36F, -0.07F, -1.44F, -0.28F, -0.36F, -0.07F},
        {0F, 0F, 0.18F, 0F, 0F, 0.35F, 0F, 0F, -1.17F, -0.19F, 0.23F, -0.09F, -1.17F, 0.19F, -0.23F, -0.09F},
        {0F, 0F, 0.08F, 0F, 0F, 0.2F, 0F, 0F, -0.62F, -0.44F, 0.32F, -0.8F, -0.62F, 0.44F, -0.32F, -0.8F},
        REST};

    /** Shuffle: the hands riffle a pack in front of the chest from 3 to 31. */
    static final float[] SHUFFLE_T = {0F, 3F, 7F, 11F, 15F, 19F, 23F, 27F, 31F, 36F};
    static final float[] SHUFFLE_W = {0F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 0F};
    static final float[][] SHUFFLE = {
        REST,
        {0F, 0F, 0.1F, 0F, 0F, 0.35F, 0F, 0F, -0.74F, -0.19F, -0.11F, -0.8F, -0.74F, 0.19F, 0.11F, -0.8F},
        {0F, 0F, 0.1F, 0F, 0F, 0.38F, 0F, 0F, -0.98F, -0.17F, -0.13F, -0.53F, -0.61F, 0.2F, 0.1F, -0.98F},
        {0F, 0F, 0.1F, 0F, 0F, 0.38F, 0F, 0F, -0.69F, -0.24F, -0.07F, -0.88F, -0.95F, 0.19F, 0.18F, -0.55F},
        {0F, 0F, 0.1F, 0F, 0F, 0.38F, 0F, 0F, -0.98F, -0.18F, -0.12F, -0.53F, -0.61F, 0.2F, 0.1F, -0.98F},
        {0F, 0F, 0.1F, 0F, 0F, 0.38F, 0F, 0F, -0.68F, -0.23F, -0.09F, -0.88F, -0.95F, 0.19F, 0.18F, -0.55F},
        {0F, 0F, 0.1F, 0F, 0F, 0.38F, 0F, 0F, -0.98F, -0.18F, -0.12F, -0.53F, -0.61F, 0.2F, 0.1F, -0.98F},
        {0F, 0F, 0.1F, 0F, 0F, 0.38F, 0F, 0F, -0.68F, -0.23F, -0.09F, -0.88F, -0.95F, 0.19F, 0.18F, -0.55F},
        {0F, 0F, 0.1F, 0F, 0F, 0.35F, 0F, 0F, -0.74F, -0.19F, -0.1F, -0.8F, -0.74F, 0.17F, 0.14F, -0.79F},
        REST};
}
