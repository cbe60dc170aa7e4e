package com.lorbera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

/** Runs the plug-in in the stand-in server, as the README's start command does, in a fresh folder. */
abstract class StandInTest {
    @TempDir
    Path dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void startWithPlaceholderApi() throws Exception {
        start(true);
    }

    /** Starts a new server on the same folder and returns what it printed. */
    String start(boolean placeholderApi) throws Exception {
        out.reset();
        server = new StandInServer(dir, placeholderApi, new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Feeds the lines to the server and returns what it printed. */
    String run(String... lines) {
        out.reset();
        for (String line : lines) server.handle(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The value at a dotted path of plugins/LorbeRa/config.yml as it is on disk, or null. */
    Object saved(String path) throws IOException {
        Object node;
        try (Reader in = Files.newBufferedReader(dir.resolve("plugins/LorbeRa/config.yml"))) {
            node = new Yaml().load(in);
        }
        for (String part : path.split("\\.")) node = node instanceof Map<?, ?> m ? m.get(part) : null;
        return node;
    }
}
