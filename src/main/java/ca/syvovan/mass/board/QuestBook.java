package ca.syvovan.mass.board;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.colony.CitizenScanner;
import ca.syvovan.mass.diplomacy.NotorietySources;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.util.InventoryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * The bulletin board's contents: quests posted by citizens, bounded in number and lifetime.
 * Finishing a quest raises a skill of the poster and pays the player the quest's reward.
 * A citizen posts more often the happier they are. Quest content lives in data packs.
 */
public final class QuestBook {
    /** Key of the quest list in the saved tag. */
    public static final String TAG_QUESTS = "quests";

    /** Outcome of a turn-in attempt. */
    public enum TurnIn { DONE, NOT_READY, GONE, POSTER_GONE }

    /**
     * Saved so quest ids keep rising and the roll schedule carries on across a restart.
     */
    private static final String TAG_NEXT_ID = "nextQuestId";
    private static final String TAG_NEXT_ROLL = "nextRoll";

    private final List<Quest> quests = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Ids start at 1, and load raises a missing or zero saved value back to 1.
     */
    private int nextId = 1;
    /**
     * Absolute game time from which the next tick does any work; 0 on a fresh board, so the first
     * tick acts at once.
     */
    private long nextRollAt;
    private Runnable onChange = () -> {};

    /** Sets the listener run whenever the board changes. */
    public void onChange(Runnable listener) { this.onChange = listener; }
    public int size() { return quests.size(); }

    /** Once per roll interval: drop expired or orphaned quests, then maybe post a new one. */
    public void tick(IColony colony, long now) {
        // The interval is read from config each time, so a changed setting takes effect at the
        // next roll.
        if (now < nextRollAt) return;
        // Scheduled from now rather than from the old due time, so a long gap gives one pass and
        // no catch-up burst.
        nextRollAt = now + BridgeConfig.BOARD_ROLL_INTERVAL_TICKS.get();
        // Expiring first frees board room and posters before roll checks the size and picks
        // candidates.
        expire(colony, now);
        roll(colony, now);
        // Runs every interval, even when nothing was removed or posted.
        onChange.run();
    }

    /** A quest lives until it lapses or its poster is no longer in the colony. */
    private void expire(IColony colony, long now) {
        Iterator<Quest> it = quests.iterator();
        while (it.hasNext()) {
            Quest quest = it.next();
            // A quest lapses on the tick equal to expiresAt. With no citizen manager every lookup
            // is null, so the whole board clears.
            if (now >= quest.expiresAt || poster(colony, quest) == null) it.remove();
        }
    }

    /**
     * Merges quests from an older saved tag, giving each a fresh id and skipping any whose
     * poster already has a quest on this board.
     */
    public void absorb(CompoundTag legacy, HolderLookup.Provider registries) {
        if (!legacy.contains(TAG_QUESTS)) return;
        // Seeded with the current posters so the one-quest-per-poster rule holds; add also returns
        // false for repeats within the legacy list.
        Set<Integer> posters = new HashSet<>();
        for (Quest quest : quests) posters.add(quest.posterId);
        for (Tag element : legacy.getList(TAG_QUESTS, Tag.TAG_COMPOUND)) {
            Quest old = Quest.load(registries, (CompoundTag) element);
            if (old == null || !posters.add(old.posterId)) continue;
            // Only the id is new, taken from this board's counter so it cannot clash; progress and
            // expiry carry over unchanged.
            quests.add(new Quest(nextId++, old.definition, old.line, old.kind, old.posterId,
                    old.wanted, old.entity, old.target, old.progress, old.reward, old.skill,
                    old.chooseSkill, old.expiresAt));
        }
        // Runs even when nothing was merged.
        onChange.run();
    }

