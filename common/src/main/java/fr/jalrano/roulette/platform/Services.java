package fr.jalrano.roulette.platform;

import java.util.ServiceLoader;

/**
 * Finds the loader's implementation of a platform interface through {@link ServiceLoader}
 * ({@code META-INF/services} in each loader jar).
 */
public final class Services {

    /**
     * The server-safe platform. {@link CasinoClientPlatform} is never loaded here: its
     * implementations extend client classes, so client code loads it lazily with {@link #load}.
     */
    public static final CasinoPlatform PLATFORM = load(CasinoPlatform.class);

    private Services() {
    }

    /** The first implementation of {@code type} on the mod's class path. */
    public static <T> T load(Class<T> type) {
        return ServiceLoader.load(type, Services.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No implementation of " + type.getName() + " found"));
    }
}
