/*
 * Reads tensura_minesura.mixins.json from the classpath and checks it against the compiled mixin
 * classes and the host game. One test compares the listed names with the top-level classes found
 * on disk and keeps client-only targets out of the common list. The other asks Mixins.check about
 * each listed class and expects no problems.
 */
package com.daltario.tensura_minesura.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The mixin config (what the loader reads to apply the mod's mixins) lists every class of mixin/, keeps the ones
 * aimed at client-only classes under "client", and every mixin aims at classes and members the host has.
 */
class MixinConfigTest {

    private static JsonObject config() throws Exception {
        // getResourceAsStream gives null when the file is missing, so a missing config fails here
        // when the reader is built.
        try (InputStream in = MixinConfigTest.class.getResourceAsStream("/tensura_minesura.mixins.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static List<String> listed(JsonObject config, String list) {
        List<String> names = new ArrayList<>();
        // Entries are short names; prefixing the config's package turns them into full class names
        // for Class.forName.
        config.getAsJsonArray(list).forEach(e -> names.add(config.get("package").getAsString() + "." + e.getAsString()));
        return names;
    }

    @Test
    void configListsEveryMixinClassOnceWithClientTargetsUnderClient() throws Exception {
        JsonObject config = config();
        assertEquals("com.daltario.tensura_minesura.mixin", config.get("package").getAsString());
        List<String> common = listed(config, "mixins");
        List<String> client = listed(config, "client");

        Set<String> onDisk = new TreeSet<>();
        // The classes directory is found from where a known mixin class was loaded, so the walk
        // covers the main output.
        Path mainRoot = Path.of(Mixins.mixinClass("StorageHolderAccessor").getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(mainRoot.resolve("com/daltario/tensura_minesura/mixin"))) {
            // Paths become dotted names. Files containing $ are nested or anonymous classes and
            // are left out.
            files.map(p -> mainRoot.relativize(p).toString().replace('/', '.'))
                    .filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .forEach(n -> onDisk.add(n.substring(0, n.length() - ".class".length())));
        }
        List<String> all = new ArrayList<>(common);
        all.addAll(client);
        // A duplicate within or across the two lists shrinks the set, so the sizes differ.
        assertEquals(all.size(), new TreeSet<>(all).size(), "each mixin listed once");
        assertEquals(onDisk, new TreeSet<>(all), "config lists exactly the classes of mixin/");

        // Only the common list is checked, since mixins under client may aim at client-only
        // classes.
        for (String name : common) {
            for (Class<?> target : Mixins.info(Class.forName(name)).targets())
                assertTrue(!Mixins.clientOnly(target), name + " aims at client-only " + target.getName() + ": list it under \"client\"");
        }
    }

    @Test
    void everyMixinAimsAtClassesAndMembersTheHostHas() throws Exception {
        JsonObject config = config();
        List<String> problems = new ArrayList<>();
        // Problems from both lists are gathered before asserting, so one run reports every broken
        // target at once.
        for (String list : List.of("mixins", "client"))
            for (String name : listed(config, list)) problems.addAll(Mixins.check(Class.forName(name)));
        assertEquals(List.of(), problems);
    }
}
