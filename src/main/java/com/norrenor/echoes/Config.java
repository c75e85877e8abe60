/*
 * Declares the mod's tunable settings as one NeoForge config spec. A single static builder records
 * each define or defineInRange call while the class initialises, and the final field turns
 * everything recorded into the spec that gets registered. Each public field is a handle that other
 * code reads for the current value, and the defaults and allowed ranges are fixed here. Java
 * initialises static fields from top to bottom, so a new setting only becomes part of the spec if
 * it is declared above SPEC.
 */
package com.norrenor.echoes;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state and is never instantiated. Every key uses the dotted path prefix
 * "echoes.", so NeoForge places all of them in one echoes section of the generated config file.
 */
public class Config {
    /**
     * One shared, mutable builder. Each chained call appends one entry, so the declaration order
     * below becomes the entry order in the generated file.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Range bounds are inclusive: 0 and 1000 are both accepted. A stored value outside them is
     * treated as invalid by the spec and is not used as given.
     */
    public static final ModConfigSpec.IntValue CORRUPTION_ON_KILL = BUILDER
            .comment("Corruption points gained when a player kills an entity.")
            .defineInRange("echoes.corruptionOnKill", 2, 0, 1000);

    /**
     * At the defaults, one hit on a player (5) adds as much corruption as two and a half kills at
     * 2 each.
     */
    public static final ModConfigSpec.IntValue CORRUPTION_ON_PVP = BUILDER
            .comment("Corruption points gained when a player attacks another player.")
            .defineInRange("echoes.corruptionOnPvp", 5, 0, 1000);

    /**
     * Zero is inside the range, so a placement can be made to award nothing without the key being
     * invalid.
     */
    public static final ModConfigSpec.IntValue HARMONY_ON_BUILD = BUILDER
            .comment("Harmony points gained when a player places a block.")
            .defineInRange("echoes.harmonyOnBuild", 1, 0, 1000);

    /**
     * The limit counts remembered positions per player, not bytes. The upper bound of 10 000 000
     * caps how large one player's memory can be set. Zero is inside the range, and the help text
     * treats it as turning the protection off.
     */
    public static final ModConfigSpec.IntValue HARMONY_PLACEMENT_MEMORY_LIMIT = BUILDER
            .comment("Anti-duplication memory: max number of positions remembered per player as 'already",
                     "rewarded with harmony for a placement'. Once a player has gained harmony for placing",
                     "a block at a given position, they cannot gain harmony at that same position again,",
                     "even after breaking the block. Prevents the place->break->replace exploit.",
                     "When the memory is full, the oldest entries are evicted (FIFO) so long-time builders",
                     "are not penalised. Set to 0 to disable the protection entirely.",
                     "Default 50 000 = enough for very large bases without ever evicting.")
            .defineInRange("echoes.harmonyPlacementMemoryLimit", 50000, 0, 10_000_000);

    /**
     * Twice the build reward at the defaults: one harvest (2) equals two placements (1 each).
     */
    public static final ModConfigSpec.IntValue HARMONY_ON_FARM = BUILDER
            .comment("Harmony points gained when harvesting a crop-like block.")
            .defineInRange("echoes.harmonyOnFarm", 2, 0, 1000);

    public static final ModConfigSpec.IntValue HARMONY_ON_HOSTILE_KILL = BUILDER
            .comment("Harmony points gained when a player kills an aggressive (hostile) mob.")
            .defineInRange("echoes.harmonyOnHostileKill", 1, 0, 1000);

    /**
     * Counted per completed trade, so ten trades at the default add 10 harmony.
     */
    public static final ModConfigSpec.IntValue HARMONY_ON_VILLAGER_TRADE = BUILDER
            .comment("Harmony points gained for each completed trade with a villager.")
            .defineInRange("echoes.harmonyOnVillagerTrade", 1, 0, 1000);

    /**
     * Three times the ordinary kill default of 2, so one villager or horse kill (6) adds as much
     * corruption as three other kills.
     */
    public static final ModConfigSpec.IntValue CORRUPTION_ON_INNOCENT_KILL = BUILDER
            .comment("Corruption points gained when killing an innocent entity (villager or horse).")
            .defineInRange("echoes.corruptionOnInnocentKill", 6, 0, 1000);

    /**
     * The minimum is 1 rather than 0, so the configured streak length is never zero. At the
     * defaults of 5 and 3, ten passive kills cross the threshold twice, which gives 6 corruption
     * under the rule the next key's help text describes.
     */
    public static final ModConfigSpec.IntValue PASSIVE_STREAK_LENGTH = BUILDER
            .comment("Number of passive mob kills (cow, sheep, chicken, fox, etc.) needed to trigger a corruption penalty.")
            .defineInRange("echoes.passiveStreakLength", 5, 1, 1000);

