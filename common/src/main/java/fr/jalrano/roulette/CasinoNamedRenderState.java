/*
 * Render-state base that carries an optional machine label and its block-relative position, which
 * CasinoMachineNames fills in.
 */
package fr.jalrano.roulette;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.network.chat.Component;

public abstract class CasinoNamedRenderState extends BlockEntityRenderState {
    public Component machineLabel;
    public double machineLabelX = 0.5D, machineLabelY = 3.3D, machineLabelZ = 0.5D;
}
