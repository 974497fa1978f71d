/*
 * Tests the spider command from the outside: it starts a small HTTP server on a free local port,
 * runs bin.spider in a separate JVM with the test classpath, and checks the exit status, printed
 * output and request headers. spider() clears SEEN before each run, so each test sees only its own
 * requests. Because the server, SEEN and base are static and shared, the tests must not run in
 * parallel.
 */
package bin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs bin.spider as a user does, in a child JVM, against a tiny site served on 127.0.0.1. */
public class SpiderTest {
    /**
     * Request path to page body. The home page links to a relative page with a fragment, a
     * robots-disallowed page, a page with a query and an off-site host. The other pages let the
     * tests check the crawl and validation results.
     */
    private static final Map<String, String> PAGES = new HashMap<String, String>();
    /** The headers of every request since the last run: Host, User-Agent and Cookie. */
    private static final List<String> SEEN = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Started once for the whole class and stopped in stop().
     */
    private static HttpServer server;
    /**
     * Scheme, host and real port, with no trailing slash; urls() and the tests add paths to it.
     */
    private static String base;

    @BeforeClass
    public static void serve() throws Exception {
        PAGES.put("/", "<html><body><p>home UA-123</p><a href=\"/a.html\">a</a> <a href=\"b.html#top\">b</a>"
                + " <a href=\"/private/x.html\">x</a> <a href=\"/q.html?x=1\">q</a> <a href=\"http://example.invalid/\">e</a></body></html>");
        PAGES.put("/a.html", "<html><body><p>a UA-123</p><a href=\"/\">home</a> <a href=\"/c.html\">c</a></body></html>");
        PAGES.put("/b.html", "<html><body><p>b broken</div></body></html>");
        PAGES.put("/c.html", "<html>\n<body>\n<p>c</p>\n</body></html>");
        PAGES.put("/private/x.html", "<html><body>x</body></html>");
        PAGES.put("/q.html", "<html><body>q</body></html>");
        PAGES.put("/robots.txt", "User-agent: *\nDisallow: /private/\n");
        // Port 0 lets the system pick a free port, so base can only be built after the server
        // exists.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Missing headers appear as the text null, so a request without a cookie still adds a
            // Cookie: line.
            SEEN.add("Host: " + exchange.getRequestHeaders().getFirst("Host") + "\nUser-Agent: "
                    + exchange.getRequestHeaders().getFirst("User-Agent") + "\nCookie: " + exchange.getRequestHeaders().getFirst("Cookie"));
            String page = PAGES.get(exchange.getRequestURI().getPath());
            // Unknown paths get a 404 with a short body, so a page the spider should skip never
            // shows up as a 200.
            byte[] body = (page == null ? "not found" : page).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", exchange.getRequestURI().getPath().endsWith(".txt") ? "text/plain" : "text/html");
            // Every response sets the same cookie, which lets cookiesSendsBackWhatTheServerSet
            // check that the spider sends it back.
            exchange.getResponseHeaders().add("Set-Cookie", "visited=yes; Path=/");
            // The length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static class Run {
        int status;
        String out;
        String err;

        /**
         * trim removes the final newline before the split, so no empty last entry is left. Empty
         * output still gives one empty string, not an empty list.
         */
        List<String> sortedLines() {
            List<String> lines = new ArrayList<String>(Arrays.asList(out.trim().split("\n")));
            Collections.sort(lines);
            return lines;
        }
    }

