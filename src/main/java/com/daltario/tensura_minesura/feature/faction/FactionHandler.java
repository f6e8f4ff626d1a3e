/*
 * Serves the faction screen on the server: every request from a client either sends back a fresh
 * snapshot of the faction that player is viewing, or performs an action and then sends that
 * snapshot. handle dispatches each action. Actions that need a current faction go through
 * resolveViewing and then handleInFaction, where most branches check a rank permission before
 * changing the registry. Two static maps, shared by all players, hold per-player state in memory:
 * the faction in view and the time of the last Capital teleport. Most actions end with sendSync so
 * the screen shows the result; search, select, create-info and vault requests return early and
 * reply on their own.
 */
package com.daltario.tensura_minesura.feature.faction;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side handling for faction screens: sends each player the state of the
 * faction they are viewing and carries out the actions they request.
 */
public final class FactionHandler {
    /**
     * Only static helpers; no instances are made.
     */
    private FactionHandler() {}

    /** Which faction each player is currently viewing, when they belong to several. */
    private static final java.util.Map<java.util.UUID, String> viewing =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** Last Capital teleport per player (world game-time), for the cooldown. */
    private static final java.util.Map<java.util.UUID, Long> capitalCooldown =
            new java.util.concurrent.ConcurrentHashMap<>();
    /** Capital teleport cooldown: 5 minutes. */
    private static final long CAPITAL_COOLDOWN_TICKS = 6000L;

    /** Sends this player the current faction state. */
    public static void open(ServerPlayer sp) {
        // Opening the screen needs no setup beyond a sync; the viewed faction is resolved inside
        // sendSync.
        sendSync(sp);
    }

    /** Resolves which faction the player is currently viewing (null if none). */
    private static Faction resolveViewing(ServerPlayer sp, FactionRegistry reg) {
        // Memberships are looked up fresh on every call, so a stored key only counts while the
        // player still belongs to that faction.
        java.util.List<Faction> mine = reg.factionsOf(sp.getUUID());
        // A player with no factions loses any stale viewing entry, so a later join starts from the
        // default choice.
        if (mine.isEmpty()) { viewing.remove(sp.getUUID()); return null; }
        String key = viewing.get(sp.getUUID());
        if (key != null) {
            // The stored key is used only if it matches one of the current memberships; otherwise
            // it falls through to the default and is overwritten.
            for (Faction f : mine) if (f.key().equals(key)) return f;
        }
        // Default: the player's kingdom if any, else the first.
        Faction pick = reg.kingdomOf(sp.getUUID());
        if (pick == null) pick = mine.get(0);
        // The default is remembered so later syncs show the same faction until the player
        // switches.
        viewing.put(sp.getUUID(), pick.key());
        return pick;
    }

