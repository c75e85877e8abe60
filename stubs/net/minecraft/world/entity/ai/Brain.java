// Stand-in for Minecraft's Brain (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** Memories of a mob, some with a time to live in ticks. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();

    /**
     * Any type works here; Minecraft's Brain throws on reading a memory type it was not built
     * with.
     */
    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        expiries.remove(type);
        if (value == null) memories.remove(type); else memories.put(type, value);
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticks) {
        setMemory(type, value);
        if (value != null) expiries.put(type, ticks);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    /** Internal: one tick of memory expiry. */
    public void tick() {
        Iterator<Map.Entry<MemoryModuleType<?>, Long>> it = expiries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<MemoryModuleType<?>, Long> e = it.next();
            long left = e.getValue() - 1;
            if (left <= 0) {
                memories.remove(e.getKey());
                it.remove();
            } else {
                e.setValue(left);
            }
        }
    }
}
