package ca.syvovan.mass.block;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Registration;
import ca.syvovan.mass.board.BoardSnapshot;
import ca.syvovan.mass.board.ColonyQuests;
import ca.syvovan.mass.board.QuestBook;
import ca.syvovan.mass.board.VisitorScanner;
import ca.syvovan.mass.colony.CitizenScanner;
import ca.syvovan.mass.diplomacy.alliance.AllianceSnapshot;
import ca.syvovan.mass.diplomacy.alliance.AllianceView;
import ca.syvovan.mass.diplomacy.embassy.EmbassySnapshot;
import ca.syvovan.mass.diplomacy.embassy.EmbassyView;
import ca.syvovan.mass.diplomacy.trade.TradeSnapshot;
import ca.syvovan.mass.diplomacy.trade.TradeView;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The bulletin board block. Set one up inside any MineColonies colony claim and it works for that colony.
 *
 * <p>Server-side only, this block:</p>
 * <ul>
 *   <li>keeps its own colony id, found from the claim it sits in;</li>
 *   <li>ticks the colony's quest book while the board is enabled.</li>
 * </ul>
 *
 * <p>The player-side surface (visitors + quests) is in the snapshot, which the screen reads.</p>
 */
public class BulletinBoardBlockEntity extends BlockEntity {

    private static final String TAG_COLONY = "colony";

    /** Re-find the colony this often (ticks). Cheap, but no need to redo it every tick. */
    private static final int LOCATE_INTERVAL = 200;

    /** Resolved colony id, or {@code -1}. */
    private int colonyId = -1;

    /**
     * Quests loaded off disk from an old save. Handed to the per-colony store once the colony is known.
     * This entity keeps no quest data of its own: the {@link ColonyQuests} world store owns it.
     */
    @Nullable
    private CompoundTag legacyQuests;

    /**
     * Starts at 1 so the first tick finds the colony at once, then every LOCATE_INTERVAL ticks
     * after that.
     */
    private int locateCooldown = 1;
    private int rollCooldown;
    /** Why there are no quests, shown in place of the list. A translation key, so it localises. */
    private String problem = "";