    /**
     * Works only together with the streak length above. Setting this to 0 leaves the streak
     * counting in place while the amount added becomes nothing.
     */
    public static final ModConfigSpec.IntValue CORRUPTION_PER_PASSIVE_STREAK = BUILDER
            .comment("Corruption points added each time the player crosses a passive-kill streak threshold.")
            .defineInRange("echoes.corruptionPerPassiveStreak", 3, 0, 1000);

    /**
     * The upper bound of 10000 is ten times that of the other scoring keys. The default of 20
     * equals twenty block placements at the default build reward.
     */
    public static final ModConfigSpec.IntValue HARMONY_ON_BOSS_KILL = BUILDER
            .comment("Harmony points awarded to the player who kills the Echo Overlord boss.")
            .defineInRange("echoes.harmonyOnBossKill", 20, 0, 10000);

    /**
     * Measured in the same corruption points the scoring keys above add. At 2 per kill, twenty
     * ordinary kills reach the default of 40.
     */
    public static final ModConfigSpec.IntValue CORRUPTION_PEACE_THRESHOLD = BUILDER
            .comment("Corruption points at which certain hostile mobs (pillagers, skeletons, creepers)",
                     "stop attacking the player, recognising them as a kindred darkness.")
            .defineInRange("echoes.corruptionPeaceThreshold", 40, 0, 1000);

    /**
     * Shares its default of 40 with the peace threshold, so at the defaults both reactions begin
     * at the same corruption total. The two are separate keys, and changing one does not move the
     * other.
     */
    public static final ModConfigSpec.IntValue CORRUPTION_VILLAGER_REFUSE_THRESHOLD = BUILDER
            .comment("Corruption points at which villagers refuse to trade with the player",
                     "(unless harmony is at least HARMONY_VILLAGER_FORGIVENESS_THRESHOLD).")
            .defineInRange("echoes.corruptionVillagerRefuseThreshold", 40, 0, 1000);

    /**
     * A low bar at the defaults: three block placements at 1 harmony each reach 3.
     */
    public static final ModConfigSpec.IntValue HARMONY_VILLAGER_FORGIVENESS_THRESHOLD = BUILDER
            .comment("Harmony threshold that 'forgives' a corrupted player so villagers will trade again,",
                     "even if their corruption is high.")
            .defineInRange("echoes.harmonyVillagerForgivenessThreshold", 3, 0, 1000);

    /**
     * Validated on its own range only. Nothing in the spec requires this value to stay above the
     * forgiveness threshold; the defaults just happen to be 35 and 3.
     */
    public static final ModConfigSpec.IntValue HARMONY_VILLAGER_DISCOUNT_THRESHOLD = BUILDER
            .comment("Harmony threshold at which villagers reward the player with discounts",
                     "(Hero of the Village effect) and small bonus emeralds when trading.")
            .defineInRange("echoes.harmonyVillagerDiscountThreshold", 35, 0, 1000);

    public static final ModConfigSpec.BooleanValue BOSS_SPAWN_ENABLED = BUILDER
            .comment("If true, the Echo Overlord boss can spawn naturally near the strongest player.")
            .define("echoes.bossSpawnEnabled", true);

    public static final ModConfigSpec.BooleanValue BOSS_RESET_ON_KILL_PLAYER = BUILDER
            .comment("If true, when the Echo Overlord kills a player, that player's corruption and harmony are reset to 0.")
            .define("echoes.bossResetOnKillPlayer", true);

    public static final ModConfigSpec.BooleanValue BOSS_AWAKENING_CINEMATIC = BUILDER
            .comment("If true, the Echo Overlord summons trigger an awakening cinematic (darkness, lightning, sound) for nearby players.")
            .define("echoes.bossAwakeningCinematic", true);

    /**
     * Switches the whole daily adventure feature on or off. The two distance keys that follow are
     * read only when it is true.
     */
    public static final ModConfigSpec.BooleanValue DAILY_ADVENTURE_ENABLED = BUILDER
            .comment("If true, every new in-game day a random adventure structure (dungeon, ruin, monolith, ...) appears in the world.")
            .define("echoes.dailyAdventureEnabled", true);

