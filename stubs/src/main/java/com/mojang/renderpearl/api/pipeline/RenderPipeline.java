// Stand-in for Mojang's com.mojang.renderpearl.api.pipeline.RenderPipeline.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

/** A named way to draw; only its name matters here. */
public record RenderPipeline(Identifier location) {
}
