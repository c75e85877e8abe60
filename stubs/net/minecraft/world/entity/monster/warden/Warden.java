// Stand-in for Minecraft's Warden (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * A warden: anger per entity (80+ makes it a target), a brain whose attack-target memory it follows, and, after a
 * minute without a target and no dig cooldown, it digs into the ground and is gone.
 */
public class Warden extends Monster {
    private static final int ANGRY = 80;
    private static final int MAX_ANGER = 150;
    private static final int IDLE_BEFORE_DIG = 1200;
    private static final int DIG_TIME = 100;

    private final Brain<Warden> brain = new Brain<>();
    private final Map<Entity, Integer> anger = new HashMap<>();
    private int idleTicks;
    private int digTicks;

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    public Brain<Warden> getBrain() {
        return brain;
    }

    /**
     * The sound flag is ignored; Minecraft's Warden plays a listening sound when it is true, and
     * also checks that the entity can be targeted and resets the dig cooldown, which this stub
     * skips.
     */
    public void increaseAngerAt(Entity entity, int amount, boolean playListeningSound) {
        anger.merge(entity, amount, (a, b) -> Math.min(MAX_ANGER, a + b));
    }

    @Override
    protected void aiStep() {
        brain.tick();
        if (tickCount % 20 == 0) anger.replaceAll((e, a) -> Math.max(0, a - 1));
        anger.entrySet().removeIf(e -> !e.getKey().isAlive() || e.getValue() <= 0);
        if (getTarget() == null) {
            LivingEntity remembered = brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
            if (remembered != null && remembered.isAlive() && remembered.level() == level()) {
                setTarget(remembered);
            } else {
                anger.entrySet().stream()
                        .filter(e -> e.getValue() >= ANGRY && e.getKey() instanceof LivingEntity)
                        .max(Map.Entry.comparingByValue())
                        .ifPresent(e -> setTarget((LivingEntity) e.getKey()));
            }
        }
        super.aiStep();
        if (isRemoved() || isDeadOrDying()) return;
        if (hasPose(Pose.DIGGING)) {
            setDeltaMovement(0, getDeltaMovement().y, 0);
            if (++digTicks >= DIG_TIME) discard();
            return;
        }
        digTicks = 0;
        idleTicks = getTarget() == null ? idleTicks + 1 : 0;
        if (idleTicks >= IDLE_BEFORE_DIG && !brain.hasMemoryValue(MemoryModuleType.DIG_COOLDOWN)) {
            setPose(Pose.DIGGING);
        }
    }
}
