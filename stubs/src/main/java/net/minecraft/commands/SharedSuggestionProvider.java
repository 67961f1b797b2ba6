// Stand-in for Minecraft's SharedSuggestionProvider: completing resource ids.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /** Ids whose full form, or path in the minecraft namespace, starts with what was typed. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining();
        for (ResourceLocation id : ids) {
            if (id.toString().startsWith(typed) || id.getNamespace().equals("minecraft") && id.getPath().startsWith(typed))
                builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }
}
