package ca.syvovan.mass.diplomacy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Level-scoped store of {@link DiplomacyLedger}s keyed by MineColonies colony id. It is a
 * {@link SavedData} attached to each server level's world-data storage, not a global catalog.
 */
public final class ColonyDiplomacy extends SavedData {
    private static final String NAME = "mass_diplomacy";
    private static final String TAG_COLONIES = "colonies";
    private static final String TAG_COLONY = "colony";

    /**
     * No data-fixer type is given, so saved tags are read back exactly as written, with no format
     * upgrade.
     */
    private static final SavedData.Factory<ColonyDiplomacy> FACTORY =
        new SavedData.Factory<>(ColonyDiplomacy::new, ColonyDiplomacy::load, null);

    private final Map<Integer, DiplomacyLedger> ledgers = new HashMap<>();

    /** The store for the given server level, creating it on first access. */
    public static ColonyDiplomacy get(ServerLevel level) {
        // One store per level under the same name, so a colony's ledger is keyed by both the level
        // and its id.
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /** The ledger for a colony, creating an empty one on first access. Marks this SavedData dirty on change. */
    public DiplomacyLedger ledger(int colonyId) {
        // Every ledger is created here, including those rebuilt by load, so each one gets the
        // dirty hook that makes later edits get saved.
        return ledgers.computeIfAbsent(colonyId, id -> {
            DiplomacyLedger ledger = new DiplomacyLedger();
            ledger.onChange(this::setDirty);
            return ledger;
        });
    }

    /**
     * This is the live map, not a copy; entries put into it directly skip the dirty hook that
     * ledger() attaches.
     */
    public Map<Integer, DiplomacyLedger> ledgers() {
        return ledgers;
    }

    /** Ids of every registered colony in this store. */
    public List<Integer> registered() {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, DiplomacyLedger> entry : ledgers.entrySet()) {
            if (entry.getValue().registered()) {
                out.add(entry.getKey());
            }
        }
        return out;
    }

    // --- Persistence -----------------------------------------------------------------------

    private static ColonyDiplomacy load(CompoundTag tag, HolderLookup.Provider registries) {
        ColonyDiplomacy data = new ColonyDiplomacy();
        for (Tag element : tag.getList(TAG_COLONIES, Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) element;
            // A colony id repeated in the list loads into the same ledger rather than adding a
            // second one.
            data.ledger(entry.getInt(TAG_COLONY)).load(entry, registries);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Unregistered ledgers are written too, so their notoriety survives a reload.
        for (Map.Entry<Integer, DiplomacyLedger> entry : ledgers.entrySet()) {
            CompoundTag colony = new CompoundTag();
            colony.putInt(TAG_COLONY, entry.getKey());
            entry.getValue().save(colony, registries);
            list.add(colony);
        }
        tag.put(TAG_COLONIES, list);
        return tag;
    }
}
