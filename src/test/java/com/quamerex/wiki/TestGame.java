package com.quamerex.wiki;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInClient;

/**
 * The stand-in client as stubs/start runs it, on a game directory with one resource pack. The mod
 * keeps static state, so each test class (its own JVM) starts one game.
 */
public final class TestGame {
    private static final Pattern TEXT = Pattern.compile("^  text \\S+ \\S+ \"(.*)\"$", Pattern.MULTILINE);

    public final Path directory;
    private final StandInClient client;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    private TestGame(String loader, Path directory) throws Exception {
        this.directory = directory;
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        this.client = new StandInClient(loader, directory);
    }

    /**
     * Files are paths under the pack's assets/quamerex_wiki/, such as "lang/en_us.json".
     */
    public static TestGame start(String loader, Path directory, Map<String, String> packFiles) throws Exception {
        writePack(directory, packFiles);
        return new TestGame(loader, directory);
    }

    public static void writePack(Path directory, Map<String, String> packFiles) {
        try {
            for (Map.Entry<String, String> file : packFiles.entrySet()) {
                Path path = directory.resolve("resourcepacks/test/assets/quamerex_wiki").resolve(file.getKey());
                Files.createDirectories(path.getParent());
                Files.writeString(path, file.getValue());
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Runs typed lines and returns what they printed.
     */
    public String run(String... lines) {
        output.reset();
        for (String line : lines) {
            client.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * The texts of the open screen's frame, in drawing order.
     */
    public List<String> texts() {
        Matcher matcher = TEXT.matcher(run("screen"));
        return matcher.results().map(result -> result.group(1)).toList();
    }
}