    /**
     * Starts the same java binary with the same classpath as the test JVM, so it runs the compiled
     * spider class as a user would.
     */
    static Run spider(String... args) throws Exception {
        SEEN.clear();
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "bin.spider"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).start();
        // Stderr is read on another thread while stdout is read here, so a full pipe cannot block
        // the child while this thread waits on the other stream.
        CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
        Run run = new Run();
        run.out = read(process.getInputStream());
        run.err = err.get();
        // waitFor is called after both streams reach end of file, so by then the child has closed
        // its output.
        run.status = process.waitFor();
        return run;
    }

    static String read(InputStream in) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            // Checked exceptions are wrapped so read() can be used inside the supplyAsync lambda.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sorted so the list can be compared with sortedLines() whatever order the crawl printed pages
     * in.
     */
    static List<String> urls(String... paths) {
        List<String> urls = new ArrayList<String>();
        for (String path : paths) urls.add(base + path);
        Collections.sort(urls);
        return urls;
    }

    @Test
    public void helpPrintsEveryOptionAndExitsZero() throws Exception {
        Run run = spider("--help");
        // The child's stderr is the failure message, so a crash shows its stack trace.
        assertEquals(run.err, 0, run.status);
        for (String option : new String[] {"--[no-]robots", "--[no-]cookies", "--cookie-merge", "--[no-]verbose", "--[no-]query-strings",
                "--output", "--threads", "--host", "--url", "--user-agent", "--exclude", "--[no-]validate", "--analytics-search", "--help"}) {
            assertTrue(option, run.out.contains(option));
        }
    }

    @Test
    public void noUrlIsCriticalAndExitsOne() throws Exception {
        Run run = spider();
        assertEquals(1, run.status);
        assertTrue(run.out.startsWith("CRITICAL: You didn't specify a URL to spider!\nUsage: spider [options]"));
    }

    @Test
    public void crawlPrintsEveryReachablePageOnceObeyingRobotsAndSkippingQueryStrings() throws Exception {
        Run run = spider("--url", base + "/");
        assertEquals(run.err, 0, run.status);
        // The fragment in b.html#top is dropped, / is printed once even though a.html links back
        // to it, and the private page, the query page and the off-site link are left out.
        assertEquals(urls("/", "/a.html", "/b.html", "/c.html"), run.sortedLines());
    }

    @Test
    public void outputWritesTheListToTheFile() throws Exception {
        File file = File.createTempFile("spider", ".txt");
        file.deleteOnExit();
        Run run = spider("--url", base + "/", "--output", file.getPath());
        assertEquals(run.err, 0, run.status);
        // With --output nothing goes to stdout; the URLs go to the file.
        assertEquals("", run.out);
        List<String> lines = Files.readAllLines(file.toPath());
        Collections.sort(lines);
        assertEquals(urls("/", "/a.html", "/b.html", "/c.html"), lines);
    }

    @Test
    public void eachUrlIsCrawledOnceFromItself() throws Exception {
        Run run = spider("--url", base + "/", "--url", base + "/c.html");
        assertEquals(run.err, 0, run.status);
        // c.html appears twice: once from the crawl of / and once as its own start URL, so the
        // crawls do not share visited pages.
        assertEquals(urls("/", "/a.html", "/b.html", "/c.html", "/c.html"), run.sortedLines());
    }

    @Test
    public void excludeSkipsMatchingLinks() throws Exception {
        // Excluding a.html also drops c.html, since a.html holds the only link to it, which leaves
        // / and /b.html.
        assertEquals(urls("/", "/b.html"), spider("--url", base + "/", "--exclude", "a\\.html").sortedLines());
    }

    @Test
    public void noRobotsFollowsDisallowedLinks() throws Exception {
        // Query strings are still skipped here, so /q.html?x=1 stays out.
        assertEquals(urls("/", "/a.html", "/b.html", "/c.html", "/private/x.html"), spider("--url", base + "/", "--no-robots").sortedLines());
    }

    @Test
    public void queryStringsFollowsLinksWithQueries() throws Exception {
        assertEquals(urls("/", "/a.html", "/b.html", "/c.html", "/q.html?x=1"), spider("--url", base + "/", "--query-strings").sortedLines());
    }

    @Test
    public void cookieMergeSendsTheCookie() throws Exception {
        spider("--url", base + "/c.html", "--cookie-merge", "sid=42");
        // Only the first request recorded in this run is checked.
        assertTrue(SEEN.toString(), SEEN.get(0).contains("Cookie: sid=42"));
    }

    @Test
    public void cookiesSendsBackWhatTheServerSet() throws Exception {
        // With one thread the requests come one after another, so the last one follows a response
        // that set the cookie.
        spider("--url", base + "/", "--threads", "1", "--cookies");
        assertTrue(SEEN.toString(), SEEN.get(SEEN.size() - 1).contains("Cookie: visited=yes"));
    }

    @Test
    public void hostAndUserAgentSetTheirHeaders() throws Exception {
        spider("--url", base + "/c.html", "--host", "example.test", "--user-agent", "SpiderTest/1.0");
        assertTrue(SEEN.toString(), SEEN.get(0).startsWith("Host: example.test\nUser-Agent: SpiderTest/1.0\n"));
    }

    @Test
    public void threadsTakesOnlyAnInteger() throws Exception {
        assertEquals(urls("/", "/a.html", "/b.html", "/c.html"), spider("--url", base + "/", "--threads", "2").sortedLines());
        Run run = spider("--url", base + "/", "--threads", "abc");
        // Only a nonzero status is required; the exact code is not checked.
        assertTrue(run.status != 0);
        assertTrue(run.err, run.err.contains("(ArgumentError) invalid value for Integer: \"abc\""));
    }

    @Test
    public void verbosePrintsALinePerFetchedPage() throws Exception {
        Run run = spider("--url", base + "/", "--verbose");
        // Splitting on the marker gives one more piece than the number of marker lines, so four
        // markers mean four fetched pages.
        assertEquals(4, run.out.split(" Queue: ").length - 1);
    }

    @Test
    public void analyticsSearchReportsOnlyPagesWithoutThePattern() throws Exception {
        Run run = spider("--url", base + "/", "--analytics-search", "UA-\\d+");
        assertTrue(run.out.startsWith("WARN: Specifying analytics patterns causes *only* pages without them to be reported!\n"));
        // Sorting puts the uppercase WARN line before the lowercase http URLs, so entries 1 and 2
        // are the pages without the pattern: / and a.html contain it, while b.html and c.html do
        // not.
        assertEquals(Arrays.asList(base + "/b.html", base + "/c.html"), run.sortedLines().subList(1, 3));
        assertEquals(3, run.sortedLines().size());
    }

    @Test
    public void validatePrintsErrorsUnderTheBrokenPageOnly() throws Exception {
        // One thread keeps each page's error lines right under its URL.
        Run run = spider("--url", base + "/", "--validate", "--threads", "1");
        assertEquals(run.err, 0, run.status);
        assertTrue(run.out, run.out.contains(base + "/b.html\n  [Validation Error]:  line 1: Missing end tag for 'p' (got \"div\")\n"));
        // Only b.html is broken, so the marker appears exactly once.
        assertEquals(run.out, 1, run.out.split("Validation Error").length - 1);
    }

    @Test
    public void analyticsSearchTurnsValidationOff() throws Exception {
        // The analytics option wins over --validate.
        Run run = spider("--url", base + "/", "--validate", "--analytics-search", "UA-123");
        assertTrue(run.out.contains("WARN: Specifying analytics patterns causes W3C validation to be ignored!\n"));
        assertTrue(run.out, !run.out.contains("Validation Error"));
    }
}
