// Stand-in for Minecraft's EntityType: an entity kind with its factory, id, name and tags (vanilla ones the
// project and its data name are registered in BuiltInRegistries.ENTITY_TYPE).
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = vanilla("player", null);
    /**
     * No factory is given, so create returns null for ITEM here, unlike Minecraft, where it builds
     * an ItemEntity.
     */
    public static final EntityType<ItemEntity> ITEM = vanilla("item", null);
    /**
     * create makes a plain anonymous LivingEntity here, not Minecraft's own zombie or skeleton
     * class.
     */
    public static final EntityType<LivingEntity> ZOMBIE = vanilla("zombie", (type, level) -> new LivingEntity(type, level) {});
    public static final EntityType<LivingEntity> SKELETON = vanilla("skeleton", (type, level) -> new LivingEntity(type, level) {});

    @Nullable private final EntityFactory<T> factory;
    private final String builtId;

    public EntityType(@Nullable EntityFactory<T> factory, String builtId) {
        this.factory = factory;
        this.builtId = builtId;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, @Nullable EntityFactory<T> factory) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(factory, id.toString()));
    }

    /** The registered id, else the id the type was built with. */
    public static ResourceLocation getKey(EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // An unregistered type gets its built id here, unlike Minecraft, whose defaulted registry
        // gives its default key.
        return id != null ? id : ResourceLocation.parse(type.builtId);
    }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? Optional.empty() : Optional.ofNullable(BuiltInRegistries.ENTITY_TYPE.get(location));
    }

    @Nullable
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public boolean is(TagKey<EntityType<?>> tag) { return BuiltInRegistries.ENTITY_TYPE.isInTag(tag, this); }

    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() { return getKey(this).toString(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory) { return new Builder<>(factory); }

        public EntityType<T> build(String id) { return new EntityType<>(factory, id); }
    }
}
