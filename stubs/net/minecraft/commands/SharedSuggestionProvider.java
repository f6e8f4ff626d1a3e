// Stand-in for Minecraft's SharedSuggestionProvider: only what Tensura Minesura calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> options, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String s : options) {
            // Matches only at the start of each option, unlike Minecraft, which also matches after
            // separators such as underscores.
            if (s.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(s);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> options, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) options::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (ResourceLocation id : ids) {
            String full = id.toString();
            if (full.startsWith(typed) || id.getPath().startsWith(typed)) builder.suggest(full);
        }
        return builder.buildFuture();
    }
}
