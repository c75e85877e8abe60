// Stand-in for Minecraft's EntityType (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

/** A kind of entity: id, class (through its factory), size, default attributes, death drops and experience. */
public class EntityType<T extends Entity> {
    /**
     * A plain map filled by the static fields below stands in for the game's entity type registry,
     * so only these types exist and byName finds no other id.
     */
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Zombie> ZOMBIE = monster("zombie", Zombie::new, 0.6F, 1.95F, 20, 3, 0.23, 2)
            .drops("rotten_flesh", 0, 2);
    public static final EntityType<Husk> HUSK = monster("husk", Husk::new, 0.6F, 1.95F, 20, 3, 0.23, 2)
            .drops("rotten_flesh", 0, 2);
    public static final EntityType<Skeleton> SKELETON = monster("skeleton", Skeleton::new, 0.6F, 1.99F, 20, 2, 0.25, 0)
            .drops("bone", 0, 2).drops("arrow", 0, 2);
    public static final EntityType<Stray> STRAY = monster("stray", Stray::new, 0.6F, 1.99F, 20, 2, 0.25, 0)
            .drops("bone", 0, 2).drops("arrow", 0, 2);
    public static final EntityType<Creeper> CREEPER = monster("creeper", Creeper::new, 0.6F, 1.7F, 20, 2, 0.25, 0)
            .drops("gunpowder", 0, 2);
    public static final EntityType<Spider> SPIDER = monster("spider", Spider::new, 1.4F, 0.9F, 16, 2, 0.3, 0)
            .drops("string", 0, 2);
    public static final EntityType<Pillager> PILLAGER = monster("pillager", Pillager::new, 0.6F, 1.95F, 24, 5, 0.35, 0)
            .drops("arrow", 0, 2);
    public static final EntityType<Warden> WARDEN = monster("warden", Warden::new, 0.9F, 2.9F, 500, 30, 0.3, 0)
            .attr(Attributes.KNOCKBACK_RESISTANCE, 1.0).drops("sculk_catalyst", 1, 1);
    public static final EntityType<Breeze> BREEZE = monster("breeze", Breeze::new, 0.6F, 1.77F, 30, 2, 0.63, 0)
            .drops("breeze_rod", 1, 2);
    public static final EntityType<Slime> SLIME = monster("slime", Slime::new, 0.52F, 0.52F, 1, 1, 0.3, 0)
            .drops("slime_ball", 0, 2);
    public static final EntityType<MagmaCube> MAGMA_CUBE = monster("magma_cube", MagmaCube::new, 0.52F, 0.52F, 1, 3, 0.3, 0)
            .drops("magma_cream", 0, 1);
    public static final EntityType<Villager> VILLAGER = living("villager", Villager::new, 0.6F, 1.95F, 20, 0.5);
    public static final EntityType<Horse> HORSE = living("horse", Horse::new, 1.3965F, 1.6F, 22, 0.225)
            .drops("leather", 0, 2);
    public static final EntityType<Cow> COW = living("cow", Cow::new, 0.9F, 1.4F, 10, 0.2)
            .drops("beef", 1, 3).drops("leather", 0, 2);
    public static final EntityType<Sheep> SHEEP = living("sheep", Sheep::new, 0.9F, 1.3F, 8, 0.23)
            .drops("mutton", 1, 2).drops("white_wool", 1, 1);
    public static final EntityType<Pig> PIG = living("pig", Pig::new, 0.9F, 0.9F, 10, 0.25)
            .drops("porkchop", 1, 3);
    public static final EntityType<Chicken> CHICKEN = living("chicken", Chicken::new, 0.4F, 0.7F, 4, 0.25)
            .drops("chicken", 1, 1).drops("feather", 0, 2);
    public static final EntityType<Rabbit> RABBIT = living("rabbit", Rabbit::new, 0.4F, 0.5F, 3, 0.3)
            .drops("rabbit", 0, 1).drops("rabbit_hide", 0, 1);
    public static final EntityType<MushroomCow> MOOSHROOM = living("mooshroom", MushroomCow::new, 0.9F, 1.4F, 10, 0.2)
            .drops("beef", 1, 3).drops("leather", 0, 2);
    public static final EntityType<Cod> COD = living("cod", Cod::new, 0.5F, 0.3F, 3, 0.7)
            .drops("cod", 1, 1);
    public static final EntityType<Salmon> SALMON = living("salmon", Salmon::new, 0.7F, 0.4F, 3, 0.7)
            .drops("salmon", 1, 1);
    public static final EntityType<Pufferfish> PUFFERFISH = living("pufferfish", Pufferfish::new, 0.7F, 0.7F, 3, 0.7)
            .drops("pufferfish", 1, 1);
    public static final EntityType<TropicalFish> TROPICAL_FISH = living("tropical_fish", TropicalFish::new, 0.5F, 0.4F, 3, 0.7)
            .drops("tropical_fish", 1, 1);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0.0F, 0.0F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK =
            register("falling_block", FallingBlockEntity::new, 0.98F, 0.98F);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F);
    public static final EntityType<Player> PLAYER = EntityType.<Player>register("player", null, 0.6F, 1.8F)
            .attr(Attributes.MAX_HEALTH, 20).attr(Attributes.ATTACK_DAMAGE, 1).attr(Attributes.MOVEMENT_SPEED, 0.1);

    /** Makes an entity of a type in a level. */
    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** One death drop: item id and count range. */
    public record Drop(String item, int min, int max) {
    }

    private final String id;
    private final Factory<T> factory;
    private final float width;
    private final float height;
    private final Map<Holder<Attribute>, Double> attributes = new LinkedHashMap<>();
    private final List<Drop> drops = new java.util.ArrayList<>();
    private int experience;

    private EntityType(String id, Factory<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, Factory<T> factory, float w, float h) {
        EntityType<T> type = new EntityType<>("minecraft:" + name, factory, w, h);
        BY_ID.put(type.id, type);
        return type;
    }

    private static <T extends Entity> EntityType<T> living(String name, Factory<T> factory, float w, float h,
                                                           double health, double speed) {
        EntityType<T> type = register(name, factory, w, h)
                .attr(Attributes.MAX_HEALTH, health).attr(Attributes.MOVEMENT_SPEED, speed);
        // Experience here is one fixed count for every entity of the type: 2 for these and 5 for
        // monsters. The game works it out for each entity; animals, for instance, give a random 1
        // to 3.
        type.experience = 2;
        return type;
    }

    private static <T extends Entity> EntityType<T> monster(String name, Factory<T> factory, float w, float h,
                                                            double health, double damage, double speed, double armor) {
        EntityType<T> type = living(name, factory, w, h, health, speed)
                .attr(Attributes.ATTACK_DAMAGE, damage).attr(Attributes.ARMOR, armor);
        type.experience = 5;
        return type;
    }

    private EntityType<T> attr(Holder<Attribute> attribute, double value) {
        attributes.put(attribute, value);
        return this;
    }

    /**
     * Death drops are fixed item ids and count ranges. The game uses loot tables instead, so
     * looting, cooked drops from burning mobs and player-kill-only drops do not happen here.
     */
    private EntityType<T> drops(String item, int min, int max) {
        drops.add(new Drop(item, min, max));
        return this;
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return ResourceLocation.parse(type.id);
    }

    /** "zombie" or "minecraft:zombie"; null if unknown. */
    public static EntityType<?> byName(String id) {
        return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
    }

    /** "minecraft:zombie". */
    public String id() {
        return id;
    }

    /** English name, e.g. "Magma Cube". */
    public String getDisplayName() {
        StringBuilder sb = new StringBuilder();
        for (String part : id.substring(id.indexOf(':') + 1).split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Default attribute values for living entities of this type (attack damage only where the type has it). */
    public Map<Holder<Attribute>, Double> defaultAttributes() {
        // Default attributes are kept on the type here; in the game they come from a separate
        // table of attribute suppliers for each type.
        return attributes;
    }

    public List<Drop> drops() {
        return drops;
    }

    public int experience() {
        return experience;
    }

    @Override
    public String toString() {
        return id;
    }
}
