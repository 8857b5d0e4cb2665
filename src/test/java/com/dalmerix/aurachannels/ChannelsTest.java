/*
 * Drives the plug-in end to end by handing scripted lines to the server in order, then checks what
 * each player received, what was logged and what landed in plugins/AuraChannels. Lines such as "op
 * Steve", "perm Alex node" and "Alex: /staff hi" grant rights or make a player chat. A line
 * without a player prefix is run from the console. Settings are changed by editing the YAML files
 * and then restarting or reloading, so each case starts from the bundled files plus its own edits.
 * The static helpers rebuild the expected coloured texts, so messages can be compared exactly.
 */
package com.dalmerix.aurachannels;

import static com.dalmerix.aurachannels.utils.AuraAPI.color;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.api.events.DiscordGuildMessagePostProcessEvent;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Member;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Message;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Role;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;
import github.scarsz.discordsrv.dependencies.jda.api.entities.User;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ChannelsTest extends ServerTest {

    static final String DENIED = color("&cYou do not have the permission to execute this command!");

    /**
     * Only the name and the separator are coloured; the message is appended raw because codes a
     * player types are left untranslated, as "hi &cthere" in the trade test shows.
     */
    static String staff(String name, String message) { return color("&8[&cStaff&8] &f" + name + "&7: &f") + message; }

    static String talking(boolean on, String channel) {
        return color(on ? "&aYou are now talking in " + channel + "&a." : "&cYou are no longer talking in " + channel + "&c.");
    }

    static String ignoring(boolean on) {
        return color(on ? "&aYou are now ignoring &cStaff&a." : "&cYou are no longer ignoring &cStaff&c.");
    }

    /**
     * Passes a Discord message through the API to every subscribed listener and returns the event,
     * so the caller can see whether it was cancelled. The roles are Admin in red, then Member in
     * blue, and the expected &cAdmin prefix shows that the first role and its colour are the ones
     * used.
     */
    static DiscordGuildMessagePostProcessEvent discord(String channel, String nickname, String text) {
        Member member = new Member(new User("dal"), nickname, List.of(new Role("Admin", Color.RED), new Role("Member", Color.BLUE)));
        return DiscordSRV.api.callEvent(new DiscordGuildMessagePostProcessEvent(new TextChannel(channel), member, new Message(text)));
    }

    @Test
    void startWritesFilesAndRegistersCommandsAndPermissions() {
        for (String file : new String[]{"config.yml", "lang.yml", "data.yml"}) {
            assertTrue(new File("plugins/AuraChannels", file).isFile());
        }
        // Alex gets chat and read rights on every channel, so he also receives his own lines from
        // /staff, its alias /sc, the namespaced form and /bc for builders.
        lines("perm Alex aurachannels.chat.*", "perm Alex aurachannels.read.*",
                "Alex: /staff one", "Alex: /sc two", "Alex: /aurachannels:staff three", "Alex: /bc four");
        assertEquals(List.of(staff("Alex", "one"), staff("Alex", "two"), staff("Alex", "three"),
                color("&8[&eBuilders&8] &fAlex&7: &f") + "four"), messages("Alex"));
    }

    @Test
    void mainCommandAurachannelsSkipsTheChannelAndSuchAnAliasIsDropped() throws Exception {
        // The channel admin's main command is aurachannels, and staff also lists aurachannels as
        // an alias. Neither may take the admin command, so /sc still sends and /aurachannels still
        // shows the help header.
        edit("config.yml", "channels.admin", Map.of("name", "Admin", "format", "{message}", "commands", Map.of("main", "aurachannels")));
        edit("config.yml", "channels.staff.commands.aliases", List.of("sc", "aurachannels"));
        restart();
        lines("op Steve", "Steve: /sc hi", "Steve: /aurachannels");
        assertEquals(List.of(staff("Steve", "hi"), color("&b-------  &3&lAuraChannels  &b-------")), messages("Steve").subList(0, 2));
    }

    @Test
    void channelMessageReachesReadersLogAndDiscordAndNeedsTheChatNode() {
        // Steve is op, Alex reads only trade and Bob reads only staff, so Bob gets nothing.
        lines("op Steve", "perm Alex aurachannels.read.trade", "perm Bob aurachannels.read.staff", "Steve: /trade hi &cthere");
        // The trade format shows the name twice, as "Steve (Steve)".
        String sent = color("&8[&aTrade&8] &fSteve (Steve)&7: &f") + "hi &cthere";
        assertEquals(List.of(sent), messages("Alex"));
        assertEquals(List.of(sent), messages("Steve"));
        assertEquals(List.of(), messages("Bob"));
        // The same coloured line reaches the console log, and the raw text goes to DiscordSRV with
        // its codes intact.
        assertTrue(log.contains("Minecraft: " + sent));
        assertTrue(log.contains("DiscordSRV: #trade: Steve > hi &cthere"));

        // Reading trade does not let Alex write to it: he is denied and Steve receives nothing
        // new.
        server.line("Alex: /tc no");
        assertEquals(List.of(sent, DENIED), messages("Alex"));
        assertEquals(List.of(sent), messages("Steve"));
    }

    @Test
    void consoleMessageUsesTheConsoleNameAndStaysInGame() {
        // A console sender is named Console.
        lines("op Steve", "staff from console");
        assertEquals(List.of(staff("Console", "from console")), messages("Steve"));
        // No DiscordSRV line is logged, so console messages are not forwarded.
        assertTrue(log.stream().noneMatch(line -> line.startsWith("DiscordSRV")));
    }

    @Test
    void toggleTurnsOnOffAndSwitchesChannels() {
        // The first /staff turns the toggle on. /trade then switches straight across, printing
        // "off" for Staff and "on" for Trade. A second /trade turns it off and stores global.
        lines("op Steve", "Steve: /staff");
        assertEquals("staff", file("data.yml").getString("toggled.Steve"));
        server.line("Steve: /trade");
        assertEquals("trade", file("data.yml").getString("toggled.Steve"));
        server.line("Steve: /trade");
        assertEquals("global", file("data.yml").getString("toggled.Steve"));
        assertEquals(List.of(talking(true, "&cStaff"), talking(false, "&cStaff"), talking(true, "&aTrade"), talking(false, "&aTrade")), messages("Steve"));
        // A player with no rights cannot toggle.
        lines("perm Alex none", "Alex: /staff");
        assertEquals(List.of(DENIED), messages("Alex"));
    }

    @Test
    void toggleOffWithoutGlobalReturnsToTheDefault() throws Exception {
        edit("config.yml", "general.allow-global", false);
        edit("config.yml", "general.default", "trade");
        restart();
        // Steve already sits in the default channel trade. /trade therefore toggles it off, but
        // with global not allowed he stays in trade and only the "no longer" line is shown.
        lines("op Steve", "Steve: /trade", "Steve: still trade");
        assertEquals("trade", file("data.yml").getString("toggled.Steve"));
        assertEquals(List.of(talking(false, "&aTrade"), color("&8[&aTrade&8] &fSteve (Steve)&7: &f") + "still trade"), messages("Steve"));
    }

    @Test
    void chatOfAToggledPlayerGoesToTheChannel() {
        // While toggled, Steve's chat goes to staff, which Alex cannot read. Alex's ordinary chat
        // keeps the plain format and reaches both players.
        lines("op Steve", "perm Alex none", "Steve: /staff", "Steve: secret", "Alex: hello");
        assertEquals(List.of(talking(true, "&cStaff"), staff("Steve", "secret"), "<Alex> hello"), messages("Steve"));
        assertEquals(List.of("<Alex> hello"), messages("Alex"));
    }

    @Test
    void ignoreTogglesAndHidesTheChannel() {
        lines("op Steve", "perm Alex aurachannels.read.staff", "perm Alex aurachannels.ignore.staff", "Alex: /staff ignore");
        assertEquals(List.of("staff"), file("data.yml").getStringList("ignored.Alex"));
        // Alex misses "staff hidden", then unignores and gets "staff shown". "ignore this" has
        // words after ignore, so Steve's line is sent as a message. Bob can read staff but lacks
        // the ignore node, so he is denied.
        lines("staff hidden", "Alex: /staff ignore", "staff shown", "Steve: /staff ignore this", "perm Bob aurachannels.read.staff", "Bob: /staff ignore");
        assertEquals(List.of(), file("data.yml").getStringList("ignored.Alex"));
        assertEquals(List.of(ignoring(true), ignoring(false), staff("Console", "shown"), staff("Steve", "ignore this")), messages("Alex"));
        assertEquals(List.of(DENIED), messages("Bob"));
    }

    @Test
    void joiningPlayerIsPutInTheDefaultChannelById() throws Exception {
        // The default is matched by channel id, so builders puts a joining Steve in Builders.
        edit("config.yml", "general.default", "builders");
        restart();
        lines("op Steve", "Steve: hi");
        assertEquals(List.of(color("&8[&eBuilders&8] &fSteve&7: &f") + "hi"), messages("Steve"));
        assertEquals("builders", file("config.yml").getString("general.default"));

        // build is no channel id, so Steve chats globally in the plain format, and config.yml is
        // rewritten to global.
        edit("config.yml", "general.default", "build");
        restart();
        lines("op Steve", "Steve: hi");
        assertEquals(List.of("<Steve> hi"), messages("Steve"));
        assertEquals("global", file("config.yml").getString("general.default"));
    }

    @Test
    void restartBringsBackTogglesAndIgnores() throws Exception {
        // After the restart only the read node is granted again, yet Alex still misses Steve's
        // staff line. The stored ignore therefore holds without the ignore node, and Steve's
        // toggle also survives.
        lines("op Steve", "perm Alex aurachannels.read.staff", "perm Alex aurachannels.ignore.staff", "Steve: /staff", "Alex: /staff ignore");
        restart();
        lines("op Steve", "perm Alex aurachannels.read.staff", "Steve: back");
        assertEquals(List.of(staff("Steve", "back")), messages("Steve"));
        assertEquals(List.of(), messages("Alex"));
    }

    @Test
    void restartRewritesStaleTogglesAndUpdatesConfig() throws Exception {
        // A stored toggle to an unknown channel is replaced by the default trade, because global
        // is off.
        edit("data.yml", "toggled.Steve", "gone");
        edit("config.yml", "general", Map.of("default", "trade", "allow-global", false));
        restart();
        assertEquals("trade", file("data.yml").getString("toggled.Steve"));

        // The default nowhere names no channel, so it becomes global and the stale toggle follows
        // it.
        edit("data.yml", "toggled.Steve", "gone");
        edit("config.yml", "general", Map.of("default", "nowhere", "allow-global", true));
        restart();
        assertEquals("global", file("data.yml").getString("toggled.Steve"));
        // Replacing general with two keys dropped debug and colors. Because updateConfig adds
        // missing keys outside channels on start, they come back from the bundled file.
        YamlConfiguration config = file("config.yml");
        assertEquals("global", config.getString("general.default"));
        assertEquals(false, config.get("general.debug"));
        assertEquals("&c", config.getString("general.colors.FF0000"));
    }

    @Test
    void onlineModeKeysDataByUniqueId() throws Exception {
        Files.writeString(Path.of("server.properties"), "online-mode=true\n");
        restart();
        // Steve's third message is the staff line: the toggle and ignore notices come first, and
        // the console reload sends him nothing.
        lines("op Steve", "Steve: /staff", "Steve: /trade ignore", "aurachannels reload", "Steve: after reload");
        String id = server.getPlayer("Steve").getUniqueId().toString();
        // In online mode data.yml keys players by UUID string, not by name.
        assertEquals("staff", file("data.yml").getString("toggled." + id));
        assertEquals(List.of("trade"), file("data.yml").getStringList("ignored." + id));
        assertEquals(staff("Steve", "after reload"), messages("Steve").get(2));
    }

    @Test
    void adminCommandShowsHelpAndReloads() throws Exception {
        // aurachannels.admin alone does not open the help, while op does.
        lines("perm Alex aurachannels.admin", "Alex: /aurachannels", "op Steve", "Steve: /aurachannels");
        assertEquals(List.of(DENIED), messages("Alex"));
        assertEquals(List.of(color("&b-------  &3&lAuraChannels  &b-------"), color("&9/aurachannels reload &7- &fReloads the plugin."),
                color("&b---------------------------------")), messages("Steve"));

        // News is added to config.yml without a restart, so it works only after the reload.
        edit("config.yml", "channels.news", Map.of("name", "News", "format", "[News] {message}", "commands", Map.of("main", "news")));
        lines("perm Alex aurachannels.admin.reload", "Alex: /aurachannels reload", "Steve: /news fresh", "Steve: /staff", "Steve: once");
        discord("staff", null, "from discord");
        // Alex is denied until he has aurachannels.admin.reload. The first three lines Steve
        // received are the help page, hence subList(3, 7).
        assertEquals(List.of(DENIED, color("&aSuccessfully reloaded config files!")), messages("Alex"));
        // One staff line for "once" and one Discord line show that the reload left a single chat
        // listener and a single Discord subscription.
        assertEquals(List.of("[News] fresh", talking(true, "&cStaff"), staff("Steve", "once"),
                color("&8[&9Discord&8] &cAdmin &fdal (dal)&7: &f") + "from discord"), messages("Steve").subList(3, 7));
    }

    @Test
    void tabCompletionOffersIgnoreAndReload() {
        lines("perm Alex aurachannels.ignore.staff", "perm Bob none", "op Steve");
        // Alex has only the ignore node and is offered ignore; Bob has no rights and gets nothing.
        assertEquals(List.of("ignore"), server.getCommandMap().tabComplete(server.getPlayer("Alex"), "staff "));
        assertEquals(List.of(), server.getCommandMap().tabComplete(server.getPlayer("Bob"), "staff "));
        assertEquals(List.of("reload"), server.getCommandMap().tabComplete(server.getPlayer("Steve"), "aurachannels "));
    }

    @Test
    void discordMessageReachesItsLinkedChannel() {
        server.line("op Steve");
        // A message in Discord channel staff is delivered to game channel staff and cancelled
        // there; the one from general is not cancelled.
        assertTrue(discord("staff", "Dally", "hi &c").isCancelled());
        assertFalse(discord("general", null, "elsewhere").isCancelled());
        for (List<Role> roles : List.of(List.<Role>of(), List.of(new Role("Guest", null)), List.of(new Role("Odd", Color.PINK)))) {
            DiscordSRV.api.callEvent(new DiscordGuildMessagePostProcessEvent(new TextChannel("staff"), new Member(new User("eve"), null, roles), new Message("hey")));
        }
        // A nickname replaces the display name, but the user name stays in brackets. No roles
        // leaves an empty prefix, hence two spaces. A role with no colour, or with pink, which the
        // colour map lacks, gives its bare name without a code.
        assertEquals(List.of(color("&8[&9Discord&8] &cAdmin &fDally (dal)&7: &f") + "hi &c", color("&8[&9Discord&8]  &feve (eve)&7: &f") + "hey",
                color("&8[&9Discord&8] Guest &feve (eve)&7: &f") + "hey", color("&8[&9Discord&8] Odd &feve (eve)&7: &f") + "hey"), messages("Steve"));
    }
}