    /** Posts one new ask, if the board has room, the colony has someone willing, and dice say so. */
    private void roll(IColony colony, long now) {
        // A full board, or no loaded definitions, skips the roll entirely.
        if (quests.size() >= BridgeConfig.BOARD_MAX_QUESTS.get() || QuestDefinitions.isEmpty()) return;
        if (colony.getCitizenManager() == null) return;
        List<ICitizenData> candidates = new ArrayList<>();
        for (ICitizenData data : colony.getCitizenManager().getCitizens())
            if (data != null && !data.isChild() && questBy(data.getId()) == null) candidates.add(data);
        if (candidates.isEmpty()) return;
        // The poster is chosen uniformly before the chance test, so an unhappy pick can mean no
        // quest this interval.
        ICitizenData poster = candidates.get(random.nextInt(candidates.size()));
        // Willingness to ask scales with happiness; a miserable poster still asks a quarter as often.
        double happiness = Math.max(0, Math.min(10, CitizenScanner.happiness(colony, poster, 5)));
        // Happiness runs from 0 to 10. With a configured chance of 0.4: happiness 0 gives 0.1,
        // happiness 5 gives 0.25, happiness 10 gives 0.4.
        double chance = BridgeConfig.BOARD_QUEST_CHANCE.get() * (0.25 + 0.75 * happiness / 10);
        // nextDouble is in [0,1), so a chance of 1 or more always posts and 0 or less never does.
        if (random.nextDouble() >= chance) return;
        Quest quest = create(poster, now);
        if (quest == null) return;
        quests.add(quest);
        Mass.LOGGER.debug("{} posted bulletin quest {} ({})", poster.getName(), quest.definition, quest.kind);
    }

    /**
     * An id is used up only when a definition applies to the poster's job; null otherwise.
     */
    private @Nullable Quest create(ICitizenData poster, long now) {
        ResourceLocation job = jobKey(poster);
        Map.Entry<ResourceLocation, QuestDefinition> picked = QuestDefinitions.pick(job, random);
        if (picked == null) return null;
        QuestDefinition def = picked.getValue();
        ItemStack wanted = ItemStack.EMPTY;
        String entity = "";
        int target = 1;
        switch (def.kind()) {
            case DELIVER -> {
                // QuestDefinitions keeps only definitions that pass valid(), so the spec this kind
                // needs is present.
                QuestDefinition.ItemSpec spec = def.item().orElseThrow();
                target = between(spec.min(), spec.max());
                // The stack's count is the target, so the icon and the removal both use the same
                // amount.
                wanted = new ItemStack(spec.item(), target);
            }
            case SLAY -> {
                QuestDefinition.EntitySpec spec = def.entity().orElseThrow();
                target = between(spec.min(), spec.max());
                entity = spec.entity();
            }
            // Completion comes from markVisited, which sets progress to this target.
            case VISIT -> target = 1;
        }
        // -1 means the definition has no lines; describe then falls back to a generic key.
        int line = def.lines().isEmpty() ? -1 : random.nextInt(def.lines().size());
        return new Quest(nextId++, picked.getKey(), line, def.kind(), poster.getId(), wanted, entity,
                target, 0, reward(def), skillFor(job), def.chooseSkill(),
                now + BridgeConfig.BOARD_QUEST_LIFETIME_TICKS.get());
    }

    /** Weighted pick from the quest's own payment list; EMPTY is a thank-you with nothing attached. */
    private ItemStack reward(QuestDefinition def) {
        // Weights of 0 or less count as nothing. Weights 3, 0, 1 give a total of 4: a roll of 0 to
        // 2 picks the first, 3 picks the third.
        int total = 0;
        for (QuestDefinition.RewardSpec spec : def.rewards()) total += Math.max(0, spec.weight());
        // No rewards, or none with a positive weight: a thank-you only. This check also keeps
        // nextInt away from 0.
        if (total <= 0) return ItemStack.EMPTY;
        int roll = random.nextInt(total);
        for (QuestDefinition.RewardSpec spec : def.rewards()) {
            roll -= Math.max(0, spec.weight());
            if (roll >= 0) continue;
            int count = between(spec.min(), spec.max());
            return new ItemStack(spec.item(), count);
        }
        // Not reached when the total is positive.
        return ItemStack.EMPTY;
    }

