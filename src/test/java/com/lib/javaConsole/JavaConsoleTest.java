/*
 * Tests JavaConsole by writing a Java source under a temporary folder, then compiling and running
 * it with given input. getAnswer is checked for its combined output, for compiler errors raised as
 * exceptions and for its time limit. doJavac and doJava are checked as separate steps.
 */
package com.lib.javaConsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaConsoleTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private String root;
    private final String userPath = "/code";
    private File dir;

    @Before
    public void setUp() {
        root = temp.getRoot().getPath() + "/d";
        // The tests place sources in a directory named root, a colon, then userPath, and expect
        // JavaConsole to find them there.
        dir = new File(root + ":" + userPath);
        assertTrue(dir.mkdirs());
    }

    private void write(String className, String body) throws Exception {
        String source = "import java.util.Scanner;\npublic class " + className + " {\n"
                + "    public static void main(String[] args) {\n        Scanner in = new Scanner(System.in);\n"
                + body + "\n    }\n}\n";
        Files.write(new File(dir, className + ".java").toPath(), source.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void getAnswerFeedsEachItemOnItsOwnLine() throws Exception {
        write("Main", "        int sum = 0;\n        while (in.hasNextLine()) sum += Integer.parseInt(in.nextLine());\n"
                + "        System.out.println(sum);");
        // Main parses one number per line, so "10 20 30" sums to 60 only if each space-separated
        // item arrives on its own line.
        assertEquals("60", JavaConsole.getAnswer(userPath, root, "10 20 30"));
    }

    @Test
    public void getAnswerThrowsJavacMessages() throws Exception {
        write("Main", "        int x = \"text\";");
        try {
            // getAnswer takes userPath before root, while doJavac and doJava take root first.
            JavaConsole.getAnswer(userPath, root, "1");
            fail("no exception for a source that does not compile");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Main.java:5: error: incompatible types"));
        }
    }

    /**
     * The 30-second timeout fails the test itself if getAnswer never returns.
     */
    @Test(timeout = 30000)
    public void getAnswerStopsAProgramThatNeverEnds() throws Exception {
        // Main reads and prints one line before looping forever, so the time limit must still
        // apply after some output.
        write("Main", "        System.out.println(in.nextLine());\n        while (true) { }");
        try {
            JavaConsole.getAnswer(userPath, root, "1");
            fail("no exception for a program that never ends");
        } catch (IOException e) {
            assertEquals("Time limit exceeded", e.getMessage());
        }
    }

    @Test
    public void doJavacThenDoJavaLeavesNoClassFile() throws Exception {
        write("Prog", "        System.out.println(in.nextInt() - in.nextInt());");
        assertEquals("", JavaConsole.doJavac(root, userPath, "Prog"));
        assertTrue(new File(dir, "Prog.class").exists());
        // 25 minus 15 gives "10"; the test also expects doJava to delete Prog.class after the run.
        assertEquals("10", JavaConsole.doJava(root, userPath, "Prog", "25 15"));
        assertFalse(new File(dir, "Prog.class").exists());
    }
}