    /**
     * The minimum and maximum are separate keys with overlapping ranges (this one goes up to 5000,
     * the maximum down to 64). The spec checks each against its own bounds and never compares the
     * two.
     */
    public static final ModConfigSpec.IntValue DAILY_ADVENTURE_MIN_DISTANCE = BUILDER
            .comment("Minimum distance (in blocks) at which a daily adventure can spawn from the chosen player.")
            .defineInRange("echoes.dailyAdventureMinDistance", 150, 32, 5000);

    /**
     * Default 400 against a minimum of 150 gives a spawn band 250 blocks deep around the chosen
     * player.
     */
    public static final ModConfigSpec.IntValue DAILY_ADVENTURE_MAX_DISTANCE = BUILDER
            .comment("Maximum distance (in blocks) at which a daily adventure can spawn from the chosen player.")
            .defineInRange("echoes.dailyAdventureMaxDistance", 400, 64, 10000);

    /**
     * The minimum of 1 keeps the threshold from being zero, and Integer.MAX_VALUE leaves the top
     * effectively open. The default is 250 block breaks for one chunk.
     */
    public static final ModConfigSpec.IntValue MINED_ZONE_THRESHOLD = BUILDER
            .comment("Block break threshold to mark a chunk as heavily mined.")
            .defineInRange("echoes.minedZoneThreshold", 250, 1, Integer.MAX_VALUE);

    /**
     * Ten times lower than the mined threshold at the defaults (25 against 250), because PvP
     * activity counts are far smaller than block break counts.
     */
    public static final ModConfigSpec.IntValue WAR_ZONE_THRESHOLD = BUILDER
            .comment("PvP activity threshold to mark a chunk as a war zone.")
            .defineInRange("echoes.warZoneThreshold", 25, 1, Integer.MAX_VALUE);

    // === Memory Convergence (rare cinematic event at the hottest echo chunk) ===
    public static final ModConfigSpec.BooleanValue CONVERGENCE_ENABLED = BUILDER
            .comment("If true, rare server-wide 'Memory Convergence' events can occur at the hottest echo chunk.")
            .define("echoes.convergenceEnabled", true);

    /**
     * Compared against the single highest chunk danger score, not a sum. The upper bound of 10 000
     * 000 lets it be set high enough that it is effectively never reached.
     */
    public static final ModConfigSpec.IntValue CONVERGENCE_MIN_DANGER_SCORE = BUILDER
            .comment("Chunk danger score (global max) required to start a Convergence. Higher = rarer, more 'earned' events.")
            .defineInRange("echoes.convergenceMinDangerScore", 480, 1, 10_000_000);

    /**
     * The default of 96000 ticks divided by 24000 is four in-game days. The lower bound of 1200
     * ticks is one minute at 20 ticks per second. Integer.MAX_VALUE ticks is roughly 3.4 years of
     * real time.
     */
    public static final ModConfigSpec.IntValue CONVERGENCE_COOLDOWN_TICKS = BUILDER
            .comment("Minimum ticks between Convergence events in the same save (24000 = 1 in-game day).")
            .defineInRange("echoes.convergenceCooldownTicks", 96000, 1200, Integer.MAX_VALUE);

    public static final ModConfigSpec.BooleanValue CINEMATIC_STORM = BUILDER
            .comment("If true, Convergence briefly forces rain+thunder in the Overworld (global cinematic, short).")
            .define("echoes.cinematicStorm", true);

    /**
     * The range of 20 to 12000 ticks spans one second to ten minutes at 20 ticks per second. It
     * only takes effect when the storm flag above is true.
     */
    public static final ModConfigSpec.IntValue CINEMATIC_STORM_RAIN_TICKS = BUILDER
            .comment("Rain/thunder duration in ticks when cinematic storm is enabled (200 = 10 seconds).")
            .defineInRange("echoes.cinematicStormRainTicks", 200, 20, 12000);

    // =====================================================================
    // === Living Volcanoes (rare procedural volcanoes with lifecycle)
    // =====================================================================
    public static final ModConfigSpec.BooleanValue VOLCANO_ENABLED = BUILDER
            .comment(
                "If true, the Living Volcanoes system is active (rare procedural volcanoes",
                "with lifecycle, eruptions, earthquakes and a Magma Overlord boss).")
            .define("echoes.volcanoEnabled", true);

    /**
     * The range of 1 to 10 means at least one volcano is always allowed while the system is on.
     */
    public static final ModConfigSpec.IntValue VOLCANO_MAX_PER_DIMENSION = BUILDER
            .comment(
                "Maximum simultaneous volcanoes per dimension. Default 4: at most 4 volcanoes",
                "across the entire world at any time. Increase for more chaos, decrease for survival friendliness.")
            .defineInRange("echoes.volcanoMaxPerDimension", 4, 1, 10);

