// Stand-in for Minecraft's DamageSource (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What hurt an entity: a kind (msgId), the entity to blame and the entity that touched it. */
public class DamageSource {
    private final String msgId;
    private final Entity causing;
    private final Entity direct;
    private final boolean fire;
    private final boolean bypassesArmor;

    public DamageSource(String msgId, Entity direct, Entity causing, boolean fire, boolean bypassesArmor) {
        this.msgId = msgId;
        this.direct = direct;
        this.causing = causing;
        this.fire = fire;
        this.bypassesArmor = bypassesArmor;
    }

    /** The entity to blame (the shooter for an arrow), or null. */
    public Entity getEntity() {
        return causing;
    }

    public Entity getDirectEntity() {
        return direct;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Minecraft checks these through damage type tags instead.
     */
    public boolean isFire() {
        return fire;
    }

    public boolean bypassesArmor() {
        return bypassesArmor;
    }

    @Override
    public String toString() {
        return "DamageSource(" + msgId + ")";
    }
}
