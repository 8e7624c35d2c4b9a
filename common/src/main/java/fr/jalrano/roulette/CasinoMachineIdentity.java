package fr.jalrano.roulette;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/*
 * The player-chosen identity of one machine: a free-text name (blank = unnamed) and its
 * number. The name is capped at 64 characters; control and formatting codes are refused.
 */
public record CasinoMachineIdentity(String name, int number) {
    public static final CasinoMachineIdentity EMPTY = new CasinoMachineIdentity("", 0);

    /**
     * Missing fields fall back to "" and 0, the same values as EMPTY. Decoding goes through the
     * validating constructor, so a bad stored name throws.
     */
    public static final Codec<CasinoMachineIdentity> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("name", "").forGetter(CasinoMachineIdentity::name),
            Codec.INT.optionalFieldOf("number", 0).forGetter(CasinoMachineIdentity::number))
            .apply(i, CasinoMachineIdentity::new));

    public CasinoMachineIdentity(String name, int number) {
        // The 64-character limit is checked before stripping, so leading and trailing whitespace
        // counts toward it.
        if (name == null || name.length() > 64 || number < 0
                || name.codePoints().anyMatch(code -> Character.isISOControl(code) || code == '§'))
            throw new IllegalArgumentException(
                    "machine name must be at most 64 characters, without control or formatting codes");
        // Only the stripped name is kept, so a whitespace-only name is stored as blank.
        this.name = name.strip();
        this.number = number;
    }
}