    /**
     * Read as a fraction of 1000, so the range of 0 to 1000 spans 0% to 100% per day before any
     * boost. The default of 30 works out to 30/1000 = 3%.
     */
    public static final ModConfigSpec.IntValue VOLCANO_SPAWN_CHANCE_PER_DAY = BUILDER
            .comment(
                "Base probability (out of 1000) per in-game day that a new volcano emerges in a fitting biome.",
                "Effective chance is multiplied by the corruption multiplier (see CORRUPTION_SPAWN_BOOST_PERCENT).",
                "Default 30 = 3% per day at corruption 0, up to 9% at corruption 100. With max 4 volcanoes total,",
                "you'll typically see one new volcano every ~30 in-game days.")
            .defineInRange("echoes.volcanoSpawnChancePerDay", 30, 0, 1000);

    /**
     * Like the adventure distances, the minimum and maximum ranges overlap (up to 5000 here, down
     * to 128 for the maximum), and each key is validated independently.
     */
    public static final ModConfigSpec.IntValue VOLCANO_MIN_DISTANCE_FROM_PLAYER = BUILDER
            .comment("Minimum distance (blocks) at which a new volcano emerges from any player.")
            .defineInRange("echoes.volcanoMinDistance", 200, 64, 5000);

    public static final ModConfigSpec.IntValue VOLCANO_MAX_DISTANCE_FROM_PLAYER = BUILDER
            .comment("Maximum distance (blocks) at which a new volcano emerges from the chosen player.")
            .defineInRange("echoes.volcanoMaxDistance", 600, 128, 10000);

    /**
     * Bounded between 32 and 500 blocks. The default of 150 blocks is far wider than the tornado's
     * default outer radius of 36.
     */
    public static final ModConfigSpec.IntValue VOLCANO_ERUPTION_RADIUS = BUILDER
            .comment("Effect radius (blocks) of an eruption: ejected blocks land within this distance.")
            .defineInRange("echoes.volcanoEruptionRadius", 150, 32, 500);

    /**
     * The lower bound of 1200 ticks keeps at least one real minute between eruptions of the same
     * volcano.
     */
    public static final ModConfigSpec.IntValue VOLCANO_ERUPTION_COOLDOWN_TICKS = BUILDER
            .comment(
                "Minimum ticks between two eruptions of the same volcano (24000 = 1 in-game day).",
                "Default 72000 = 3 in-game days. Eruptions are rare and dramatic events; raise this to make them rarer.")
            .defineInRange("echoes.volcanoEruptionCooldownTicks", 72000, 1200, Integer.MAX_VALUE);

    /**
     * Added once per qualifying block break. At the default of 1, a hundred deep breaks add 100
     * pressure, about what twelve and a half explosions add at the default of 8.
     */
    public static final ModConfigSpec.IntValue VOLCANO_PRESSURE_PER_DEEP_MINE = BUILDER
            .comment("Pressure added to the nearest volcano when a player breaks a block at Y < 30.")
            .defineInRange("echoes.volcanoPressurePerDeepMine", 1, 0, 100);

    public static final ModConfigSpec.IntValue VOLCANO_PRESSURE_PER_EXPLOSION = BUILDER
            .comment("Pressure added to the nearest volcano when an explosion occurs nearby.")
            .defineInRange("echoes.volcanoPressurePerExplosion", 8, 0, 100);

    /**
     * At the default of 80, the base chance is 80/1000 = 8%. With the corruption boost at its
     * default of 300 and a fully corrupted player, the help texts put it at 24%.
     */
    public static final ModConfigSpec.IntValue MAGMA_OVERLORD_SPAWN_CHANCE = BUILDER
            .comment(
                "Base probability (out of 1000) for a Magma Overlord boss to emerge from an eruption.",
                "Effective chance is multiplied by the corruption multiplier and gated by",
                "BOSS_CORRUPTION_THRESHOLD: bosses do not naturally appear in a low-corruption world.",
                "Default 80 = 8% per eruption at corruption 0 (and only if threshold met).")
            .defineInRange("echoes.magmaOverlordSpawnChance", 80, 0, 1000);

    // === Tornadoes (deadly EF5 storms) ===
    public static final ModConfigSpec.BooleanValue TORNADO_ENABLED = BUILDER
            .comment(
                "If true, deadly EF5 tornadoes can spawn (much rarer than volcanoes).",
                "Inspired by the 1925 Tri-State Tornado: long lifetime, near-straight track,",
                "violent suction, lift, and debris fling.")
            .define("echoes.tornadoEnabled", true);