    /** Sends the screen state for whichever faction this player is viewing. */
    static void sendSync(ServerPlayer sp) {
        MinecraftServer server = sp.server;
        FactionRegistry reg = FactionRegistry.get(server);

        Faction f = resolveViewing(sp, reg);
        // The player's membership roster — the in-screen switch's source.
        java.util.List<FactionMembershipView> mine = new java.util.ArrayList<>();
        // Built before the null check, so it is empty in the no-faction branch, because
        // resolveViewing returns null only when the membership list is empty.
        for (Faction mf : reg.factionsOf(sp.getUUID())) {
            mine.add(new FactionMembershipView(mf.key(), mf.name, mf.tag, mf.type.name()));
        }

        if (f == null) {
            // Not in one — show whatever invite is pending.
            String pending = reg.invites.get(sp.getUUID());
            String pendingName = "";
            if (pending != null) {
                Faction pf = reg.factions.get(pending);
                if (pf != null) pendingName = pf.name;
            }
            // An empty faction key tells the client there is no current faction; the remaining
            // fields are neutral placeholders with empty member, rank and request lists.
            PacketDistributor.sendToPlayer(sp, new FactionSyncPayload(
                    mine, "", pendingName, false,
                    "", "", "", 0xFFFFFF, "ORGANIZATION", 1, 0L, 0L, "", "",
                    false, 0, 0, 0, java.util.List.of(), java.util.List.of(), java.util.List.of(), false));
            return;
        }

        java.util.List<FactionMemberView> members = new java.util.ArrayList<>();
        f.members.forEach((id, name) -> {
            boolean leader = f.isLeader(id);
            // The leader is shown as "Leader" whatever rank index rankIndexOf reports; everyone
            // else gets the name of the rank at their index.
            String rankName = leader ? "Leader" : f.ranks.get(f.rankIndexOf(id)).name;
            // Online means the player is currently on this server's player list.
            boolean online = server.getPlayerList().getPlayer(id) != null;
            members.add(new FactionMemberView(id.toString(), name, f.rankIndexOf(id), rankName, online));
        });
        // Order is rank index ascending, then online before offline, then name ignoring case; for
        // example two rank-2 members "bob" (offline) and "Alice" (online) list Alice first.
        members.sort((a, b) -> {
            if (a.rankIndex() != b.rankIndex()) return Integer.compare(a.rankIndex(), b.rankIndex());
            if (a.online() != b.online()) return a.online() ? -1 : 1;
            return a.name().compareToIgnoreCase(b.name());
        });

        java.util.List<FactionRankView> ranks = new java.util.ArrayList<>();
        for (com.daltario.tensura_minesura.feature.faction.FactionRank r : f.ranks) ranks.add(new FactionRankView(r.name, r.permissions));

        java.util.List<String> joinReqNames = new java.util.ArrayList<>();
        // Join requests are stored per faction key; online requesters are shown by name and
        // offline ones by UUID string, which is why APPROVE_REQUEST accepts either form.
        java.util.Set<java.util.UUID> reqs = reg.joinRequests.get(f.key());
        if (reqs != null) {
            for (java.util.UUID id : reqs) {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                joinReqNames.add(p != null ? p.getGameProfile().getName() : id.toString());
            }
        }
        // Only maxRanks is taken from this row; the cost sent is the cost of the next level, which
        // is -1 at the cap, for example an organization at level 3 gets 2,000 and one at level 10
        // gets -1.
        FactionLevels.LevelInfo levelInfo = FactionLevels.of(f.type, f.level);
        long upgradeCost = FactionLevels.upgradeCost(f.type, f.level);

        // The pending-requests flag is true only when the set exists and is non-empty; the last
        // field tells the client whether a Capital is set.
        PacketDistributor.sendToPlayer(sp, new FactionSyncPayload(
                mine, f.key(), "", reqs != null && !reqs.isEmpty(),
                f.name, f.tag, f.description, f.color, f.type.name(),
                f.level, f.bank, upgradeCost, f.visibility.name(), f.joinPolicy.name(),
                f.isLeader(sp.getUUID()), f.permsOf(sp.getUUID()), FactionLevels.MAX_MEMBERS,
                levelInfo.maxRanks(), members, ranks, joinReqNames, f.capital != null));
    }

    /** Dispatches a screen action. */
    public static void handle(ServerPlayer sp, FactionActionPayload p) {
        FactionRegistry reg = FactionRegistry.get(sp.server);

        // These four actions return before the switch, so they skip the trailing sendSync and
        // reply with their own payload, or with none at all.
        if (p.action() == FactionActionPayload.SEARCH) { // browse public factions
            sendBrowse(sp, reg, p.s1());
            return;
        }
        if (p.action() == FactionActionPayload.SELECT) {
            // s1 = faction key — switch which of your factions is in view.
            for (Faction mf : reg.factionsOf(sp.getUUID())) {
                // s1 is lowercased before the comparison; an unknown key leaves the view unchanged
                // but still resyncs.
                if (mf.key().equals(p.s1().toLowerCase())) {
                    viewing.put(sp.getUUID(), mf.key());
                    break;
                }
            }
            sendSync(sp);
            return;
        }
        if (p.action() == FactionActionPayload.QUERY_CREATE_INFO) { // info for the create screen
            // Sends the coins the player physically carries and whether they already lead a
            // faction, so the create screen can show these before a request is made.
            PacketDistributor.sendToPlayer(sp, new FactionCreateInfoPayload(
                    com.daltario.tensura_minesura.feature.trading.CoinPurse.physicalValue(sp),
                    reg.isLeaderOfAny(sp.getUUID())));
            return;
        }
        if (p.action() == FactionActionPayload.OPEN_VAULT) { // open the vault
            Faction f = resolveViewing(sp, reg);
            if (f == null) return;
            // Vault access is checked against the faction in view; the menu receives that faction
            // object directly.
            if (!f.has(sp.getUUID(), FactionRank.VAULT_ACCESS)) { msg(sp, "§7You can't access the Vault."); return; }
            sp.openMenu(new net.minecraft.world.SimpleMenuProvider(
                    (id, inv, player) -> new com.daltario.tensura_minesura.feature.faction.menu.FactionVaultMenu(id, inv, f),
                    net.minecraft.network.chat.Component.literal(f.name + " Vault")));
            return;
        }

        // Actions here do not need a current faction; anything else reaches handleInFaction only
        // when the player is viewing one, and is silently ignored otherwise.
        switch (p.action()) {
            case FactionActionPayload.CREATE -> // create a faction
                    create(sp, reg, p.s1(), p.s2(), (int) p.n1(), (int) p.n2());
            case FactionActionPayload.ACCEPT_INVITE -> { // accept invite
                // acceptInvite returns the joined faction, or null when there is no invite or the
                // player cannot join; on success the view switches to the new faction.
                Faction joined = reg.acceptInvite(sp.getUUID(), sp.getGameProfile().getName());
                if (joined != null) { viewing.put(sp.getUUID(), joined.key()); msg(sp, "§aJoined §6" + joined.name + "§a."); }
                else msg(sp, "§7No pending invite, or you're already full on that faction type.");
            }
            case FactionActionPayload.DECLINE_INVITE -> { // decline invite
                // Declining drops the invite even if none was pending; setDirty marks the registry
                // as changed.
                reg.invites.remove(sp.getUUID());
                reg.setDirty();
                msg(sp, "§7Invite declined.");
            }
            case FactionActionPayload.JOIN_OPEN -> joinOpen(sp, reg, p.s1());
            case FactionActionPayload.REQUEST_JOIN -> requestJoin(sp, reg, p.s1());
            default -> {
                Faction f = resolveViewing(sp, reg);
                if (f != null) handleInFaction(sp, reg, f, p);
            }
        }
        // Reached after every switch branch, including failures, so the screen always reflects the
        // registry after the action.
        sendSync(sp);
    }

