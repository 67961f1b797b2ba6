package ca.syvovan.mass.diplomacy.embassy;

import ca.syvovan.mass.board.QuestDefinition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * One work order a faction can post.
 *
 * <p>Which faction posts it, the item and amounts it asks for, the notoriety
 * it pays, and the items paid out when it is filled. {@code item} names the
 * stock itself, so a definition can ask for one thing; omitted, any of the
 * faction's own imports will do.
 *
 * @param faction    the posting faction, or empty for any faction
 * @param homeOnly   only the home faction will post it
 * @param title       translation key for the order's title, if any
 * @param weight      relative chance among the definitions one faction could post
 * @param item        the item demanded, or empty to demand one of the faction's imports
 * @param countScale  multiplier applied to the rolled amounts
 * @param notoriety   inclusive range paid for filling the order
 * @param rewards     what to hand the player besides notoriety — empty for notoriety only
 * @param lines       translation keys of the order sheet's prose, one picked per roll
 */
public record WorkOrderDefinition(Optional<ResourceLocation> faction, boolean homeOnly,
        Optional<String> title, int weight, Optional<QuestDefinition.ItemSpec> item, double countScale,
        WorkOrderDefinition.Range notoriety, List<QuestDefinition.RewardSpec> rewards, List<String> lines) {

    /**
     * Defaults to 10..20. A reversed or non-positive range is not rejected here, because
     * EmbassyBook.between clamps it.
     */
    public record Range(int min, int max) {
        public static final Codec<Range> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("min", 10).forGetter(Range::min),
                Codec.INT.optionalFieldOf("max", 20).forGetter(Range::max))
                .apply(i, Range::new));
    }

    /**
     * Omitted fields fall back to these defaults: any faction, weight 10, a scale of 1.0,
     * notoriety 10..20, no rewards, no lines.
     */
    public static final Codec<WorkOrderDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("faction").forGetter(WorkOrderDefinition::faction),
            Codec.BOOL.optionalFieldOf("home_only", false).forGetter(WorkOrderDefinition::homeOnly),
            Codec.STRING.optionalFieldOf("title").forGetter(WorkOrderDefinition::title),
            Codec.INT.optionalFieldOf("weight", 10).forGetter(WorkOrderDefinition::weight),
            QuestDefinition.ItemSpec.CODEC.optionalFieldOf("item").forGetter(WorkOrderDefinition::item),
            Codec.DOUBLE.optionalFieldOf("count_scale", 1.0D).forGetter(WorkOrderDefinition::countScale),
            Range.CODEC.optionalFieldOf("notoriety", new Range(10, 20)).forGetter(WorkOrderDefinition::notoriety),
            QuestDefinition.RewardSpec.CODEC.listOf().optionalFieldOf("rewards", List.of())
                    .forGetter(WorkOrderDefinition::rewards),
            Codec.STRING.listOf().optionalFieldOf("lines", List.of()).forGetter(WorkOrderDefinition::lines))
            .apply(i, WorkOrderDefinition::new));

    /** Whether this definition may be posted by {@code candidate}, given whether it is the home faction. */
    public boolean appliesTo(ResourceLocation candidate, boolean candidateIsHome) {
        // homeOnly is checked first. A fixed faction must also match the candidate.
        if (homeOnly && !candidateIsHome) return false;
        return faction.isEmpty() || faction.get().equals(candidate);
    }
}