    /**
     * The range of 1 to 5 means the cap can never be set to zero. Disabling tornadoes goes through
     * the enabled flag instead.
     */
    public static final ModConfigSpec.IntValue TORNADO_MAX_PER_DIMENSION = BUILDER
            .comment("Maximum simultaneous tornadoes per dimension.")
            .defineInRange("echoes.tornadoMaxPerDimension", 1, 1, 5);

    /**
     * 12/1000 is 1.2%. Tripled by the default boost at full corruption, that gives 36/1000.
     */
    public static final ModConfigSpec.IntValue TORNADO_SPAWN_CHANCE_PER_DAY = BUILDER
            .comment(
                "Base probability (out of 1000) per in-game day that a tornado spawns naturally.",
                "Effective chance is multiplied by the corruption multiplier (see CORRUPTION_SPAWN_BOOST_PERCENT).",
                "Default 12 = 1.2% per day at corruption 0, up to 3.6% at corruption 100.",
                "Tornadoes are catastrophic — kept very rare on purpose.")
            .defineInRange("echoes.tornadoSpawnChancePerDay", 12, 0, 1000);

    /**
     * The default of 8000 ticks at 20 per second is 400 seconds, or 6 minutes 40 seconds. The
     * range of 600 to 60000 spans 30 seconds to 50 minutes.
     */
    public static final ModConfigSpec.IntValue TORNADO_LIFETIME_TICKS = BUILDER
            .comment(
                "Total lifetime of a tornado in ticks (24000 = one Minecraft day).",
                "Default 8000 = ~6.5 IRL minutes (Tri-State lasted 3.5 hours, but for gameplay we cap shorter).")
            .defineInRange("echoes.tornadoLifetimeTicks", 8000, 600, 60000);

    /**
     * Paired with the core radius below. The ranges overlap (core up to 60, outer radius down to
     * 8), and the spec does not check that the core stays inside the outer radius.
     */
    public static final ModConfigSpec.IntValue TORNADO_RADIUS = BUILDER
            .comment("Outer wind radius (blocks). Entities within feel suction/lift.")
            .defineInRange("echoes.tornadoRadius", 36, 8, 200);

    public static final ModConfigSpec.IntValue TORNADO_CORE_RADIUS = BUILDER
            .comment("Inner core radius (blocks). Devastating zone where blocks shatter and entities take damage.")
            .defineInRange("echoes.tornadoCoreRadius", 8, 2, 60);

    /**
     * A percentage, so 150 means 1.5 times the default strength and 25 means a quarter of it.
     */
    public static final ModConfigSpec.IntValue TORNADO_INTENSITY_PERCENT = BUILDER
            .comment("Intensity multiplier (percent). 100 = canonical F5, 150 = ultra-deadly, 50 = lighter.")
            .defineInRange("echoes.tornadoIntensityPercent", 100, 25, 300);

    /**
     * The range of 25 to 400 percent spans a quarter to four times the default movement speed.
     */
    public static final ModConfigSpec.IntValue TORNADO_SPEED_PERCENT = BUILDER
            .comment("Movement speed multiplier (percent). 100 = ~30 mph average.")
            .defineInRange("echoes.tornadoSpeedPercent", 100, 25, 400);

    public static final ModConfigSpec.BooleanValue TORNADO_DESTROY_BLOCKS = BUILDER
            .comment(
                "If true, the tornado destroys fragile blocks (leaves, plants, wood) in its path.",
                "Stone, ores and obsidian are always spared to keep your stone bases safe.")
            .define("echoes.tornadoDestroyBlocks", true);

    public static final ModConfigSpec.BooleanValue TORNADO_FORCE_THUNDERSTORM = BUILDER
            .comment("If true, while at least one tornado is active the level is forced into thunderstorm.")
            .define("echoes.tornadoForceThunderstorm", true);

    /**
     * At the defaults, tornadoes appear between 120 and 320 blocks away, a band 200 blocks deep.
     * The two keys are validated separately.
     */
    public static final ModConfigSpec.IntValue TORNADO_MIN_DISTANCE_FROM_PLAYER = BUILDER
            .comment("Minimum spawn distance from a player (blocks).")
            .defineInRange("echoes.tornadoMinDistance", 120, 16, 5000);

