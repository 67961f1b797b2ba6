package ca.syvovan.mass.client;

import ca.syvovan.mass.board.QuestEntry;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

/** Tooltip data carrying a quest, drawn by {@link QuestTooltipRenderer}. */
public record QuestTooltip(QuestEntry quest) implements TooltipComponent {
}