    /** One of the job's two skills when known, otherwise any skill at random. */
    private Skill skillFor(@Nullable ResourceLocation job) {
        JobSkills.Entry entry = JobSkills.forJob(job);
        // Even odds between the job's primary and secondary skill.
        if (entry != null) return random.nextBoolean() ? entry.primary() : entry.secondary();
        Skill[] skills = Skill.values();
        return skills[random.nextInt(skills.length)];
    }

    private int between(int min, int max) {
        // Tolerates swapped bounds and floors at 1: (5,3) gives 3, (0,4) gives 1 to 4, (-2,-1)
        // gives 1.
        int lo = Math.max(1, Math.min(min, max));
        int hi = Math.max(lo, max);
        return lo + random.nextInt(hi - lo + 1);
    }

    /** Counts one kill of the given type towards every unfinished SLAY quest it matches. */
    public boolean advanceSlay(EntityType<?> type) {
        boolean changed = false;
        for (Quest quest : quests)
            if (quest.kind == Quest.Kind.SLAY && quest.progress < quest.target && matches(quest.entity, type)) {
                quest.progress++;
                changed = true;
            }
        if (changed) onChange.run();
        return changed;
    }

    /** Completes the VISIT quests posted by this citizen. */
    public boolean markVisited(int citizenId) {
        boolean changed = false;
        for (Quest quest : quests)
            if (quest.kind == Quest.Kind.VISIT && quest.posterId == citizenId && quest.progress < quest.target) {
                quest.progress = quest.target;
                changed = true;
            }
        if (changed) onChange.run();
        return changed;
    }

    /** A spec is an entity id (namespace:path) or, with a leading '#', an entity-type tag. */
    static boolean matches(String spec, EntityType<?> type) {
        // A tag id that does not parse matches nothing.
        if (spec.startsWith("#")) {
            ResourceLocation tag = ResourceLocation.tryParse(spec.substring(1));
            return tag != null && type.is(TagKey.create(Registries.ENTITY_TYPE, tag));
        }
        // Needs the full namespaced id: "zombie" never matches "minecraft:zombie".
        return spec.equals(EntityType.getKey(type).toString());
    }

    /**
     * Hands a quest in: items leave the pack (for DELIVER), the poster's skill rises, the player
     * is paid and told, and the quest is removed so it pays out only once.
     */
    public TurnIn turnIn(int questId, ServerPlayer player, IColony colony, int chosenSkill) {
        // GONE covers ids already turned in, expired or never issued.
        Quest quest = byId(questId);
        if (quest == null) return TurnIn.GONE;
        ICitizenData poster = poster(colony, quest);
        if (poster == null) {
            // Dropped right away rather than waiting for the next expire pass.
            quests.remove(quest);
            onChange.run();
            return TurnIn.POSTER_GONE;
        }
        Skill[] skills = Skill.values();
        // The chosen index is used only when the quest allows a choice and the index falls within
        // Skill.values(); otherwise the rolled skill applies.
        Skill skill = quest.chooseSkill && chosenSkill >= 0 && chosenSkill < skills.length
                ? skills[chosenSkill] : quest.skill;
        // Checked before anything is taken, so NOT_READY leaves the quest and the pack untouched.
        if (!ready(quest, player)) return TurnIn.NOT_READY;
        // Creative players hand in without losing items, matching ready(), which passes them at
        // once.
        if (quest.kind == Quest.Kind.DELIVER && !player.isCreative()) {
            IItemHandler inventory = new InvWrapper(player.getInventory());
            if (!InventoryUtils.attemptReduceStackInItemHandler(inventory, quest.wanted, quest.target, true, true))
                return TurnIn.NOT_READY; // removal can still fail after the count check
        }
        // A failing skill raise is logged, not thrown, so the player who already gave items is
        // still paid and the quest still closes.
        try {
            if (poster.getCitizenSkillHandler() != null) poster.getCitizenSkillHandler().incrementLevel(skill, 1);
            poster.markDirty(0);
        } catch (Exception e) {
            Mass.LOGGER.warn("Could not raise {} for {} after a bulletin quest", skill, poster.getName(), e);
        }
        // A copy goes out, so the quest's own stack is never handed to the inventory.
        if (!quest.reward.isEmpty()) player.getInventory().placeItemBackInInventory(quest.reward.copy());
        player.sendSystemMessage(Component.translatable("mass.quest.done", poster.getName(),
                Component.literal(skill.name()),
                quest.reward.isEmpty() ? Component.translatable("mass.quest.thanks")
                        : Component.translatable("mass.quest.paid", quest.reward.getCount(), quest.reward.getHoverName())));
        // Removal after payout is what makes a second turn-in return GONE.
        quests.remove(quest);
        onChange.run();
        NotorietySources.onQuestDone(colony, jobKey(poster));
        Mass.LOGGER.info("{} completed bulletin quest {} for {}: {} +1, paid {} x{}",
                player.getName().getString(), quest.definition, poster.getName(), skill,
                quest.reward.isEmpty() ? "nothing" : quest.reward.getHoverName().getString(),
                quest.reward.getCount());
        return TurnIn.DONE;
    }

