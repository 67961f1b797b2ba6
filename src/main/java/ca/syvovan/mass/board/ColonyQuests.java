package ca.syvovan.mass.board;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every colony's quests, in one place, kept for the whole world.
 *
 * <p>One set of quests per colony, no matter how many boards that colony has, and no matter how
 * many times a board is moved.</p>
 *
 * <p>The colony id is the key.</p>
 */
public final class ColonyQuests extends SavedData {

    private static final String NAME = "mass_bulletin_quests";
    private static final String TAG_COLONIES = "colonies";
    private static final String TAG_COLONY = "colony";

    /**
     * No data fixer, so saved quest data is read as it stands.
     */
    private static final Factory<ColonyQuests> FACTORY =
            new Factory<>(ColonyQuests::new, ColonyQuests::load, /* fixerUpper */ null);

    private final Map<Integer, QuestBook> books = new HashMap<>();

    public static ColonyQuests get(ServerLevel level) {
        // Kept in each level's own data storage, so boards in different dimensions see separate
        // stores.
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /**
     * This colony's quests, created on first use. Every book marks the store dirty when it changes,
     * so the change is saved with the world.
     */
    public QuestBook book(int colonyId) {
        // The dirty hook is attached only when a book is created, so each book gets exactly one.
        return books.computeIfAbsent(colonyId, id -> {
            QuestBook book = new QuestBook();
            book.onChange(this::setDirty);
            return book;
        });
    }

    /** All books, keyed by colony id. */
    public Map<Integer, QuestBook> books() {
        // The live map, not a copy. Adding books straight into it skips the dirty hook.
        return books;
    }

    private static ColonyQuests load(CompoundTag tag, HolderLookup.Provider registries) {
        ColonyQuests store = new ColonyQuests();

        for (Tag raw : tag.getList(TAG_COLONIES, Tag.TAG_COMPOUND)) {
            CompoundTag colony = (CompoundTag) raw;
            // Going through book() also hooks loaded books to setDirty. Two entries with the same
            // colony id load into one book.
            store.book(colony.getInt(TAG_COLONY)).load(colony, registries);
        }

        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag colonies = new ListTag();

        for (Map.Entry<Integer, QuestBook> entry : books.entrySet()) {
            CompoundTag colony = new CompoundTag();
            // The colony id shares this compound with the book's data, so QuestBook.save must not
            // write a "colony" key.
            colony.putInt(TAG_COLONY, entry.getKey());
            entry.getValue().save(colony, registries);
            colonies.add(colony);
        }

        tag.put(TAG_COLONIES, colonies);
        return tag;
    }
}
