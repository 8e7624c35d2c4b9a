// Stand-in for Fabric's net.fabricmc.fabric.api.networking.v1.PacketSender.
package net.fabricmc.fabric.api.networking.v1;

/** The mod never sends through it. */
public interface PacketSender {
}
