package host;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Lays a stand-in host's folder, runs its typed lines and waits for what it prints. */
final class Host {
    private static final PrintStream OUT = System.out;
    private static final List<String> LINES = new CopyOnWriteArrayList<>();
    private static int from;
    private static Consumer<String> host;

    /**
     * Lays plugins/ anew in the working folder: the plug-in jar, the Floodgate prefix "." and,
     * given key and value pairs, a config.yml with those settings changed.
     */
    static File prepare(String... settings) throws IOException {
        Path plugins = Path.of("plugins");
        if (Files.exists(plugins)) {
            try (Stream<Path> paths = Files.walk(plugins)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Files.createDirectories(plugins.resolve("floodgate"));
        Files.writeString(plugins.resolve("floodgate/config.yml"), "username-prefix: '.'\n");
        Path jar = Files.copy(Path.of(System.getProperty("plugin.jar")), plugins.resolve("Blacklist.jar"));
        if (settings.length > 0) {
            String config;
            try (JarFile file = new JarFile(jar.toFile())) {
                config = new String(file.getInputStream(file.getEntry("config.yml")).readAllBytes(), UTF_8);
            }
            for (int i = 0; i < settings.length; i += 2) {
                config = config.replaceAll("(?m)^" + settings[i] + ":.*$", settings[i] + ": '" + settings[i + 1] + "'");
            }
            Files.createDirectories(plugins.resolve("Blacklist"));
            Files.writeString(plugins.resolve("Blacklist/config.yml"), config);
        }
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                OUT.write(b);
                if (b == '\n') {
                    LINES.add(line.toString(UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true, UTF_8));
        return plugins.toFile();
    }

    /** Waits until the host has enabled the plug-in; then typed lines go to the host. */
    static void started(Consumer<String> typedLines) throws InterruptedException {
        host = typedLines;
        assertEquals("Done: 1 plug-in(s) enabled", await("Done:"));
    }

    /** Types the line and waits for a printed line that contains the text. */
    static String expect(String line, String text) throws InterruptedException {
        from = LINES.size();
        host.accept(line);
        return await(text);
    }

    /** Waits for a line since the last typed one that contains the text, and returns it. */
    static String await(String text) throws InterruptedException {
        for (int tries = 0; tries < 500; tries++) {
            for (String line : LINES.subList(from, LINES.size())) {
                if (line.contains(text)) {
                    return line;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("No line with \"" + text + "\" in " + LINES.subList(from, LINES.size()));
    }

    static long count(String text) {
        return LINES.stream().filter(line -> line.contains(text)).count();
    }
}
