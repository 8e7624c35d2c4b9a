package fr.jalrano.roulette;

/** Shared editor contract for wheel-driving machine block entities. */
public interface CasinoConfiguredMachine {
    /**
     * The editor reads and writes settings and identity through these paired accessors.
     */
    CroupierSettings croupierSettings();

    void croupierSettings(CroupierSettings settings);

    CasinoMachineIdentity machineIdentity();

    void machineIdentity(CasinoMachineIdentity identity);
}