    /** Is the work done, as far as the quest can tell from here? */
    private static boolean ready(Quest quest, @Nullable ServerPlayer player) {
        // Non-DELIVER quests use tracked progress. DELIVER counts the pack live and ignores
        // progress.
        if (quest.kind != Quest.Kind.DELIVER) return quest.progress >= quest.target;
        // With no viewing player, DELIVER is never shown as ready.
        if (player == null) return false;
        if (player.isCreative()) return true;
        return InventoryUtils.getItemCountInItemHandler(new InvWrapper(player.getInventory()),
                stack -> ItemStack.isSameItem(stack, quest.wanted)) >= quest.target;
    }

    /** What the screen gets, at most 32 entries, skipping quests whose poster is gone. */
    public List<QuestEntry> entries(IColony colony, @Nullable ServerPlayer player, long now) {
        List<QuestEntry> out = new ArrayList<>(quests.size());
        for (Quest quest : quests) {
            // The cap counts shown entries only; quests skipped for a missing poster use no slot.
            if (out.size() >= QuestEntry.MAX_QUESTS) break;
            ICitizenData poster = poster(colony, quest);
            if (poster == null) continue; // poster no longer in the colony
            Component subject = subject(quest);
            out.add(new QuestEntry(quest.id, quest.posterId,
                    poster.getEntity().map(Entity::getId).orElse(-1), CitizenLook.of(colony, poster), poster.getName(),
                    CitizenScanner.jobName(poster), quest.kind, title(quest),
                    describe(quest, poster, subject), icon(quest), quest.wanted.copy(), subject,
                    quest.target, quest.progress, quest.reward.copy(), quest.skill.name(), quest.chooseSkill,
                    Math.max(0, quest.expiresAt - now), ready(quest, player)));
        }
        return out;
    }

    /**
     * Falls back to a generic per-kind key when the definition is gone after a reload or has no
     * title.
     */
    private static Component title(Quest quest) {
        QuestDefinition def = QuestDefinitions.get(quest.definition);
        return Component.translatable(def != null && def.title().isPresent() ? def.title().get()
                : "mass.quest.title.generic." + quest.kind.getSerializedName());
    }

