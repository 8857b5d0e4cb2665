/*
 * Gives each test a fresh server with the plug-in loaded, plus helpers to feed it lines, read
 * players' messages and edit the plug-in's YAML files. Before each test the plugins folder,
 * server.properties and spigot.yml are deleted, so no files carry over between tests. After each
 * test the plug-ins are disabled and the log handler is removed. restart disables and starts again
 * over the same files, which is how tests apply edited settings.
 */
package com.dalmerix.aurachannels;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the stand-in server, in the tests' working directory, with the plug-in loaded from the
 * build output, and keeps each line logged as "logger: message".
 */
abstract class ServerTest {

    /**
     * Path of the classes folder or jar that holds the plug-in, taken from its code source.
     */
    static final String PLUGIN = AuraChannelsPlugin.class.getProtectionDomain().getCodeSource().getLocation().getPath();

    final List<String> log = new ArrayList<>();
    /**
     * Attached to the root logger, so every logger's lines, the server's and the plug-ins' alike,
     * land in log.
     */
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) { log.add(record.getLoggerName() + ": " + record.getMessage()); }

        @Override
        public void flush() {}

        @Override
        public void close() {}
    };
    CraftServer server;

    @BeforeEach
    void start() throws Exception {
        for (String file : new String[]{"plugins", "server.properties", "spigot.yml"}) {
            if (Files.exists(Path.of(file))) {
                try (Stream<Path> paths = Files.walk(Path.of(file))) {
                    // Reverse order deletes children before their folder, because File.delete
                    // fails on a folder that is not empty.
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
        }
        Logger.getLogger("").addHandler(handler);
        server = CraftServer.start(PLUGIN);
    }

    @AfterEach
    void stop() {
        server.getPluginManager().disablePlugins();
        Logger.getLogger("").removeHandler(handler);
    }

    /**
     * Disabling first runs onDisable, which removes listeners and the Discord subscription.
     * DiscordSRV.api is static and outlives the server, so skipping this would double deliveries
     * after the restart.
     */
    void restart() throws Exception {
        server.getPluginManager().disablePlugins();
        server = CraftServer.start(PLUGIN);
    }

    void lines(String... lines) {
        for (String line : lines) {
            server.line(line);
        }
    }

    List<String> messages(String player) { return server.getPlayer(player).getMessages(); }

    static YamlConfiguration file(String name) { return YamlConfiguration.loadConfiguration(new File("plugins/AuraChannels", name)); }

    /**
     * Loads the file, sets one path and saves, so only that path changes. The plug-in sees it only
     * after a restart or a reload.
     */
    static void edit(String name, String path, Object value) throws IOException {
        YamlConfiguration file = file(name);
        file.set(path, value);
        file.save(new File("plugins/AuraChannels", name));
    }
}
