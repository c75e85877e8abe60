// Stand-in for Minecraft's Camera (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the view is: the local player's eyes. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);

    public Vec3 getPosition() {
        return position;
    }

    /** Internal: moves the camera. */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
