/*
 * Turns a tool request into a ranked list of vanilla items. preferred reads the request's
 * equipment type, looks up the fixed option table for that type, and walks it best first. Along
 * the way it drops options above the configured tier cap, options the request itself rejects, and
 * items on the deny list. Both config values are read on every call, so a config change applies on
 * the next lookup. RequestScanner.icon shows the first result when vanilla equipment is preferred.
 */
package ca.syvovan.mass.colony;

import ca.syvovan.mass.BridgeConfig;

import com.minecolonies.api.colony.requestsystem.requestable.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Maps a tool request onto vanilla equipment that satisfies it, best first, within the configured
 * tier cap and deny list.
 */
public final class VanillaEquipment {

    /** Equipment tiers, lowest first. */
    public enum Tier {
        /**
         * Declaration order is the ranking: preferred compares ordinals against the cap, so
         * reordering these constants changes which options pass.
         */
        WOOD,
        STONE,
        IRON,
        DIAMOND,
        NETHERITE;

        /** The tier with this name, ignoring case; DIAMOND if none matches. */
        static Tier parse(final String text) {
            // A null or unrecognised config value matches no name and falls through to DIAMOND;
            // for example "Iron" gives IRON, while "gold" gives DIAMOND.
            for (final Tier t : values()) {
                if (t.name().equalsIgnoreCase(text)) {
                    return t;
                }
            }
            return DIAMOND;
        }
    }

    /**
     * @param item the vanilla item
     * @param tier its tier
     */
    private record Option(Item item, Tier tier) {}

    /**
     * Equipment per equipment type name, best first. Golden tools count as the wood tier and come last.
     */
    private static final Map<String, List<Option>> OPTIONS = Map.ofEntries(
            Map.entry(
                    "pickaxe",
                    tools(
                            Items.NETHERITE_PICKAXE,
                            Items.DIAMOND_PICKAXE,
                            Items.IRON_PICKAXE,
                            Items.STONE_PICKAXE,
                            Items.WOODEN_PICKAXE,
                            Items.GOLDEN_PICKAXE)),
            Map.entry(
                    "shovel",
                    tools(
                            Items.NETHERITE_SHOVEL,
                            Items.DIAMOND_SHOVEL,
                            Items.IRON_SHOVEL,
                            Items.STONE_SHOVEL,
                            Items.WOODEN_SHOVEL,
                            Items.GOLDEN_SHOVEL)),
            Map.entry(
                    "axe",
                    tools(
                            Items.NETHERITE_AXE,
                            Items.DIAMOND_AXE,
                            Items.IRON_AXE,
                            Items.STONE_AXE,
                            Items.WOODEN_AXE,
                            Items.GOLDEN_AXE)),
            Map.entry(
                    "hoe",
                    tools(
                            Items.NETHERITE_HOE,
                            Items.DIAMOND_HOE,
                            Items.IRON_HOE,
                            Items.STONE_HOE,
                            Items.WOODEN_HOE,
                            Items.GOLDEN_HOE)),
            Map.entry(
                    "sword",
                    tools(
                            Items.NETHERITE_SWORD,
                            Items.DIAMOND_SWORD,
                            Items.IRON_SWORD,
                            Items.STONE_SWORD,
                            Items.WOODEN_SWORD,
                            Items.GOLDEN_SWORD)),
            Map.entry(
                    "helmet",
                    armour(
                            Items.NETHERITE_HELMET,
                            Items.DIAMOND_HELMET,
                            Items.IRON_HELMET,
                            Items.CHAINMAIL_HELMET,
                            Items.GOLDEN_HELMET,
                            Items.LEATHER_HELMET)),
            Map.entry(
                    "chestplate",
                    armour(
                            Items.NETHERITE_CHESTPLATE,
                            Items.DIAMOND_CHESTPLATE,
                            Items.IRON_CHESTPLATE,
                            Items.CHAINMAIL_CHESTPLATE,
                            Items.GOLDEN_CHESTPLATE,
                            Items.LEATHER_CHESTPLATE)),
            Map.entry(
                    "leggings",
                    armour(
                            Items.NETHERITE_LEGGINGS,
                            Items.DIAMOND_LEGGINGS,
                            Items.IRON_LEGGINGS,
                            Items.CHAINMAIL_LEGGINGS,
                            Items.GOLDEN_LEGGINGS,
                            Items.LEATHER_LEGGINGS)),
            Map.entry(
                    "boots",
                    armour(
                            Items.NETHERITE_BOOTS,
                            Items.DIAMOND_BOOTS,
                            Items.IRON_BOOTS,
                            Items.CHAINMAIL_BOOTS,
                            Items.GOLDEN_BOOTS,
                            Items.LEATHER_BOOTS)),
            Map.entry("bow", single(Items.BOW)),
            Map.entry("crossbow", single(Items.CROSSBOW)),
            Map.entry("rod", single(Items.FISHING_ROD)),
            Map.entry("shears", single(Items.SHEARS)),
            Map.entry("shield", single(Items.SHIELD)),
            Map.entry("flintandsteel", single(Items.FLINT_AND_STEEL)),
            Map.entry("lead", single(Items.LEAD)));

