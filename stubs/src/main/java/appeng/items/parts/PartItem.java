// Stand-in for AE2's PartItem: makes its part, and places it when used on the face of a block (the part sits on
// the cable in front of that face, facing the block).
package appeng.items.parts;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.core.definitions.AEParts;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class PartItem<T extends IPart> extends Item implements IPartItem<T> {
    static {
        AEParts.init(); // AE2's own items are registered before any add-on builds a part item
    }

    private final Factory<T> factory;

    public PartItem(Item.Properties properties, Class<T> partClass, Factory<T> factory) {
        super(properties);
        this.factory = factory;
    }

    public T createPart() { return factory.create(this); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        createPart().addToWorld(context.getLevel(), context.getClickedPos().relative(context.getClickedFace()), context.getClickedFace().getOpposite());
        context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    /** Makes a part for its item (a plain interface, so raw PartItem uses still see an IPartItem argument). */
    @FunctionalInterface
    public interface Factory<T extends IPart> {
        T create(IPartItem<T> partItem);
    }
}