    private static ItemStack icon(Quest quest) {
        return switch (quest.kind) {
            case DELIVER -> quest.wanted.copyWithCount(1);
            case SLAY -> {
                // A "#..." spec is not a valid id, so this lookup is empty for tags.
                EntityType<?> type = EntityType.byString(quest.entity).orElse(null);
                if (type == null && quest.entity.startsWith("#")) {
                    // A tag-based spec ("#minecraft:skeletons") borrows the first type it covers,
                    // so the scroll shows a mob rather than a sword.
                    ResourceLocation id = ResourceLocation.tryParse(quest.entity.substring(1));
                    if (id != null) {
                        type = BuiltInRegistries.ENTITY_TYPE.getTag(TagKey.create(Registries.ENTITY_TYPE, id))
                                .flatMap(holders -> holders.stream().findFirst())
                                .map(Holder::value).orElse(null);
                    }
                }
                // Types without a spawn egg, and unresolved specs, show an iron sword.
                SpawnEggItem egg = type == null ? null : SpawnEggItem.byId(type);
                yield new ItemStack(egg == null ? Items.IRON_SWORD : egg);
            }
            case VISIT -> new ItemStack(Items.COMPASS);
        };
    }

    /** The poster's own words from the data pack; a plain sentence when the file has no line. */
    private static Component describe(Quest quest, ICitizenData poster, Component subject) {
        QuestDefinition def = QuestDefinitions.get(quest.definition);
        // The saved index is checked against the current definition, since a reload may shorten or
        // remove its lines.
        String key = def != null && quest.line >= 0 && quest.line < def.lines().size()
                ? def.lines().get(quest.line)
                : "mass.quest.generic." + quest.kind.getSerializedName();
        // Arguments are the poster's first name ("Ann Smith" gives "Ann"), the target count and
        // the subject.
        return Component.translatable(key, poster.getName().split(" ")[0], quest.target, subject);
    }

    private static Component subject(Quest quest) {
        return switch (quest.kind) {
            case DELIVER -> quest.wanted.getHoverName();
            case SLAY -> {
                // A definition may name its hunt itself ("wolves"); otherwise the entity's own name.
                QuestDefinition def = QuestDefinitions.get(quest.definition);
                if (def != null && def.entity().isPresent() && def.entity().get().name().isPresent())
                    yield Component.translatable(def.entity().get().name().get());
                yield EntityType.byString(quest.entity)
                    .<Component>map(EntityType::getDescription).orElse(Component.literal(quest.entity));
            }
            case VISIT -> Component.empty();
        };
    }

    /**
     * Null for a citizen without a job or whose job has no registry entry.
     */
    private static @Nullable ResourceLocation jobKey(ICitizenData data) {
        return data.getJob() == null || data.getJob().getJobRegistryEntry() == null
                ? null : data.getJob().getJobRegistryEntry().getKey();
    }

    private static @Nullable ICitizenData poster(IColony colony, Quest quest) {
        // Null when the colony has no citizen manager or the id is not one of its civilians.
        return colony.getCitizenManager() == null ? null : colony.getCitizenManager().getCivilian(quest.posterId);
    }

    private @Nullable Quest byId(int id) {
        for (Quest quest : quests) if (quest.id == id) return quest;
        return null;
    }

    /**
     * Backs the one-quest-per-poster rule in roll.
     */
    private @Nullable Quest questBy(int posterId) {
        for (Quest quest : quests) if (quest.posterId == posterId) return quest;
        return null;
    }

    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Quest quest : quests) list.add(quest.save(registries));
        tag.put(TAG_QUESTS, list);
        tag.putInt(TAG_NEXT_ID, nextId);
        // Stored as absolute game time, so the schedule resumes where it stood.
        tag.putLong(TAG_NEXT_ROLL, nextRollAt);
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // Replaces the board; entries that Quest.load cannot read are dropped.
        quests.clear();
        for (Tag element : tag.getList(TAG_QUESTS, Tag.TAG_COMPOUND)) {
            Quest quest = Quest.load(registries, (CompoundTag) element);
            if (quest != null) quests.add(quest);
        }
        nextId = Math.max(tag.getInt(TAG_NEXT_ID), 1);
        // A missing key reads 0, so the first tick after loading rolls at once.
        nextRollAt = tag.getLong(TAG_NEXT_ROLL);
    }
}