    public static final ModConfigSpec.IntValue TORNADO_MAX_DISTANCE_FROM_PLAYER = BUILDER
            .comment("Maximum spawn distance from a player (blocks).")
            .defineInRange("echoes.tornadoMaxDistance", 320, 32, 10000);

    /**
     * The minimum of 100 keeps the full-corruption multiplier from dropping below ×1. Under the
     * linear rule in the help text, corruption 50 with a boost of 300 gives 1 + (3.0 − 1) × 0.5 =
     * ×2.0, which turns the default volcano roll of 30 into 60 out of 1000.
     */
    public static final ModConfigSpec.IntValue CORRUPTION_SPAWN_BOOST_PERCENT = BUILDER
            .comment(
                "Multiplier (percent) applied to spawn chances when the most corrupted player online is at",
                "corruption 100. Linear interpolation: corruption 0 = ×1.0, corruption 100 = ×boost/100.",
                "Default 300 = at full corruption, volcanoes/tornadoes/eruptions/bosses are 3× more likely.",
                "Set to 100 to disable the corruption boost entirely.")
            .defineInRange("echoes.corruptionSpawnBoostPercent", 300, 100, 1000);

    /**
     * Capped at 100, unlike the corruption thresholds above, which go up to 1000. At 2 corruption
     * per kill, the default of 30 takes fifteen ordinary kills.
     */
    public static final ModConfigSpec.IntValue BOSS_CORRUPTION_THRESHOLD = BUILDER
            .comment(
                "Minimum corruption (any online player) required before bosses can spawn naturally.",
                "Default 30 = a player must be at least mildly corrupted before the world starts spawning",
                "Magma Overlord and Storm Sovereign bosses on its own. Commands always bypass this.")
            .defineInRange("echoes.bossCorruptionThreshold", 30, 0, 100);

    /**
     * 80/1000 = 8% per qualifying tornado spawn before the corruption multiplier. The corruption
     * gate is applied first.
     */
    public static final ModConfigSpec.IntValue BREEZE_OVERLORD_SPAWN_CHANCE_PER_TORNADO = BUILDER
            .comment(
                "Base probability (out of 1000) that a Storm Sovereign Breeze boss spawns when a tornado",
                "manifests naturally. Gated by BOSS_CORRUPTION_THRESHOLD and scaled by corruption multiplier.",
                "Default 80 = 8% per natural tornado spawn (and only if the corruption threshold is met).")
            .defineInRange("echoes.breezeOverlordSpawnChancePerTornado", 80, 0, 1000);

    /**
     * The default sits at the top of the 0 to 100 range, so lowering it is the only way to make
     * the boss easier to reach. Setting it to 0 removes the requirement entirely.
     */
    public static final ModConfigSpec.IntValue ECHO_OVERLORD_CORRUPTION_REQUIRED = BUILDER
            .comment(
                "Minimum corruption (any online player) required to summon the Echo Overlord (Warden boss).",
                "This is the apex boss of the corruption path, designed to be the sole reward of full corruption.",
                "Default 100 = only spawnable when at least one player has reached maximum corruption.",
                "Affects both the natural daily spawn and the /echoes boss command.")
            .defineInRange("echoes.echoOverlordCorruptionRequired", 100, 0, 100);

    // === Tsunami (rare event triggered by high harmony) ===
    public static final ModConfigSpec.BooleanValue TSUNAMI_ENABLED = BUILDER
            .comment(
                "If true, the tsunami event is enabled in general.",
                "When false: no tsunami at all, even via /echoes tsunami command.",
                "Use TSUNAMI_NATURAL_SPAWN_ENABLED to only disable the automatic harmony trigger",
                "while keeping admin spawn commands available.")
            .define("echoes.tsunamiEnabled", true);

    /**
     * Defaults to false, unlike the other event flags. A fresh config therefore has tsunamis
     * enabled but no natural daily roll.
     */
    public static final ModConfigSpec.BooleanValue TSUNAMI_NATURAL_SPAWN_ENABLED = BUILDER
            .comment(
                "If true, tsunamis can automatically spawn when harmony is too high (the daily roll).",
                "Default: FALSE — the harmony excess does NOT trigger tsunamis on its own.",
                "Admin commands like /echoes tsunami still work in either case (provided TSUNAMI_ENABLED is true).",
                "Flip to true to let the natural daily roll happen.")
            .define("echoes.tsunamiNaturalSpawnEnabled", false);

