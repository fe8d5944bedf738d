package de.branotor.progressionshop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/**
 * Starts the plug-in from the test class path in the stand-in server, with the operator Alex, the
 * player Bob and the API item "ruby" (an emerald with model data 1001).
 */
abstract class ShopServerBase {

    @TempDir
    Path dir;
    ConsoleServer server;
    String startLog;

    @BeforeEach
    void start() throws Exception {
        Path api = Files.createDirectories(dir.resolve("plugins/ProgressionAPI"));
        Files.writeString(api.resolve("items.yml"), "ruby: {material: EMERALD, cmd: 1001, name: \"§cRubin\"}\n");
        server = new ConsoleServer(dir.toFile(), null);
        ClassLoader loader = getClass().getClassLoader();
        server.load(loader, loader.getResource("plugin.yml"));
        startLog = server.enableAll();
        run("join Alex op", "join Bob");
    }

    /** Runs console lines; returns all they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.run(line));
        return out.toString();
    }

    void assertPrints(String expected, String... lines) {
        String out = run(lines);
        assertTrue(out.contains(expected), () -> "expected '" + expected + "' in:\n" + out);
    }

    Path data(String file) {
        return dir.resolve("plugins/ProgressionShop/" + file);
    }

    void writeShop(String key, String yaml) throws IOException {
        Files.writeString(data("shops/" + key + ".yml"), yaml);
        run("pshop reload");
    }

    void editConfig(String from, String to) throws IOException {
        Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace(from, to));
        run("pshop reload");
    }
}
