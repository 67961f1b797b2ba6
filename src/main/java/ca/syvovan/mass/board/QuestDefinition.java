package ca.syvovan.mass.board;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Item;

/**
 * One kind of ask a bulletin-board quest can carry, loaded from data packs under
 * data/&lt;namespace&gt;/bulletin_quests/. {@code type} picks what the quest is ({@code deliver}
 * wants an item, {@code slay} wants dead mobs, {@code visit} wants the poster visited) and which
 * of the optional fields below applies.
 *
 * {@code jobs} limits who may post it: empty means any citizen, a list means only those jobs.
 * {@code rewards} is a weighted pool, one roll picks what is paid out. With {@code choose_skill}
 * the player names which skill the poster raises on turn-in. The poster's name and the quest
 * facts fill a random one of {@code lines}.
 */
public record QuestDefinition(
        Quest.Kind kind,
        Optional<String> title,
        List<ResourceLocation> jobs,
        int weight,
        boolean chooseSkill,
        Optional<ItemSpec> item,
        Optional<EntitySpec> entity,
        List<RewardSpec> rewards,
        List<String> lines
) {
    /** The item wanted, and the range of how many the ask asks for. */
    public record ItemSpec(Item item, int min, int max) {
        /**
         * min and max default to 1; their order is not checked here, and QuestBook normalises the
         * range.
         */
        public static final Codec<ItemSpec> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(ItemSpec::item),
                Codec.INT.optionalFieldOf("min", 1).forGetter(ItemSpec::min),
                Codec.INT.optionalFieldOf("max", 1).forGetter(ItemSpec::max)
        ).apply(i, ItemSpec::new));
    }

    /** The mob to slay (an entity id, or a #tag) and how many must fall; {@code name} optionally
     *  overrides the scroll's subject with a translation key. */
    public record EntitySpec(String entity, int min, int max, Optional<String> name) {
        /**
         * The entity is kept as a string so "#tag" specs pass; it is not checked against the
         * registry at load.
         */
        public static final Codec<EntitySpec> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("entity").forGetter(EntitySpec::entity),
                Codec.INT.optionalFieldOf("min", 1).forGetter(EntitySpec::min),
                Codec.INT.optionalFieldOf("max", 1).forGetter(EntitySpec::max),
                Codec.STRING.optionalFieldOf("name").forGetter(EntitySpec::name)
        ).apply(i, EntitySpec::new));
    }

    /** One weighted way to be paid; a weight of 0 or less is never picked. */
    public record RewardSpec(Item item, int min, int max, int weight) {
        /**
         * Weight defaults to 1; 0 or less removes the entry from the draw.
         */
        public static final Codec<RewardSpec> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(RewardSpec::item),
                Codec.INT.optionalFieldOf("min", 1).forGetter(RewardSpec::min),
                Codec.INT.optionalFieldOf("max", 1).forGetter(RewardSpec::max),
                Codec.INT.optionalFieldOf("weight", 1).forGetter(RewardSpec::weight)
        ).apply(i, RewardSpec::new));
    }

    /**
     * Only "type" is required. Defaults: weight 10, no jobs (anyone may post), no rewards
     * (thank-you only), no choice of skill.
     */
    public static final Codec<QuestDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            StringRepresentable.fromEnum(Quest.Kind::values).fieldOf("type").forGetter(QuestDefinition::kind),
            Codec.STRING.optionalFieldOf("title").forGetter(QuestDefinition::title),
            ResourceLocation.CODEC.listOf().optionalFieldOf("jobs", List.of()).forGetter(QuestDefinition::jobs),
            Codec.INT.optionalFieldOf("weight", 10).forGetter(QuestDefinition::weight),
            Codec.BOOL.optionalFieldOf("choose_skill", false).forGetter(QuestDefinition::chooseSkill),
            ItemSpec.CODEC.optionalFieldOf("item").forGetter(QuestDefinition::item),
            EntitySpec.CODEC.optionalFieldOf("entity").forGetter(QuestDefinition::entity),
            RewardSpec.CODEC.listOf().optionalFieldOf("rewards", List.of()).forGetter(QuestDefinition::rewards),
            Codec.STRING.listOf().optionalFieldOf("lines", List.of()).forGetter(QuestDefinition::lines)
    ).apply(i, QuestDefinition::new));

    /** Whether the field the type needs is present. */
    public boolean valid() {
        return switch (kind) {
            case DELIVER -> item.isPresent();
            case SLAY -> entity.isPresent();
            // A visit asks for nothing material.
            case VISIT -> true;
        };
    }

    /** May this job ask this ask? */
    public boolean appliesTo(ResourceLocation job) {
        // A citizen without a job (null) may post only definitions with an empty jobs list.
        return jobs.isEmpty() || job != null && jobs.contains(job);
    }
}
