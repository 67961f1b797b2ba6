/*
 * Item that stores a GlobalPos link to a bridge block in a data component and asks BridgeNetwork
 * to respond for that bridge. Using it on a bridge links it, or opens the response when the
 * monitor is already linked to that exact position and dimension. Using it in the air responds for
 * the stored link, but only within the same dimension. The tooltip and the enchantment glint both
 * follow whether the link component is present.
 */
package ca.syvovan.mass.item;

import ca.syvovan.mass.Registration;
import ca.syvovan.mass.net.BridgeNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Handheld monitor, linked to a bridge block by a {@link GlobalPos} stored on its components.
 */
public class ColonyMonitorItem extends Item
{
    public ColonyMonitorItem(final Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context)
    {
        final Level level = context.getLevel();
        final Player player = context.getPlayer();
        // A block other than a bridge, or a use with no player, passes on to normal handling.
        if (player == null || !level.getBlockState(context.getClickedPos()).is(Registration.BRIDGE_BLOCK.get()))
        {
            return InteractionResult.PASS;
        }

        // The client reports success without touching the stack; only the server writes the link.
        if (level.isClientSide)
        {
            return InteractionResult.SUCCESS;
        }

        final ItemStack held = context.getItemInHand();
        final GlobalPos target = GlobalPos.of(level.dimension(), context.getClickedPos());

        // Clicking the already-linked bridge opens the screen; clicking any other bridge relinks.
        if (target.equals(held.get(Registration.LINKED_BRIDGE.get())))
        {
            if (player instanceof ServerPlayer serverPlayer)
            {
                BridgeNetwork.respond(serverPlayer, target);
            }
            return InteractionResult.CONSUME;
        }

        // Overwrites any earlier link without asking.
        held.set(Registration.LINKED_BRIDGE.get(), target);
        player.sendSystemMessage(Component.translatable("mass.monitor.linked", Component.literal(context.getClickedPos().toShortString())));
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand)
    {
        final ItemStack held = player.getItemInHand(hand);
        final GlobalPos target = held.get(Registration.LINKED_BRIDGE.get());

        // With no link, both sides fail, and only the server sends the message, so it appears
        // once.
        if (target == null)
        {
            if (!level.isClientSide)
            {
                player.sendSystemMessage(Component.translatable("mass.monitor.not_linked"));
            }
            return InteractionResultHolder.fail(held);
        }

        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer)
        {
            // A link into another dimension is refused before any response is sent.
            if (!target.dimension().equals(level.dimension()))
            {
                player.sendSystemMessage(Component.translatable("mass.monitor.wrong_dimension"));
                return InteractionResultHolder.fail(held);
            }

            BridgeNetwork.respond(serverPlayer, target);
        }

        // Gives SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(held, level.isClientSide);
    }

    @Override
    public void appendHoverText(final ItemStack stack, @Nullable final TooltipContext context, final List<Component> tooltip, final TooltipFlag flag)
    {
        final GlobalPos target = stack.get(Registration.LINKED_BRIDGE.get());
        if (target == null)
        {
            tooltip.add(Component.translatable("mass.monitor.tooltip.unlinked").withStyle(ChatFormatting.GRAY));
        }
        else
        {
            tooltip.add(Component.translatable("mass.monitor.tooltip.linked", Component.literal(target.pos().toShortString()).withStyle(ChatFormatting.WHITE))
                .withStyle(ChatFormatting.GRAY));
        }

        tooltip.add(Component.translatable("mass.monitor.tooltip.hint").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isFoil(final ItemStack stack)
    {
        // The glint shows whenever a link is stored, whatever the bridge's current state.
        return stack.has(Registration.LINKED_BRIDGE.get());
    }
}