    /**
     * Runs one action against the viewed faction; each branch checks its own rules and reports
     * refusals to the actor with msg.
     */
    private static void handleInFaction(ServerPlayer sp, FactionRegistry reg, Faction f, FactionActionPayload p) {
        java.util.UUID me = sp.getUUID();
        switch (p.action()) {
            case FactionActionPayload.INVITE -> { // invite a player
                if (!f.has(me, FactionRank.INVITE)) { msg(sp, "§7You can't invite members."); break; }
                // The target must be online; the name is trimmed before the lookup, but the error
                // message echoes it untrimmed.
                ServerPlayer target = sp.server.getPlayerList().getPlayerByName(p.s1().trim());
                if (target == null) { msg(sp, "§7No online player named §f" + p.s1()); break; }
                // Membership and per-type limits are checked before the member cap, so an existing
                // member gets the first message.
                if (!reg.canJoin(target.getUUID(), f)) { msg(sp, "§7They're already full on that faction type, or already a member."); break; }
                if (f.memberCount() >= FactionLevels.MAX_MEMBERS) { msg(sp, "§7Faction is at its member cap."); break; }
                reg.invite(target.getUUID(), f.key());
                msg(sp, "§aInvited §f" + target.getGameProfile().getName() + "§a.");
                target.displayClientMessage(net.minecraft.network.chat.Component.literal(
                        "§6[Faction] §fYou've been invited to §6" + f.name + "§f. Open your Faction Charter to accept."), false);
            }
            case FactionActionPayload.LEAVE -> { // leave
                reg.leave(me, f.key());
                viewing.remove(me);
                msg(sp, "§7You left §6" + f.name + "§7.");
            }
            case FactionActionPayload.KICK -> { // kick a member
                // parse returns null for text that is not a UUID, which reports the same failure
                // as a refused kick.
                java.util.UUID target = parse(p.s1());
                if (target == null || !reg.kick(f, me, target)) msg(sp, "§7Couldn't remove that member.");
                else msg(sp, "§7Member removed.");
            }
            case FactionActionPayload.SET_RANK -> { // set a member's rank
                java.util.UUID target = parse(p.s1());
                if (target == null || !reg.setMemberRank(f, me, target, (int) p.n1()))
                    msg(sp, "§7Couldn't update that member's rank.");
                else msg(sp, "§aRank updated.");
            }
            case FactionActionPayload.ADD_RANK -> { // add a rank
                if (!f.has(me, FactionRank.MANAGE_RANKS)) { msg(sp, "§7You can't manage ranks."); break; }
                String name = p.s1().trim();
                // An empty or blank rank name is ignored without a message; the caller still
                // resyncs.
                if (name.isEmpty()) break;
                if (reg.addRank(f, name, FactionRank.DEFAULT_MEMBER_PERMS)) msg(sp, "§aRank created.");
                else msg(sp, "§7Rank cap reached for this faction level.");
            }
            case FactionActionPayload.REMOVE_RANK -> { // remove a rank
                if (!f.has(me, FactionRank.MANAGE_RANKS)) { msg(sp, "§7You can't manage ranks."); break; }
                if (reg.removeRank(f, (int) p.n1())) msg(sp, "§7Rank removed.");
                 else msg(sp, "§7Can't remove that rank.");
            }
            case FactionActionPayload.SET_RANK_PERMS -> { // set rank permissions
                if (!f.has(me, FactionRank.MANAGE_RANKS)) { msg(sp, "§7You can't manage ranks."); break; }
                // No result is reported here; the fresh sync shows whether the permissions
                // changed.
                reg.setRankPerms(f, (int) p.n1(), (int) p.n2());
            }
            case FactionActionPayload.SET_MOTD -> { // set description
                if (!f.has(me, FactionRank.MANAGE_MOTD)) { msg(sp, "§7You can't edit the description."); break; }
                f.description = p.s1();
                reg.setDirty();
            }
            case FactionActionPayload.SET_VISIBILITY -> { // set visibility
                if (!f.has(me, FactionRank.MANAGE_VISIBILITY)) { msg(sp, "§7You can't change visibility."); break; }
                // valueOf needs the exact constant name; an unknown name throws, is ignored, and
                // leaves visibility unchanged with no message.
                try { f.visibility = Faction.Visibility.valueOf(p.s1()); reg.setDirty(); }
                catch (IllegalArgumentException ignored) {}
            }
            case FactionActionPayload.SET_JOIN_POLICY -> { // set join policy
                if (!f.has(me, FactionRank.MANAGE_VISIBILITY)) { msg(sp, "§7You can't change the join policy."); break; }
                try { f.joinPolicy = Faction.JoinPolicy.valueOf(p.s1()); reg.setDirty(); }
                catch (IllegalArgumentException ignored) {}
            }
            case FactionActionPayload.DEPOSIT -> { // deposit
                long amount = p.n1();
                // The amount is checked before anything is taken, and the bank is credited only if
                // the purse payment succeeded.
                if (amount <= 0 || !com.daltario.tensura_minesura.feature.trading.CoinPurse.pay(sp, amount)) {
                    msg(sp, "§7Not enough coins."); break;
                }
                reg.deposit(f, amount);
                msg(sp, "§aDeposited §6" + amount + "§a to the faction bank.");
            }
            case FactionActionPayload.WITHDRAW -> { // withdraw
                if (!f.has(me, FactionRank.BANK_WITHDRAW)) { msg(sp, "§7You can't withdraw from the bank."); break; }
                long amount = p.n1();
                // The bank is debited first and coins are given only when that succeeded, so a
                // failed withdrawal creates no coins.
                if (amount > 0 && reg.withdraw(f, amount)) {
                    com.daltario.tensura_minesura.feature.trading.CoinPurse.give(sp, amount);
                    msg(sp, "§aWithdrew §6" + amount + "§a.");
                } else msg(sp, "§7The bank doesn't have that much.");
            }
            case FactionActionPayload.UPGRADE -> { // upgrade
                if (!f.has(me, FactionRank.MANAGE_UPGRADES)) { msg(sp, "§7You can't spend the bank on upgrades."); break; }
                if (reg.upgrade(f)) msg(sp, "§aFaction upgraded to level §6" + f.level + "§a!");
                else msg(sp, "§7Not enough in the bank, or already at max level.");
            }
            case FactionActionPayload.APPROVE_REQUEST -> { // approve a join request
                if (!f.has(me, FactionRank.INVITE)) { msg(sp, "§7You can't approve join requests."); break; }
                java.util.UUID target = parse(p.s1());
                // When s1 parses as a UUID the name lookup is skipped; otherwise s1 is treated as
                // the name of an online player.
                ServerPlayer byName = target == null ? sp.server.getPlayerList().getPlayerByName(p.s1()) : null;
                if (byName != null) target = byName.getUUID(); // online requesters are listed by name
                ServerPlayer tp = target == null ? null : sp.server.getPlayerList().getPlayer(target);
                // Offline requesters cannot be looked up, so "player" is passed as their display
                // name.
                String name = tp != null ? tp.getGameProfile().getName() : "player";
                if (target == null || reg.approveRequest(f, target, name) == null) { msg(sp, "§7No such request, or they're already full on that faction type."); break; }
                msg(sp, "§aApproved.");
                if (tp != null) tp.displayClientMessage(net.minecraft.network.chat.Component.literal(
                        "§6[Faction] §fYour request to join §6" + f.name + "§f was approved."), false);
            }
            case FactionActionPayload.DISBAND -> { // disband
                if (!f.isLeader(me)) { msg(sp, "§7Only the leader can disband."); break; }
                reg.disband(f.key());
                viewing.remove(me);
                msg(sp, "§7Faction disbanded.");
            }
            case FactionActionPayload.SET_CAPITAL -> { // set the Capital
                // The type check comes before the permission check, so organizations get the type
                // message first.
                if (f.type != Faction.Type.KINGDOM) { msg(sp, "§7Only Kingdoms have a Capital."); break; }
                if (!f.has(me, FactionRank.MANAGE_CAPITAL)) { msg(sp, "§7You can't set the Capital."); break; }
                // Stores the player's current dimension and block position.
                f.capital = net.minecraft.core.GlobalPos.of(sp.level().dimension(), sp.blockPosition());
                reg.setDirty();
                msg(sp, "§aCapital set to your current position.");
            }
            case FactionActionPayload.TELEPORT_CAPITAL -> { // teleport to the Capital
                // Only organizations of type Kingdom with a Capital set may teleport; the cooldown
                // is per player, not per faction.
                if (f.type != Faction.Type.KINGDOM || f.capital == null) { msg(sp, "§7This Kingdom has no Capital set."); break; }
                long now = sp.level().getGameTime();
                Long last = capitalCooldown.get(me);
                // At 20 ticks per second, 6000 ticks is five minutes; with last = 1000, a request
                // at 6500 is refused (5500 < 6000) and one at 7000 is allowed.
                if (last != null && now - last < CAPITAL_COOLDOWN_TICKS) { msg(sp, "§7Capital travel is still cooling down."); break; }
                net.minecraft.server.level.ServerLevel level = sp.server.getLevel(f.capital.dimension());
                // getLevel returns null when no level with that dimension key is loaded on this
                // server.
                if (level == null) { msg(sp, "§7The Capital's world isn't loaded."); break; }
                net.minecraft.core.BlockPos pos = f.capital.pos();
                // The +0.5 offsets center the player on the block; the empty flag set makes the
                // coordinates absolute, and the current facing is kept.
                sp.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, java.util.Set.of(), sp.getYRot(), sp.getXRot());
                // The cooldown is recorded only after a successful teleport, so refusals do not
                // restart it.
                capitalCooldown.put(me, now);
                msg(sp, "§aTeleported to the Capital.");
            }
            case FactionActionPayload.SET_NAME -> { // rename
                if (!f.isLeader(me)) { msg(sp, "§7Only the leader can rename the faction."); break; }
                String newName = p.s1().trim();
                if (newName.equalsIgnoreCase(f.name)) { msg(sp, "§7That's already the name."); break; }
                // The view is updated after the rename because the faction key can change along
                // with the name.
                if (reg.rename(f, newName)) { viewing.put(me, f.key()); msg(sp, "§aRenamed to §6" + f.name + "§a."); }
                else msg(sp, "§7That name is taken, or invalid (3–24 characters).");
            }
            default -> {}
        }
    }

    private static void create(ServerPlayer sp, FactionRegistry reg, String name, String description,
                               int visIdx, int joinIdx) {
        // Validation runs before any payment: length, organization limit, existing leadership,
        // name taken, then affordability.
        name = name.trim();
        if (name.length() < 3 || name.length() > 24) { msg(sp, "§7Faction name must be 3–24 characters."); return; }
        if (reg.organizationCountOf(sp.getUUID()) >= FactionRegistry.MAX_ORGANIZATIONS) { msg(sp, "§7You're already in the maximum of 2 organizations."); return; }
        if (reg.isLeaderOfAny(sp.getUUID())) { msg(sp, "§7You already lead a faction — disband it before founding another."); return; }
        // Faction keys are compared in lowercase, so "Red Hand" clashes with "red hand".
        if (reg.factions.containsKey(name.toLowerCase())) { msg(sp, "§7That name is taken."); return; }
        if (!com.daltario.tensura_minesura.feature.trading.CoinPurse.canAfford(sp, CREATE_COST)) { msg(sp, "§7Founding a faction costs §6" + com.daltario.tensura_minesura.feature.trading.CoinFormat.text(CREATE_COST) + "§7."); return; }
        // The tag is derived from the trimmed name; see deriveTag for examples.
        String tag = deriveTag(name);
        com.daltario.tensura_minesura.feature.trading.CoinPurse.pay(sp, CREATE_COST);
        if (reg.create(name, tag, sp.getUUID(), sp.getGameProfile().getName())) {
            Faction f = reg.factions.get(name.toLowerCase());
            f.description = description == null ? "" : description.trim();
            Faction.Visibility[] visValues = Faction.Visibility.values();
            // The client index is clamped into the enum's range: an index past the end picks the
            // last constant and a negative one picks the first.
            f.visibility = visValues[Math.max(0, Math.min(visValues.length - 1, visIdx))];
            Faction.JoinPolicy[] jpValues = Faction.JoinPolicy.values();
            f.joinPolicy = jpValues[Math.max(0, Math.min(jpValues.length - 1, joinIdx))];
            reg.setDirty();
            // The lowercased name is stored as the view key, matching how the faction was just
            // looked up.
            viewing.put(sp.getUUID(), name.toLowerCase());
            msg(sp, "§aFounded §6" + name + "§a.");
        } else msg(sp, "§7That name is taken.");
    }

    private static String deriveTag(String name) {
        // Keeps only ASCII letters and digits; for example "Iron Wolves!" becomes "IronWolves".
        String clean = name.replaceAll("[^A-Za-z0-9]", "");
        // Takes at most four characters in upper case: "IronWolves" gives "IRON", "A-1" gives
        // "A1", and a name with no letters or digits, such as "!!!", gives "FACT".
        return (clean.isEmpty() ? "FACT" : clean.substring(0, Math.min(4, clean.length()))).toUpperCase();
    }

    private static void joinOpen(ServerPlayer sp, FactionRegistry reg, String key) {
        // The key is lowercased for the lookup, so any casing of a faction name finds it.
        Faction f = reg.factions.get(key.toLowerCase());
        if (f == null) { msg(sp, "§7No such faction."); return; }
        if (!reg.canJoin(sp.getUUID(), f)) { msg(sp, "§7You're already full on that faction type."); return; }
        if (f.memberCount() >= FactionLevels.MAX_MEMBERS) { msg(sp, "§7That faction is full."); return; }
        // joinOpen returning false is reported as the faction not accepting direct joins, since
        // existence, eligibility and the member cap were already checked.
        if (reg.joinOpen(f, sp.getUUID(), sp.getGameProfile().getName())) {
            viewing.put(sp.getUUID(), f.key());
            msg(sp, "§aJoined §6" + f.name + "§a.");
        } else msg(sp, "§7That faction isn't open to direct joins.");
    }

    private static void requestJoin(ServerPlayer sp, FactionRegistry reg, String key) {
        Faction f = reg.factions.get(key.toLowerCase());
        if (f == null) { msg(sp, "§7No such faction."); return; }
        if (!reg.canJoin(sp.getUUID(), f)) { msg(sp, "§7You're already full on that faction type."); return; }
        // Unlike joinOpen, no member-cap check happens here.
        if (reg.requestJoin(f, sp.getUUID())) msg(sp, "§aRequest sent to §6" + f.name + "§a.");
        else msg(sp, "§7That faction doesn't accept join requests.");
    }

    private static void sendBrowse(ServerPlayer sp, FactionRegistry reg, String query) {
        java.util.List<FactionListEntry> entries = new java.util.ArrayList<>();
        // The browse list contains whatever searchPublic returns for the query; every entry shows
        // the same member cap, MAX_MEMBERS.
        for (Faction f : reg.searchPublic(query)) {
            entries.add(new FactionListEntry(f.name, f.tag, f.color, f.memberCount(),
                    FactionLevels.MAX_MEMBERS, f.joinPolicy.name(), f.description));
        }
        PacketDistributor.sendToPlayer(sp, new FactionBrowsePayload(entries));
    }

    /**
     * Checked with canAfford before founding, then taken with pay.
     */
    private static final long CREATE_COST = 1000L;

    private static java.util.UUID parse(String s) {
        // Player names and other non-UUID text make UUID.fromString throw, so null is returned.
        try { return java.util.UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }

    private static void msg(ServerPlayer sp, String text) {
        // Passing true shows the text in the action bar above the hotbar rather than in chat; the
        // invite and approval notices pass false to go to chat.
        sp.displayClientMessage(net.minecraft.network.chat.Component.literal(text), true);
    }
}
