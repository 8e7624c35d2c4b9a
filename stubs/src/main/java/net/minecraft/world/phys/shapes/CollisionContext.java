// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext.
package net.minecraft.world.phys.shapes;

/** Who asks for a shape; the stand-in never looks inside. */
public interface CollisionContext {
    /** Host: the context of no entity. */
    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    final class Empty implements CollisionContext {
        private static final Empty INSTANCE = new Empty();

        private Empty() {}
    }
}