    /**
     * Each board's first roll lands 1 to 40 ticks after its first tick. floorMod keeps a negative
     * hash in range: a hash of -3 gives 37, so the cooldown is 38.
     */
    public BulletinBoardBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.BOARD_BLOCK_ENTITY.get(), pos, state);
        // Spread the first roll by position so boards don't all work on one tick.
        rollCooldown = 1 + Math.floorMod(pos.hashCode(), 40);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BulletinBoardBlockEntity board) {
        if (level instanceof ServerLevel serverLevel) {
            board.tick(serverLevel);
        }
    }

    /**
     * Locating runs before the roll check, so a roll always sees the colony id from this tick.
     */
    private void tick(ServerLevel level) {
        // Keep our colony up to date.
        if (--locateCooldown <= 0) {
            locateCooldown = LOCATE_INTERVAL;
            locate(level);
        }

        // Roughly one second between tries.
        if (--rollCooldown > 0) {
            return;
        }
        // After a try, 20 ticks pass before the next one.
        rollCooldown = 20;

        IColony colony = colony();
        if (colony == null) {
            return;
        }

        // The book is fetched even while the board is disabled, so quests from an old save are
        // still handed over.
        QuestBook book = ColonyQuests.get(level).book(colony.getID());

        // Hand quests carried over from an old save to the colony's book, now that the colony is known.
        if (legacyQuests != null) {
            book.absorb(legacyQuests, level.registryAccess());
            // Cleared right after absorbing so they are handed over only once. setChanged makes
            // the next save drop the "quests" tag.
            legacyQuests = null;
            setChanged();
        }

        if (BridgeConfig.BOARD_ENABLED.get()) {
            book.tick(colony, level.getGameTime());
        }
    }

    /** Resolve {@link #colonyId} from the claim we sit in. */
    private void locate(ServerLevel level) {
        IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, worldPosition);
        int found = colony == null ? -1 : colony.getID();

        // The entity is marked changed only when the id really moves, not on every locate.
        if (found != colonyId) {
            colonyId = found;
            setChanged();
        }
        // Reset on every locate, so an empty problem means the last locate found a colony.
        problem = colony == null ? "mass.board.nocolony" : "";
    }

    /** The claim we sit in, or null. Server-side only. */
    @Nullable
    public IColony colony() {
        // Always null on the client, and while no colony has been found (-1).
        return colonyId == -1 || !(level instanceof ServerLevel serverLevel)
                ? null
                : IColonyManager.getInstance().getColonyByWorld(colonyId, serverLevel);
    }

    /** Our colony's quests, null if we are in no colony. Server-side only. */
    @Nullable
    public QuestBook quests() {
        IColony colony = colony();
        return colony == null || !(level instanceof ServerLevel serverLevel)
                ? null
                : ColonyQuests.get(serverLevel).book(colony.getID());
    }

    /**
     * The data the screen needs, built fresh for the player who asked. Server-side only.
     */
    public BoardSnapshot snapshot(ServerPlayer player) {
        IColony colony = colony();

        // The board may be opened before its first server tick, so find the colony now rather than
        // waiting for the next one.
        if (colony == null && level instanceof ServerLevel serverLevel) {
            // This locate also refreshes problem, which the reply below shows.
            locate(serverLevel);
            colony = colony();
        }

        if (colony == null) {
            return new BoardSnapshot(Component.translatable("mass.monitor.no_colony"),
                    Component.translatable(problem.isEmpty() ? "mass.board.nocolony" : problem),
                    List.of(), List.of(), CitizenScanner.skillNames(),
                    EmbassySnapshot.HIDDEN,
                    AllianceSnapshot.HIDDEN,
                    TradeSnapshot.HIDDEN);
        }

        if (!BridgeConfig.BOARD_ENABLED.get()) {
            // The colony is real, the board is just switched off — say which, rather than implying
            // the block has no colony to read.
            return new BoardSnapshot(Component.literal(colony.getName()),
                    Component.translatable("mass.board.disabled"),
                    List.of(), List.of(), CitizenScanner.skillNames(),
                    EmbassySnapshot.HIDDEN,
                    AllianceSnapshot.HIDDEN,
                    TradeSnapshot.HIDDEN);
        }

        // With no level the game time falls back to 0.
        long now = level == null ? 0L : level.getGameTime();
        return new BoardSnapshot(Component.literal(colony.getName()),
                Component.empty(),
                VisitorScanner.scan(colony, player),
                level instanceof ServerLevel serverLevel
                        ? ColonyQuests.get(serverLevel).book(colony.getID()).entries(colony, player, now)
                        : List.of(),
                CitizenScanner.skillNames(),
                level instanceof ServerLevel serverLevel
                        ? EmbassyView.snapshot(serverLevel, colony, player, now)
                        : EmbassySnapshot.HIDDEN,
                level instanceof ServerLevel serverLevel
                        ? AllianceView.snapshot(serverLevel, colony, now)
                        : AllianceSnapshot.HIDDEN,
                level instanceof ServerLevel serverLevel
                        ? TradeView.snapshot(serverLevel, colony, now)
                        : TradeSnapshot.HIDDEN);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Written even when it is -1, so a board with no colony still reloads as having none.
        tag.putInt(TAG_COLONY, colonyId);

        // Quests not yet handed to the colony store are written back so they are not lost.
        if (legacyQuests != null) {
            // Written under the same "quests" key that loadAdditional reads, so unabsorbed quests
            // survive any number of saves.
            tag.put("quests", legacyQuests.get("quests"));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A save without the tag loads as no colony (-1).
        colonyId = tag.contains(TAG_COLONY) ? tag.getInt(TAG_COLONY) : -1;

        // Hold old quest tags until the colony is known, see legacyQuests.
        if (tag.contains("quests")) {
            legacyQuests = new CompoundTag();
            // Copied so the held quests do not share a tag with the loaded data.
            legacyQuests.put("quests", tag.get("quests").copy());
        }

        // A loaded id is only trusted until this check against the claim.
        locateCooldown = 1; // re-find the colony on the next tick
    }
}
