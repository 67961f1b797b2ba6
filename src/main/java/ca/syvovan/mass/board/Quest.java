/*
 * Holds one board task and round-trips it through NBT by hand. Every field but progress is final,
 * and fields are package-private, so other board classes read them directly. save writes each
 * field, except that empty item stacks are left out. load rebuilds the quest and gives null when
 * the definition, kind or skill cannot be read back. Callers must be ready to drop such a quest.
 */
package ca.syvovan.mass.board;

import com.minecolonies.api.entity.citizen.Skill;

import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A task on the board. One class, three kinds.
 *
 * <p>Saved to and loaded from NBT by hand.</p>
 */
public final class Quest {

    private static final String TAG_ID = "id";
    private static final String TAG_DEFINITION = "definition";
    private static final String TAG_LINE = "line";
    private static final String TAG_KIND = "kind";
    private static final String TAG_POSTER = "poster";
    private static final String TAG_WANTED = "wanted";
    private static final String TAG_ENTITY = "entity";
    private static final String TAG_TARGET = "target";
    private static final String TAG_PROGRESS = "progress";
    private static final String TAG_REWARD = "reward";
    private static final String TAG_SKILL = "skill";
    private static final String TAG_EXPIRES = "expires";
    private static final String TAG_CHOOSE = "chooseSkill";

    /**
     * The saved form of a kind is its lowercased constant name, so SLAY is stored as "slay".
     * kindOf matches on that string, so renaming a constant makes older saves of that kind fail to
     * load.
     */
    public enum Kind implements StringRepresentable {
        DELIVER,
        SLAY,
        VISIT;

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    final int id;
    final ResourceLocation definition;
    final int line;
    final Kind kind;
    final int posterId;

    final ItemStack wanted;
    final String entity;
    final int target;
    /**
     * The only mutable field; it is saved as is and loaded without clamping.
     */
    int progress;

    final ItemStack reward;

    /**
     * The skill awarded. See also {@link #chooseSkill}.
     */
    final Skill skill;
    final boolean chooseSkill;

    /** Game time the quest lapses. */
    final long expiresAt;

    Quest(int id, ResourceLocation definition, int line, Kind kind, int posterId,
          ItemStack wanted, String entity, int target, int progress,
          ItemStack reward, Skill skill, boolean chooseSkill, long expiresAt) {
        this.id = id;
        this.definition = definition;
        this.line = line;
        this.kind = kind;
        this.posterId = posterId;
        this.wanted = wanted;
        this.entity = entity;
        this.target = target;
        this.progress = progress;
        this.reward = reward;
        this.skill = skill;
        this.chooseSkill = chooseSkill;
        this.expiresAt = expiresAt;
    }

    /* ---------- persistence ---------- */

    CompoundTag save(HolderLookup.Provider registries) {
        // Tag keys come from the TAG_ constants that load reads back, so renaming one breaks
        // existing saves.
        CompoundTag tag = new CompoundTag();
        tag.putInt(TAG_ID, id);
        tag.putString(TAG_DEFINITION, definition.toString());
        tag.putInt(TAG_LINE, line);
        tag.putString(TAG_KIND, kind.getSerializedName());
        tag.putInt(TAG_POSTER, posterId);

        // An empty stack writes no tag at all, and load turns a missing tag back into
        // ItemStack.EMPTY, so empty stacks still round-trip.
        if (!wanted.isEmpty()) {
            tag.put(TAG_WANTED, wanted.save(registries));
        }
        tag.putString(TAG_ENTITY, entity);
        tag.putInt(TAG_TARGET, target);
        tag.putInt(TAG_PROGRESS, progress);

        if (!reward.isEmpty()) {
            tag.put(TAG_REWARD, reward.save(registries));
        }
        // Unlike kind, the skill is saved under its exact enum name, and skillOf compares that
        // name case-sensitively.
        tag.putString(TAG_SKILL, skill.name());
        tag.putBoolean(TAG_CHOOSE, chooseSkill);
        tag.putLong(TAG_EXPIRES, expiresAt);
        return tag;
    }

    @Nullable
    static Quest load(HolderLookup.Provider registries, CompoundTag tag) {
        // tryParse gives null for a malformed id rather than throwing, so a bad definition falls
        // into the null return below instead of failing the whole load.
        ResourceLocation definition = ResourceLocation.tryParse(tag.getString(TAG_DEFINITION));
        Kind kind = kindOf(tag.getString(TAG_KIND));
        Skill skill = skillOf(tag.getString(TAG_SKILL));
        if (definition == null || kind == null || skill == null) {
            return null;
        }

        // Missing int and long tags read as 0 and missing booleans as false, but target is raised
        // to at least 1. For example, a saved target of 0 loads as 1.
        return new Quest(
                tag.getInt(TAG_ID),
                definition,
                tag.getInt(TAG_LINE),
                kind,
                tag.getInt(TAG_POSTER),
                tag.contains(TAG_WANTED) ? ItemStack.parseOptional(registries, tag.getCompound(TAG_WANTED)) : ItemStack.EMPTY,
                tag.getString(TAG_ENTITY),
                Math.max(1, tag.getInt(TAG_TARGET)),
                tag.getInt(TAG_PROGRESS),
                tag.contains(TAG_REWARD) ? ItemStack.parseOptional(registries, tag.getCompound(TAG_REWARD)) : ItemStack.EMPTY,
                skill,
                tag.getBoolean(TAG_CHOOSE),
                tag.getLong(TAG_EXPIRES));
    }

    @Nullable
    private static Kind kindOf(String name) {
        // A plain scan over the constants; an unknown name returns null instead of throwing as
        // valueOf would.
        for (Kind kind : Kind.values()) {
            if (kind.getSerializedName().equals(name)) {
                return kind;
            }
        }
        return null;
    }

    /**
     * Package-private and static, so other board code can map a saved skill name back to a Skill
     * in the same way.
     */
    @Nullable
    static Skill skillOf(String name) {
        for (Skill value : Skill.values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
