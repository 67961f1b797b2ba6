package ca.syvovan.mass.board;

import ca.syvovan.mass.diplomacy.alliance.AllianceSnapshot;
import ca.syvovan.mass.diplomacy.embassy.EmbassySnapshot;
import ca.syvovan.mass.diplomacy.trade.TradeSnapshot;
import ca.syvovan.mass.monitor.MonitorSnapshot;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;

/**
 * Everything the board screen needs for one colony, built server-side for the player who opened it,
 * all sent in one go. It is:
 * <ul>
 *   <li>the colony name and, if the board cannot show anything, why;</li>
 *   <li>the visitors and the quests;</li>
 *   <li>the names of the skills;</li>
 *   <li>the embassy, alliance and trade views.</li>
 * </ul>
 *
 * <p>Built by {@link ca.syvovan.mass.block.BulletinBoardBlockEntity}: the quests come from the colony's
 * {@link QuestBook}.</p>
 */
public record BoardSnapshot(Component colony, Component problem,
                            List<VisitorEntry> visitors, List<QuestEntry> quests,
                            List<String> skillNames,
                            EmbassySnapshot embassy,
                            AllianceSnapshot alliance,
                            TradeSnapshot trade) {

    /**
     * Used when no board can be read. Unlike the block entity's replies, it sends no skill names.
     */
    public static final BoardSnapshot UNAVAILABLE = new BoardSnapshot(
            Component.empty(), Component.translatable("mass.board.unloaded"), List.of(), List.of(), List.of(),
            EmbassySnapshot.HIDDEN,
            AllianceSnapshot.HIDDEN,
            TradeSnapshot.HIDDEN);

    /**
     * Encode and decode must handle the fields in the same order. A new field goes into both
     * lambdas at the same place, or every later field reads wrong.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BoardSnapshot> STREAM_CODEC = StreamCodec.of(
            (buf, s) -> {
                ComponentSerialization.STREAM_CODEC.encode(buf, s.colony());
                ComponentSerialization.STREAM_CODEC.encode(buf, s.problem());
                VisitorEntry.LIST_CODEC.encode(buf, s.visitors());
                QuestEntry.LIST_CODEC.encode(buf, s.quests());
                // Skill names go through the monitor's codec, so the board and monitor share one
                // wire format for them.
                MonitorSnapshot.SKILL_NAMES.encode(buf, s.skillNames());
                EmbassySnapshot.STREAM_CODEC.encode(buf, s.embassy());
                AllianceSnapshot.STREAM_CODEC.encode(buf, s.alliance());
                TradeSnapshot.STREAM_CODEC.encode(buf, s.trade());
            },
            buf -> new BoardSnapshot(
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    VisitorEntry.LIST_CODEC.decode(buf),
                    QuestEntry.LIST_CODEC.decode(buf),
                    MonitorSnapshot.SKILL_NAMES.decode(buf),
                    EmbassySnapshot.STREAM_CODEC.decode(buf),
                    AllianceSnapshot.STREAM_CODEC.decode(buf),
                    TradeSnapshot.STREAM_CODEC.decode(buf)));
}