    /**
     * Only rolled while the natural-spawn flag and the general flag are both true.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_SPAWN_CHANCE_PER_DAY = BUILDER
            .comment(
                "Probability (out of 1000) per in-game day that a tsunami starts brewing.",
                "Only rolled when the highest-harmony online player is above TSUNAMI_HARMONY_THRESHOLD.",
                "Default 40 = 4% per day (when threshold met) — kept rare since this is a rare event.")
            .defineInRange("echoes.tsunamiSpawnChancePerDay", 40, 0, 1000);

    /**
     * Counted in in-game days, not ticks: 4 days equals 96000 ticks, the same span as the default
     * Convergence cooldown.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_COOLDOWN_DAYS = BUILDER
            .comment(
                "Minimum number of in-game days between two NATURAL tsunamis (per dimension).",
                "After a natural tsunami spawns, no new natural daily roll happens until this many days have passed.",
                "Set to 0 to disable the cooldown (every day rolls again).",
                "Admin /echoes tsunami commands ignore this cooldown.")
            .defineInRange("echoes.tsunamiCooldownDays", 4, 0, 365);

    /**
     * Compared against the highest harmony among online players. The range goes up to 1000, like
     * the other harmony thresholds.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_HARMONY_THRESHOLD = BUILDER
            .comment(
                "Minimum harmony (any online player) required for the tsunami to be eligible to spawn.",
                "If no online player reaches this harmony, no daily roll happens.")
            .defineInRange("echoes.tsunamiHarmonyThreshold", 80, 0, 1000);

    /**
     * Used for particles only. Changing it has no effect on how many water blocks are placed.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_WIDTH = BUILDER
            .comment(
                "Total VISUAL width of the tsunami wave in blocks (perpendicular to travel direction).",
                "Default 700. Only used for particles (no real block placement at this width).")
            .defineInRange("echoes.tsunamiWidth", 700, 32, 2000);

    /**
     * Its upper bound of 700 equals the default visual width. The default of 60 is about 8.6% of
     * that 700-block front, and the two keys are not compared.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_FLOOD_WIDTH = BUILDER
            .comment(
                "Width (blocks) of the ACTUAL water block placement zone — much narrower than the",
                "visual width to keep the server playable. Default 60: the wave looks 700 wide via",
                "particles, but real flooding only happens in the central 60 block strip.")
            .defineInRange("echoes.tsunamiFloodWidth", 60, 16, 700);

    /**
     * Its lower bound of 8 is above the flood height's default of 2 but below that key's maximum
     * of 64. Each is validated alone.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_HEIGHT = BUILDER
            .comment(
                "Maximum height of the tsunami wave in blocks. Default 65.",
                "The visible tower is rendered with particles; only a lower stripe of actual water is placed",
                "for performance, but the visual front reaches this height.")
            .defineInRange("echoes.tsunamiHeight", 65, 8, 200);

    /**
     * Defaults to a 2-block stripe under a 65-block visual wave, so only a small part of the front
     * is real water.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_FLOOD_HEIGHT = BUILDER
            .comment(
                "Height of actual water blocks placed on the ground as the wave passes (the rest is visual).",
                "Lower = cheaper and easier to clean up afterwards. Default 2.")
            .defineInRange("echoes.tsunamiFloodHeight", 2, 1, 64);

    /**
     * The range of 40 to 24000 ticks spans two seconds to one in-game day. The help text says a
     * runtime cap shortens it further.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_WARNING_TICKS = BUILDER
            .comment(
                "Duration of the pre-tsunami warning phase (crazy water FX + explosion particles)",
                "before the wave actually starts rolling. Default 200 (10s).",
                "Hard-capped at runtime to fit the 1-minute total tsunami budget (warning + cresting + rolling + dissipating).")
            .defineInRange("echoes.tsunamiWarningTicks", 200, 40, 24000);

    /**
     * Using the help text's base of 0.5 blocks per tick, 25% gives about 0.125 and 400% gives
     * about 2 blocks per tick.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_SPEED_PERCENT = BUILDER
            .comment("Movement speed of the wave (percent). 100 = ~0.5 blocks/tick (~10 blocks/second).")
            .defineInRange("echoes.tsunamiSpeedPercent", 100, 25, 400);

    /**
     * The range of 100 to 24000 ticks spans five seconds to twenty minutes. The default of 700 is
     * 35 seconds.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_LIFETIME_TICKS = BUILDER
            .comment(
                "Maximum lifetime of the rolling phase. After this, the wave dissipates and evaporation begins.",
                "Default 700 (35s rolling). Combined with the other phases this gives a 60s total tsunami.",
                "Hard-capped at runtime to keep the event under ~1 minute total.")
            .defineInRange("echoes.tsunamiLifetimeTicks", 700, 100, 24000);

    /**
     * At the default of 5000 per tick, a full trail at its default cap of 600 blocks is far below
     * one tick's removal budget.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_EVAPORATION_PER_TICK = BUILDER
            .comment(
                "How many flooded water blocks evaporate per tick once the wave is done.",
                "Very high default (5000) so the world dries up completely within a couple of seconds.")
            .defineInRange("echoes.tsunamiEvaporationPerTick", 5000, 1, 50000);

    /**
     * The range runs from 50 to 100000 blocks. Raising it lengthens the trail and also the amount
     * that evaporation has to clear afterwards.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_WATER_TRAIL_MAX = BUILDER
            .comment(
                "Maximum number of water blocks that trail BEHIND the wave at any time.",
                "Older water is auto-removed during the ROLLING phase to cap the trail length:",
                "no permanent flooding, the wave 'flows through' without leaving an ocean behind it.",
                "Default 600 (kept small so the world dries fast and the server stays responsive).")
            .defineInRange("echoes.tsunamiWaterTrailMax", 600, 50, 100000);

    /**
     * At the defaults, the wave starts 200 to 500 blocks from the chosen player. The maximum's
     * lower bound of 128 lies below this key's upper bound of 5000.
     */
    public static final ModConfigSpec.IntValue TSUNAMI_MIN_DISTANCE_FROM_PLAYER = BUILDER
            .comment("Minimum distance (blocks) from the chosen player at which the wave originates.")
            .defineInRange("echoes.tsunamiMinDistance", 200, 64, 5000);

