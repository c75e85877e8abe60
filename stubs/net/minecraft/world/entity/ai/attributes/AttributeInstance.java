// Stand-in for Minecraft's AttributeInstance (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/** One attribute of one entity: a base value plus named additive bonuses, kept within the attribute's range. */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<String, Double> bonuses = new LinkedHashMap<>();

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    /**
     * No bonuses can be added here, so this is the clamped base.
     */
    public double getValue() {
        double v = baseValue;
        for (double b : bonuses.values()) v += b;
        return attribute.value().sanitizeValue(v);
    }
}
