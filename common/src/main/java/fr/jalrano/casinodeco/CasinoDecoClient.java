package fr.jalrano.casinodeco;

import fr.jalrano.roulette.MineVegasClient;

import net.minecraft.client.renderer.entity.NoopRenderer;

/**
 * Client-only registrations.
 */
public final class CasinoDecoClient {

    private CasinoDecoClient() {
    }

    /**
     * This registers a renderer that draws nothing, so the seat type still has a renderer on the
     * client.
     */
    public static void registerEntityRenderers(MineVegasClient.EntityRendererRegistrar registrar) {
        // The seat entity has no visible model.
        registrar.register(CasinoDecoMod.SEAT, NoopRenderer::new);
    }
}
