// Stand-in for NeoForge's LootModifierManager: reads the global loot modifier files and applies them to generated loot.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The active global loot modifiers, in the order the list file names them. */
public final class LootModifierManager {
    private static final List<IGlobalLootModifier> ACTIVE = new ArrayList<>();

    private LootModifierManager() {
    }

    /**
     * Loads {@code neoforge:global_loot_modifiers} from the given modifier files (…/&lt;namespace&gt;/loot_modifiers/&lt;name&gt;.json):
     * each listed entry is decoded through the codec its "type" names.
     */
    public static void load(List<Path> files, RegistryAccess access) {
        ACTIVE.clear();
        try {
            for (Path list : files) {
                if (!list.getFileName().toString().equals("global_loot_modifiers.json")) continue;
                for (JsonElement entry : JsonParser.parseString(Files.readString(list)).getAsJsonObject().getAsJsonArray("entries")) {
                    ResourceLocation id = ResourceLocation.parse(entry.getAsString());
                    Path file = files.stream().filter(f -> f.endsWith(Path.of(id.getNamespace(), "loot_modifiers", id.getPath() + ".json")))
                            .findFirst().orElseThrow(() -> new IllegalStateException("No loot modifier file for " + id));
                    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS
                            .get(ResourceLocation.parse(json.get("type").getAsString()));
                    if (codec == null) throw new IllegalStateException("Unknown loot modifier type in " + id);
                    ACTIVE.add(codec.decode(JsonOps.INSTANCE, json).getOrThrow());
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Could not read the global loot modifiers", e);
        }
    }

    /** Runs every active modifier over freshly generated loot. */
    public static ObjectArrayList<ItemStack> modify(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier modifier : ACTIVE) loot = modifier.apply(loot, context);
        return loot;
    }
}