    public static final ModConfigSpec.IntValue TSUNAMI_MAX_DISTANCE_FROM_PLAYER = BUILDER
            .comment("Maximum distance (blocks) from the chosen player at which the wave originates.")
            .defineInRange("echoes.tsunamiMaxDistance", 500, 128, 10000);

    // === Mystical Ark event ===
    public static final ModConfigSpec.BooleanValue MYSTICAL_ARK_ENABLED = BUILDER
            .comment(
                "If true, the Mystical Ark event can awaken. While active for 1 in-game day:",
                " - positive actions yield Chaos (Corruption) instead of Harmony, and vice-versa",
                " - sky turns purple, mysterious thunder, ambient sound, aurora particles",
                " - hostile mobs ignore players (zombies become 'neutral'); animals become aggressive")
            .define("echoes.mysticalArkEnabled", true);

    /**
     * Its 80/1000 matches the Magma Overlord default chance, but the two are unrelated rolls.
     */
    public static final ModConfigSpec.IntValue MYSTICAL_ARK_CHANCE_PER_DAY = BUILDER
            .comment(
                "Probability (out of 1000) per in-game day that the Mystical Ark awakens (when not already active).",
                "Default 80 = 8% chance per day.")
            .defineInRange("echoes.mysticalArkChancePerDay", 80, 0, 1000);

    /**
     * The range of 1200 to 240000 ticks spans one minute to ten in-game days.
     */
    public static final ModConfigSpec.IntValue MYSTICAL_ARK_DURATION_TICKS = BUILDER
            .comment("Duration of the Mystical Ark in ticks. 24000 = one full Minecraft day.")
            .defineInRange("echoes.mysticalArkDurationTicks", 24000, 1200, 240000);

    /**
     * Zero is accepted, which leaves no waiting period at all.
     */
    public static final ModConfigSpec.IntValue MYSTICAL_ARK_MIN_GAME_DAYS = BUILDER
            .comment(
                "Minimum number of in-game days played before the Ark can awaken naturally.",
                "Prevents the event from triggering during the first day.")
            .defineInRange("echoes.mysticalArkMinGameDays", 1, 0, 1000);

    /**
     * Measured in health points: the default of 2 is one heart on the vanilla health bar, and the
     * range goes up to 50.
     */
    public static final ModConfigSpec.IntValue MYSTICAL_ARK_HOSTILE_PASSIVE_DAMAGE = BUILDER
            .comment(
                "Damage dealt by 'inverted' passive mobs (cow, sheep, chicken, ...) to players that get close.",
                "Set to 0 to disable passive aggression entirely.")
            .defineInRange("echoes.mysticalArkPassiveDamage", 2, 0, 50);

    /**
     * Package-private, so only classes in com.norrenor.echoes can reach it to register it. Static
     * initialisation order means every field above has already added its entry by the time build
     * runs. The value handles become readable only once this spec is registered and its file has
     * loaded.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
