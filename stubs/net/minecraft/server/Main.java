// Stand-in for the game's start (server with a headless client in one process): boots Tensura Minesura and reads console lines.
package net.minecraft.server;

import com.daltario.tensura_minesura.TensuraMinesura;
import com.mojang.authlib.GameProfile;

import io.github.manasmods.manascore.ManasCore;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Does the game's part: builds the mod bus and container, constructs the mod, posts the registration
 * and setup events, starts a server with the overworld and every dimension the mod ships, logs in
 * {@code Dev}, then runs console lines (see README). What the mod sends to players is printed.
 */
public final class Main {
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer(TensuraMinesura.MODID);
    public final MinecraftServer server = new MinecraftServer();
    public final Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> playerRenderers = new HashMap<>();
    public final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
    public RegisterMenuScreensEvent menuScreens;
    public ServerPlayer player;
    /** Where the pointer rests on the screen (the last clickat). */
    private int mouseX, mouseY;

    /**
     * Ignores its arguments and runs each line read from standard input as a console command until
     * input ends, while Minecraft's Main parses command-line options and starts a dedicated
     * server.
     */
    public static void main(String[] args) throws Exception {
        Main main = boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            main.run(line);
        }
    }

    public static Main boot() {
        Main main = new Main();
        main.start();
        return main;
    }

    private void start() {
        // The dist is set by hand to CLIENT so client-only subscribers load as well, while the
        // NeoForge loader takes it from how the game was launched and runs a dedicated server as
        // DEDICATED_SERVER.
        FMLEnvironment.dist = Dist.CLIENT;
        for (String host : List.of("minecraft", "neoforge", "manascore", "tensura", "curios", "geckolib", "mysticism", TensuraMinesura.MODID))
            ModList.get().addLoaded(host);
        for (Class<?> vanilla : List.of(net.minecraft.world.level.block.Blocks.class, net.minecraft.world.item.Items.class,
                net.minecraft.world.effect.MobEffects.class, net.minecraft.world.entity.ai.attributes.Attributes.class,
                EntityType.class, net.minecraft.sounds.SoundEvents.class, net.minecraft.core.particles.ParticleTypes.class,
                net.minecraft.world.inventory.MenuType.class, net.minecraft.world.item.CreativeModeTabs.class,
                com.github.alexthe666.iceandfire.item.IafItemRegistry.class)) // Ice and Fire, installed alongside
            load(vanilla);
        ManasCore.init();
        Tensura.init();

        new TensuraMinesura(modBus, container);
        registerSubscribers();

        List<ResourceLocation> names = new ArrayList<>(BuiltInRegistries.all().keySet());
        names.sort((a, b) -> Integer.compare(order(a), order(b)));
        for (ResourceLocation name : names) modBus.post(new RegisterEvent(ResourceKey.createRegistryKey(name)));
        List<ResourceLocation> missing = net.neoforged.neoforge.registries.DeferredRegister.unbound();
        System.out.println("[start] missing: " + (missing.isEmpty() ? "nothing" : missing));

        Map<EntityType<? extends LivingEntity>, net.minecraft.world.entity.ai.attributes.AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        CreativeModeTab.ItemDisplayParameters tabs = new CreativeModeTab.ItemDisplayParameters(null, true, server.registryAccess());
        BuiltInRegistries.registry(Registries.CREATIVE_MODE_TAB.location()).keySet().forEach(id -> modBus.post(
                new BuildCreativeModeTabContentsEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id), tabs)));
        startClient();

        // The overworld and each dimension file in the mod's own data folders become server
        // levels, while the game builds its levels from the dimensions of all loaded data packs.
        new ServerLevel(server, Level.OVERWORLD);
        resources("data", "dimension").forEach(file -> new ServerLevel(server, ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath(file.getParent().getParent().getFileName().toString(), stem(file)))));
        // Every file in the mod's loot_modifiers folders is loaded, while NeoForge applies only
        // the modifiers listed in the neoforge namespace's global_loot_modifiers.json.
        LootModifierManager.load(resources("data", "loot_modifiers"), server.registryAccess());
        net.minecraft.world.item.enchantment.Enchantments.load(resources("data", "enchantment"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerLifecycleHooks.handleServerStarting(server);
        // A first player is logged in and made an operator during start-up, while a dedicated
        // server starts with no one online.
        server.getPlayerList().op(login("Dev").getGameProfile());
    }

    /** Client registrations (the headless client lives in this process). */
    private void startClient() {
        modBus.post(new FMLClientSetupEvent());
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        renderers.getEntityRenderers().forEach((type, provider) -> entityRenderers.put(type, provider.create(context)));
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        modBus.post(new EntityRenderersEvent.AddLayers(playerRenderers, entityRenderers, context));
        modBus.post(new RegisterGuiLayersEvent());
        io.github.manasmods.tensura.client.TensuraKeys.register(modBus.post(new RegisterKeyMappingsEvent()));
        menuScreens = modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterDimensionSpecialEffectsEvent());
        modBus.post(new RegisterShadersEvent(null));
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new ModelEvent.RegisterGeometryLoaders());
    }

    /** Registers the mod's {@code @EventBusSubscriber} classes, as the loader would. */
    private void registerSubscribers() {
        // Subscribers are found by walking the mod's compiled class files and loading each class
        // without initialising it, while NeoForge takes them from its annotation scan of the mod
        // file.
        try (Stream<Path> files = Files.walk(modRoot().resolve("com/daltario/tensura_minesura"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String name = modRoot().relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, Main.class.getClassLoader());
                EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
                if (sub == null) continue;
                if (sub.value().length > 0 && !List.of(sub.value()).contains(FMLEnvironment.dist)) continue;
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not register the mod's event subscribers", e);
        }
    }

    // ---- console -----------------------------------------------------------------------------

    /** Runs one console line; returns what it printed. */
    public String run(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeStream(out, buffer), true, StandardCharsets.UTF_8));
        try {
            Screen before = Minecraft.getInstance().screen;
            List<Integer> known = entities(Entity.class).stream().map(Entity::getId).toList();
            verb(line.trim());
            server.runAllTasks();
            for (net.minecraft.world.entity.item.ItemEntity drop : entities(net.minecraft.world.entity.item.ItemEntity.class))
                if (!known.contains(drop.getId())) System.out.println("dropped #" + drop.getId() + " " + describe(drop.getItem()));
            if (!line.trim().startsWith("spawn ")) for (LivingEntity e : entities(LivingEntity.class))
                if (!known.contains(e.getId()) && !(e instanceof ServerPlayer)) System.out.println("appeared #" + e.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()));
            // When the current player has changed dimension, the client is rebuilt for it, while
            // in the game the server sends a respawn packet and the client swaps in the new level.
            if (player != null && Minecraft.getInstance().level != null
                    && Minecraft.getInstance().level.dimension() != player.level().dimension()) become(player);
            Screen now = Minecraft.getInstance().screen;
            if (now != null && now != before) System.out.println("[screen] " + now.getClass().getSimpleName() + " opened");
        } catch (Exception e) {
            System.out.println("[error] " + e);
        } finally {
            System.out.flush();
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private void verb(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(source(player), line.substring(1));
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "say" -> {
                String text = line.substring(3).trim();
                ServerChatEvent event = new ServerChatEvent(player, text, Component.literal(text));
                // The text goes out as a system message "<name> text" once the chat event passes,
                // while Minecraft sends a signed player chat message through its chat type.
                if (!NeoForge.EVENT_BUS.post(event).isCanceled())
                    server.getPlayerList().broadcastSystemMessage(Component.literal("<").append(player.getDisplayName()).append("> ").append(event.getMessage()), false);
            }
            case "login" -> System.out.println("logged in #" + login(a[1]).getId() + " " + a[1]);
            case "as" -> become(server.getPlayerList().getPlayerByName(a[1]));
            case "logout" -> {
                server.getPlayerList().remove(player);
                become(server.getPlayerList().getPlayers().isEmpty() ? null : server.getPlayerList().getPlayers().get(0));
            }
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "learn" -> {
                ManasSkill skill = SkillRegistry.SKILLS.get(id(a[1]));
                System.out.println(skill == null ? "unknown skill " + a[1]
                        : SkillAPI.getSkillsFrom(player).learnSkill(skill) ? "learned " + a[1] : "not learned " + a[1]);
            }
            case "press" -> {
                ManasSkillInstance s = SkillAPI.getSkillsFrom(player).getSkill(id(a[1])).orElse(null);
                int mode = s == null ? 0 : a.length > 2 ? reach(s, Integer.parseInt(a[2])) : mode(s);
                if (mode < 0) System.out.println("cannot press " + a[1]);
                else {
                    if (s != null) setMode(s, mode);
                    if (!SkillAPI.getSkillsFrom(player).handleSkillPress(id(a[1]), 0, mode))
                        System.out.println((s != null ? "cannot press " : "no skill ") + a[1]);
                    tick(a.length > 3 ? Integer.parseInt(a[3]) : 1);
                    SkillAPI.getSkillsFrom(player).handleSkillRelease(id(a[1]), 0, mode);
                }
            }
            case "mode" -> {
                ManasSkillInstance s = SkillAPI.getSkillsFrom(player).getSkill(id(a[1])).orElse(null);
                if (s == null) System.out.println("no skill " + a[1]);
                else {
                    setMode(s, ((TensuraSkill) s.getSkill()).nextMode(player, s, mode(s), a.length > 2 && a[2].equals("back")));
                    System.out.println(a[1] + " mode " + mode(s));
                }
            }
            case "toggle" -> System.out.println(SkillAPI.getSkillsFrom(player).handleSkillToggle(id(a[1])) ? "toggled " + a[1] : "cannot toggle " + a[1]);
            case "slot" -> slot(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0, a.length > 3 ? Integer.parseInt(a[3]) : null);
            case "scroll" -> {
                ManasSkillInstance s = SkillAPI.getSkillsFrom(player).getSkill(id(a[1])).orElse(null);
                if (s == null || !s.getSkill().canScroll(s, player, 0)) System.out.println("cannot scroll " + a[1]);
                else s.getSkill().onScroll(s, player, Double.parseDouble(a[2]), 0);
            }
            case "choose" -> {
                if (a.length < 2) System.out.println("choices: " + (IAbilityCreator.OFFERS.containsKey(player) ? IAbilityCreator.OFFERS.get(player).choices() : "none"));
                else System.out.println(IAbilityCreator.choose(player, Integer.parseInt(a[1])) ? "created" : "nothing created");
            }
            case "key" -> key(a[1]);
            case "jump" -> jump();
            case "walk" -> {
                // Forward input is set on the server player and held for the ticks, while in the
                // game the client moves its player and the server follows the reported position.
                player.zza = 1.0F;
                tick(a.length > 1 ? Integer.parseInt(a[1]) : 20);
                player.zza = 0.0F;
            }
            case "sneak" -> {
                player.setShiftKeyDown(a[1].equals("on"));
                Minecraft.getInstance().player.setShiftKeyDown(player.isShiftKeyDown());
            }
            case "spawn" -> {
                if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id(a[1]))) {
                    System.out.println("unknown entity type " + a[1]);
                    return;
                }
                ServerLevel level = player.serverLevel();
                Entity e = BuiltInRegistries.ENTITY_TYPE.get(id(a[1])).create(level);
                Vec3 at = a.length > 4 ? new Vec3(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])) : player.position().add(2, 0, 0);
                e.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
                if (e instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(e.blockPosition()), MobSpawnType.COMMAND, null);
                level.addFreshEntity(e);
                System.out.println("spawned #" + e.getId() + " " + a[1]);
            }
            case "attack" -> player.attack(entity(a[1]));
            case "interact" -> System.out.println("interact: " + player.interactOn(entity(a[1]), InteractionHand.MAIN_HAND));
            case "hurt" -> {
                float amount = Float.parseFloat(a[1]);
                boolean other = a.length > 2 && a[2].matches("\\d+");
                ResourceKey<DamageType> type = a.length > (other ? 3 : 2) ? ResourceKey.create(Registries.DAMAGE_TYPE, id(a[other ? 3 : 2])) : null;
                if (other) entity(a[2]).hurt(type == null ? player.damageSources().playerAttack(player) : player.damageSources().source(type, player), amount);
                else player.hurt(type == null ? player.damageSources().generic() : player.damageSources().source(type), amount);
            }
            case "give" -> give(a);
            case "equip" -> {
                if (CuriosApi.getCurio(player.getMainHandItem()).isEmpty()) System.out.println("not a curio: " + describe(player.getMainHandItem()));
                else {
                    ItemStack held = player.getMainHandItem();
                    player.setItemInHand(InteractionHand.MAIN_HAND, CuriosApi.unequip(player, a[1], 0));
                    CuriosApi.equip(player, a[1], 0, held);
                }
            }
            case "unequip" -> {
                ItemStack worn = CuriosApi.unequip(player, a[1], 0);
                if (worn.isEmpty()) System.out.println("nothing worn in " + a[1]);
                else if (player.getMainHandItem().isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, worn);
                else player.getInventory().placeItemBackInInventory(worn);
            }
            case "release" -> {
                if (!player.isUsingItem()) System.out.println("not using an item");
                player.releaseUsingItem();
            }
            case "fish" -> {
                // The catch comes at once from a hook made in hand, while in the game a cast hook
                // must wait for a bite before it can be reeled in.
                if (!player.getMainHandItem().is(Items.FISHING_ROD)) System.out.println("no fishing rod held");
                else System.out.println("caught: " + new FishingHook(player).retrieve(player.getMainHandItem()).stream().map(Main::describe).toList());
            }
            case "block" -> System.out.println(player.level().getBlockState(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]))));
            case "break" -> System.out.println(player.gameMode.destroyBlock(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])))
                    ? "broken" : "not broken");
            case "use" -> System.out.println("use: " + (a.length > 3
                    ? useOn(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])))
                    : player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND)));
            case "race" -> System.out.println(RaceAPI.getRaceRegistry().get(id(a[1])) == null ? "unknown race " + a[1]
                    : RaceAPI.getRaceFrom(player).setRace(RaceAPI.getRaceRegistry().get(id(a[1])), true) ? "race " + a[1] : "race not set");
            case "evolve" -> io.github.manasmods.tensura.race.RaceEvolution.evolve(player, a.length > 1 ? id(a[1]) : null, System.out::println);
            case "respawn" -> {
                if (player.isDeadOrDying()) become(server.getPlayerList().respawn(player, false));
                else System.out.println("not dead");
            }
            case "status" -> {
                Entity e = a.length > 1 ? entity(a[1]) : player;
                if (e instanceof LivingEntity living) status(living);
                else System.out.printf("%s #%d at %.1f %.1f %.1f%n", e.getName().getString(), e.getId(), e.getX(), e.getY(), e.getZ());
                if (e instanceof net.minecraft.world.entity.item.ItemEntity item) {
                    System.out.println("  item " + describe(item.getItem()) + " \"" + item.getItem().getHoverName().getString() + "\"" + enchantments(item.getItem()));
                    components(item.getItem());
                }
            }
            case "creative" -> creative(id(a[1]));
            case "tooltip" -> player.getMainHandItem().getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, TooltipFlag.NORMAL)
                    .forEach(l -> System.out.println("  " + l.getString()));
            case "screen" -> screen();
            case "slotclick" -> {
                String how = a.length > 2 ? a[2] : "left";
                int n = Integer.parseInt(a[1]);
                player.containerMenu.clicked(n, how.equals("right") ? 1 : 0, how.equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
                player.containerMenu.broadcastChanges();
                System.out.println((n == -999 ? "outside the window" : "slot " + a[1] + ": " + describe(player.containerMenu.getSlot(n).getItem()))
                        + ", carried: " + describe(player.containerMenu.getCarried()));
            }
            case "close" -> {
                if (Minecraft.getInstance().screen != null) Minecraft.getInstance().keyPressed(256, 0, 0); // Esc
                else if (player.containerMenu != player.inventoryMenu) player.closeContainer();
                else System.out.println("nothing open");
            }
            case "click" -> {
                AbstractWidget w = widgets().get(Integer.parseInt(a[1]));
                Minecraft.getInstance().renderScreen(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2); // a frame first, as clickat
                Minecraft.getInstance().mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
            }
            case "type" -> {
                AbstractWidget w = widgets().get(Integer.parseInt(a[1]));
                Minecraft.getInstance().mouseClicked(w.getX() + 1, w.getY() + 1, 0);
                Minecraft.getInstance().typeText(line.split("\\s+", 3)[2]);
            }
            case "clickat" -> {
                if (Minecraft.getInstance().screen == null) {
                    System.out.println("no screen");
                    return;
                }
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                Minecraft.getInstance().renderScreen(mouseX, mouseY); // a frame under the pointer, then the press
                System.out.println("click at " + mouseX + " " + mouseY + ": " + (Minecraft.getInstance().mouseClicked(mouseX, mouseY, 0) ? "taken" : "nothing there"));
            }
            case "screenkey" -> {
                int code = switch (a[1].toUpperCase()) {
                    case "SPACE" -> 32;
                    case "ESC", "ESCAPE" -> 256;
                    case "ENTER" -> 257;
                    case "TAB" -> 258;
                    case "BACKSPACE" -> 259;
                    default -> a[1].length() == 1 && Character.isLetterOrDigit(a[1].charAt(0)) ? Character.toUpperCase(a[1].charAt(0)) : -1;
                };
                if (code < 0) System.out.println("unknown key " + a[1] + "; keys: SPACE, ESC, ENTER, TAB, BACKSPACE, a letter or a digit");
                else if (Minecraft.getInstance().screen == null) System.out.println("no screen");
                else System.out.println("key " + a[1] + ": " + (Minecraft.getInstance().keyPressed(code, 0, 0) ? "taken" : "not taken"));
            }
            case "wait" -> {
                long end = System.currentTimeMillis() + Long.parseLong(a[1]);
                for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                    try {
                        Thread.sleep(Math.min(left, 20));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    Minecraft.getInstance().renderScreen(mouseX, mouseY); // the client draws its frames meanwhile
                }
            }
            case "name" -> {
                if (!(entity(a[1]) instanceof LivingEntity target)) {
                    System.out.println("#" + a[1] + " cannot be named");
                    return;
                }
                io.github.manasmods.tensura.network.c2s.RequestNamingMenuPacket.Shown shown =
                        io.github.manasmods.tensura.network.c2s.RequestNamingMenuPacket.handle(player, target);
                System.out.printf("naming #%d: name %s, EP %.0f, EP needed %.0f, type %s%s%n", target.getId(), shown.name(), shown.ep(),
                        shown.requiredEP(), shown.type() == null ? "none" : shown.type(), shown.refused() ? " (refused)" : "");
            }
            default -> System.out.println("unknown: " + a[0]);
        }
    }

    /** Puts a learned skill in ability slot n with its mode (default its current one) reached by switching, as Tensura's slot menu does. */
    private void slot(String skill, int n, Integer wanted) {
        ManasSkillInstance s = SkillAPI.getSkillsFrom(player).getSkill(id(skill)).orElse(null);
        int mode = s == null ? -1 : wanted == null ? mode(s) : reach(s, wanted);
        if (mode < 0 || !((TensuraSkill) s.getSkill()).canBeSlotted(s, player, mode)) {
            System.out.println("cannot slot " + skill);
            return;
        }
        setMode(s, mode);
        TensuraStorages.getAbilityFrom(player).setSlot(n, s.getSkill(), mode);
        System.out.println("slot " + n + ": " + skill + (mode > 0 ? " mode " + mode : ""));
    }

    /** The skill's current mode: that of the ability slot holding it, else the instance's own. */
    private int mode(ManasSkillInstance s) {
        for (AbilitySlot slot : TensuraStorages.getAbilityFrom(player).getAbilitySlots())
            if (slot.getSkill() == s.getSkill()) return slot.getMode();
        return ((TensuraSkillInstance) s).getMode();
    }

    /** Keeps the skill's current mode (in the slot holding it, else on the instance). */
    private void setMode(ManasSkillInstance s, int mode) {
        for (AbilitySlot slot : TensuraStorages.getAbilityFrom(player).getAbilitySlots())
            if (slot.getSkill() == s.getSkill()) {
                slot.setMode(mode);
                return;
            }
        ((TensuraSkillInstance) s).setMode(mode);
    }

    /** The wanted mode if Tensura's mode-switch key (nextMode from the current mode, at most getModes times) comes to it, else -1. */
    private int reach(ManasSkillInstance s, int wanted) {
        int mode = mode(s);
        for (int i = 0; mode != wanted && i < s.getModes(); i++) mode = ((TensuraSkill) s.getSkill()).nextMode(player, s, mode, false);
        return mode == wanted ? mode : -1;
    }

    /** Presses a registered key mapping (named in full or by its last part) for one client tick. */
    private void key(String name) {
        for (KeyMapping k : Minecraft.getInstance().options.keyMappings) {
            if (!k.getName().equals(name) && !k.getName().endsWith("." + name)) continue;
            k.setDown(true);
            tick(1);
            k.setDown(false);
            return;
        }
        System.out.println("unknown key " + name + "; keys: " + Minecraft.getInstance().options.keyMappings.stream().map(KeyMapping::getName).toList());
    }

    /** Presses jump for a tick (standing on the ground, the player jumps), then lets go for a tick; the client follows the server's player. */
    private void jump() {
        LocalPlayer local = Minecraft.getInstance().player;
        KeyMapping key = Minecraft.getInstance().options.keyJump;
        local.setOnGround(player.onGround());
        key.setDown(true);
        tick(1);
        // The jump is applied to the server player here, while in the game the client player jumps
        // and the server takes its reported movement.
        if (player.onGround()) player.jumpFromGround();
        local.setOnGround(player.onGround());
        key.setDown(false);
        tick(1);
    }

    /** give <item> [count] [offhand|inventory]: the main hand (or off hand) gets the stack, or it goes into the inventory. */
    private void give(String[] a) {
        if (!BuiltInRegistries.ITEM.containsKey(id(a[1]))) {
            System.out.println("unknown item " + a[1]);
            return;
        }
        String where = a.length > 2 && !a[a.length - 1].matches("\\d+") ? a[a.length - 1] : "hand";
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id(a[1])), a.length > 2 && a[2].matches("\\d+") ? Integer.parseInt(a[2]) : 1);
        switch (where) {
            case "hand" -> player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            case "offhand" -> player.setItemInHand(InteractionHand.OFF_HAND, stack);
            case "inventory" -> player.getInventory().placeItemBackInInventory(stack);
            default -> System.out.println("give to offhand or inventory, not " + where);
        }
    }

    /** Lists a creative tab as the creative inventory shows it: the tab's own items, then what mods add to it. */
    private void creative(ResourceLocation tabId) {
        CreativeModeTab tab = BuiltInRegistries.<CreativeModeTab>registry(Registries.CREATIVE_MODE_TAB.location()).get(tabId);
        if (tab == null) {
            System.out.println("unknown creative tab " + tabId);
            return;
        }
        // Built as for a player who sees operator items, while the game sets that flag only with
        // both the permission and the option to show operator items.
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(null, true, server.registryAccess());
        tab.buildContents(parameters);
        List<ItemStack> items = new ArrayList<>(tab.getDisplayItems());
        // Entries from the event are appended after the tab's own items, while in NeoForge the
        // event runs inside buildContents and may insert entries before or after existing ones.
        items.addAll(modBus.post(new BuildCreativeModeTabContentsEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, tabId), parameters)).getEntries());
        System.out.println(tab.getDisplayName().getString() + ": " + items.size() + " items");
        for (ItemStack item : items) System.out.println("  " + describe(item) + enchantments(item));
    }

    /** Uses the held item on the top face of a block, as the game does: the block first, then the item. */
    private InteractionResult useOn(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    /**
     * One server tick and then one client tick, both on this thread, while in the game the
     * integrated server ticks on its own thread and the client ticks in its render loop.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            Minecraft.getInstance().tick();
        }
    }

    /** A player joins (as it left last time, if it was here before) and becomes the current one. */
    public ServerPlayer login(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer joined = server.getPlayerList().getPlayerForLogin(profile);
        become(joined);
        server.getPlayerList().placeNewPlayer(joined);
        return joined;
    }

    /** Makes {@code p} the current player; the headless client follows it. */
    private void become(ServerPlayer p) {
        player = p;
        Minecraft mc = Minecraft.getInstance();
        if (p == null) {
            mc.player = null;
            return;
        }
        // The client's connection, level and local player are built anew on each switch, listing
        // every online profile, while in the game each player runs a client of its own joined over
        // a connection.
        ClientPacketListener connection = new ClientPacketListener();
        // Commands from the client run straight back through run, while the game sends them to the
        // server as a chat command packet.
        connection.commandSender = command -> run("/" + command);
        server.getPlayerList().getPlayers().forEach(other -> connection.addPlayer(other.getGameProfile()));
        connection.addPlayer(p.getGameProfile());
        mc.level = new ClientLevel(p.level().dimension());
        mc.player = new LocalPlayer(mc.level, p.getGameProfile(), connection);
        // Menu button clicks reach the server player's open menu directly when the container id
        // matches, while the game sends them to the server as a packet.
        mc.gameMode.buttonClickSender = (containerId, button) -> {
            AbstractContainerMenu menu = p.containerMenu;
            if (menu.containerId == containerId) menu.clickMenuButton(p, button);
        };
        mc.setUser(new net.minecraft.client.User(p.getGameProfile().getName(), p.getUUID()));
    }

    private static CommandSourceStack source(ServerPlayer p) {
        return new CommandSourceStack(p.getServer(), p.serverLevel(), p.position(), p,
                p.getServer().getProfilePermissions(p.getGameProfile()), p.getGameProfile().getName());
    }

    private void status(LivingEntity e) {
        String name = e instanceof net.minecraft.world.entity.player.Player p ? p.getGameProfile().getName() : e.getType().getDescription().getString();
        String shown = e.getDisplayName().getString(); // a player's as NameFormat leaves it, an entity's custom name
        System.out.printf("%s #%d%s: health %.1f/%.1f%s%s, at %.1f %.1f %.1f in %s%n", name, e.getId(),
                shown.equals(name) ? "" : " (shown as " + shown + ")", e.getHealth(), e.getMaxHealth(),
                e.isOnFire() ? ", on fire" : "", e.getTicksFrozen() > 0 ? ", frozen " + e.getTicksFrozen() + "/" + e.getTicksRequiredToFreeze() + "t" : "",
                e.getX(), e.getY(), e.getZ(), e.level().dimension().location());
        for (MobEffectInstance effect : e.getActiveEffects())
            System.out.println("  effect " + effect.getEffect().getRegisteredName() + " " + (effect.getAmplifier() + 1) + " (" + effect.getDuration() + "t)");
        IExistence ex = TensuraStorages.getExistenceFrom(e);
        if (ex != null) System.out.printf("  EP %.0f, magicule %.0f/%.0f, aura %.0f/%.0f, spiritual health %.1f/%.1f%n", ex.getEP(),
                ex.getMagicule(), EnergyHelper.getMaxMagicule(e), ex.getAura(), EnergyHelper.getMaxAura(e),
                ex.getSpiritualHealth(), e.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        System.out.println("  race " + RaceAPI.getRaceFrom(e).getRace().map(r -> String.valueOf(r.getRace().getRegistryName())).orElse("none"));
        String states = ex == null ? "" : (ex.isTrueDemonLord() ? ", true demon lord" : "") + (ex.isTrueHero() ? ", true hero" : "")
                + (ex.getSleepModeTime() > 0 ? ", sleep mode " + ex.getSleepModeTime() + "t" : "") + (ex.isSpiritualForm() ? ", spiritual form" : "");
        if (!states.isEmpty()) System.out.println("  " + states.substring(2));
        if (e instanceof net.minecraft.world.entity.player.Player p && p.getAbilities().mayfly)
            System.out.println("  may fly" + (p.getAbilities().flying ? ", flying" : ""));
        if (e instanceof net.minecraft.world.entity.player.Player p) System.out.println("  experience " + p.totalExperience);
        for (ManasSkillInstance s : SkillAPI.getSkillsFrom(e).getLearnedSkills()) {
            StringBuilder cooldowns = new StringBuilder();
            for (int m = 0; m < Math.max(1, s.getModes()); m++)
                if (s.onCoolDown(m)) cooldowns.append(" cooldown ").append(m > 0 ? "(mode " + m + ") " : "").append(s.getCoolDown(m));
            System.out.println("  skill " + s.getSkillId() + (s.isToggled() ? " toggled" : "") + " mastery " + s.getMastery() + cooldowns);
        }
        System.out.println("  main hand " + describe(e.getMainHandItem()) + ", off hand " + describe(e.getOffhandItem()));
        ItemStack held = e.getMainHandItem();
        if (held.isEnchanted()) System.out.println("  enchantments" + enchantments(held));
        components(held);
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (slot.isArmor() && !e.getItemBySlot(slot).isEmpty()) System.out.println("  worn " + describe(e.getItemBySlot(slot)));
        if (e instanceof net.minecraft.world.entity.player.Player p && p.getInventory().items.stream().anyMatch(s -> !s.isEmpty()))
            System.out.println("  inventory " + p.getInventory().items.stream().filter(s -> !s.isEmpty()).map(Main::describe).toList());
        for (ItemStack curio : CuriosApi.getEquippedCurios(e)) System.out.println("  curio " + describe(curio));
        if (!e.getPersistentData().isEmpty()) System.out.println("  data " + e.getPersistentData());
        BuiltInRegistries.ATTRIBUTE.holders().forEach(attribute -> {
            double value = e.getAttributeValue(attribute);
            if (value != attribute.value().getDefaultValue())
                System.out.println("  attribute " + BuiltInRegistries.ATTRIBUTE.getKey(attribute.value()) + " " + (float) value);
        });
    }

    /** The stack's data components that differ from its item's defaults (enchantments aside). */
    private static void components(ItemStack stack) {
        for (DataComponentType<?> type : stack.getComponents().keySet())
            if (type != DataComponents.ENCHANTMENTS && !java.util.Objects.equals(stack.get(type), stack.getItem().getDefaultComponent(type)))
                System.out.println("  component " + BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type) + " " + stack.get(type));
    }

    private static String describe(ItemStack s) {
        return s.isEmpty() ? "empty" : s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem());
    }

    private static String enchantments(ItemStack s) {
        StringBuilder out = new StringBuilder();
        s.getEnchantments().entrySet().forEach(e -> out.append(" ").append(e.getKey().getRegisteredName()).append(" ").append(e.getIntValue()));
        return out.toString();
    }

    private void screen() {
        Screen s = Minecraft.getInstance().screen;
        AbstractContainerMenu menu = player.containerMenu;
        if (s == null) {
            System.out.println("no screen" + (menu != player.inventoryMenu ? "; menu " + menu.getClass().getSimpleName() + " open" : ""));
            slots(menu);
            Minecraft.getInstance().renderGui(net.minecraft.client.DeltaTracker.ONE).getDrawnText().forEach(t -> System.out.println("  hud: " + t));
            return;
        }
        System.out.println("screen " + s.getClass().getSimpleName());
        List<String> drawn = Minecraft.getInstance().renderScreen(mouseX, mouseY).getDrawnAt(); // drawn first, as the game shows a rendered screen
        List<AbstractWidget> ws = widgets();
        for (int i = 0; i < ws.size(); i++)
            System.out.println("  [" + i + "] " + ws.get(i).getClass().getSimpleName() + " \"" + ws.get(i).getMessage().getString() + "\""
                    + (ws.get(i).getMessage().getString().isEmpty() && ws.get(i).getTooltip() != null ? " (" + ws.get(i).getTooltip().getMessage().getString() + ")" : "")
                    + (ws.get(i).active ? "" : " (inactive)"));
        drawn.forEach(t -> System.out.println("  " + t));
        slots(menu);
    }

    /** The open container menu's filled slots. */
    private void slots(AbstractContainerMenu menu) {
        for (int i = 0; menu != player.inventoryMenu && i < menu.slots.size(); i++)
            if (menu.getSlot(i).hasItem()) System.out.println("  slot " + i + ": " + describe(menu.getSlot(i).getItem()));
    }

    private <T extends Entity> List<T> entities(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels())
            for (Entity e : level.getAllEntities()) if (type.isInstance(e)) found.add(type.cast(e));
        return found;
    }

    private static List<AbstractWidget> widgets() {
        List<AbstractWidget> ws = new ArrayList<>();
        for (Object child : Minecraft.getInstance().screen.children()) if (child instanceof AbstractWidget w) ws.add(w);
        return ws;
    }

    private Entity entity(String number) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(Integer.parseInt(number));
            if (e != null) return e;
        }
        throw new IllegalArgumentException("no entity #" + number);
    }

    private static ResourceLocation id(String text) {
        return text.contains(":") ? ResourceLocation.parse(text) : ResourceLocation.fromNamespaceAndPath(TensuraMinesura.MODID, text);
    }

    // ---- files ---------------------------------------------------------------------------------

    private static Path modRoot() {
        try {
            return Path.of(TensuraMinesura.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The mod's resource files {@code <root>/<namespace>/<folder>/*.json}. */
    private static List<Path> resources(String root, String folder) {
        List<Path> found = new ArrayList<>();
        try (Stream<Path> namespaces = Files.list(modRoot().resolve(root))) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path dir = ns.resolve(folder);
                if (Files.isDirectory(dir)) try (Stream<Path> files = Files.list(dir)) {
                    // Only .json files directly inside each folder are taken, sorted by path,
                    // while the game's data loading also walks subfolders and names entries by
                    // their relative path.
                    files.filter(p -> p.toString().endsWith(".json")).sorted().forEach(found::add);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the mod's " + folder + " files", e);
        }
        return found;
    }

    private static String stem(Path file) {
        return file.getFileName().toString().replaceAll("\\.json$", "");
    }

    private static int order(ResourceLocation registry) {
        return registry.equals(Registries.BLOCK.location()) ? 0 : registry.equals(Registries.ITEM.location()) ? 1 : 2;
    }

    private static void load(Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes to the console and to a buffer. */
    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws java.io.IOException {
            a.write(bytes, off, len);
            b.write(bytes, off, len);
        }
    }
}
