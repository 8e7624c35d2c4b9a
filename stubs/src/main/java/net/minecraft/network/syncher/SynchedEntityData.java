// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData.
package net.minecraft.network.syncher;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private SynchedEntityData() {
    }

    /** Handed to Entity.defineSynchedData; nothing is synced here. */
    public static class Builder {
        public Builder(Entity entity) {
        }
    }
}