    /**
     * List position sets the ranking. Gold sits last and shares the WOOD tier, so a WOOD cap keeps
     * the wooden item and then the golden one.
     */
    private static List<Option> tools(
            final Item netherite,
            final Item diamond,
            final Item iron,
            final Item stone,
            final Item wood,
            final Item gold) {
        return List.of(
                new Option(netherite, Tier.NETHERITE),
                new Option(diamond, Tier.DIAMOND),
                new Option(iron, Tier.IRON),
                new Option(stone, Tier.STONE),
                new Option(wood, Tier.WOOD),
                new Option(gold, Tier.WOOD));
    }

    /**
     * Chainmail and gold both count as STONE and leather as WOOD, so a STONE cap keeps chainmail,
     * gold and leather, in that order.
     */
    private static List<Option> armour(
            final Item netherite,
            final Item diamond,
            final Item iron,
            final Item chain,
            final Item gold,
            final Item leather) {
        return List.of(
                new Option(netherite, Tier.NETHERITE),
                new Option(diamond, Tier.DIAMOND),
                new Option(iron, Tier.IRON),
                new Option(chain, Tier.STONE),
                new Option(gold, Tier.STONE),
                new Option(leather, Tier.WOOD));
    }

    /**
     * Single-item types get the lowest tier, so no cap can exclude them.
     */
    private static List<Option> single(final Item item) {
        return List.of(new Option(item, Tier.WOOD));
    }

    /**
     * The vanilla equipment to offer for {@code tool}, best first and within the configured tier cap.
     *
     * <p>Options the request does not match, or that are on the deny list, are dropped. The list is empty
     * for an unknown equipment type.
     *
     * @param tool the open tool request
     */
    public static List<ItemStack> preferred(final Tool tool) {
        // Without a type or registry name there is nothing to look up; the empty result makes icon
        // fall back to the requested items.
        if (tool.getEquipmentType() == null || tool.getEquipmentType().getRegistryName() == null) {
            return List.of();
        }
        // Only the lower-cased path is used and the namespace is ignored, so any type whose path
        // is "pickaxe" uses the pickaxe list.
        final String type = tool.getEquipmentType().getRegistryName().getPath().toLowerCase(Locale.ROOT);
        final List<Option> options = OPTIONS.get(type);
        // Types outside the table, such as one not listed above, yield no vanilla suggestion
        // rather than an error.
        if (options == null) {
            return List.of();
        }
        // Parsed on each call rather than cached, so the cap follows the live config value.
        final Tier cap = Tier.parse(BridgeConfig.MAX_EQUIPMENT_TIER.get());

        // The capacity is only a sizing hint; a six-entry type can fill the list completely.
        final List<ItemStack> best = new ArrayList<>(2);
        for (final Option option : options) {
            // With an IRON cap (ordinal 2), netherite (4) and diamond (3) are skipped, while iron,
            // stone, wood and gold still go on to the match test.
            if (option.tier().ordinal() > cap.ordinal()) {
                continue;
            }
            // A fresh one-item stack per option, built only so the request's match test and the
            // deny check have a stack to inspect.
            final ItemStack stack = new ItemStack(option.item());
            // The request decides for itself whether a vanilla item satisfies it, and the deny
            // list is checked by the item's registry id.
            if (tool.matches(stack) && !RequestScanner.isDenied(stack)) {
                best.add(stack);
            }
        }
        // Table order survives the filtering, so index 0 is the best permitted item; the list is
        // empty when every option was filtered out.
        return best;
    }

    private VanillaEquipment() {}
}
