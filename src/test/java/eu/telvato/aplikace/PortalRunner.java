package eu.telvato.aplikace;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with every org.apache.http class taken from httpclient (android-all's old copies
 * break DefaultHttpClient over https), and the portal stand-in (stubs/portal) started once for
 * the whole run. The hosts file and the trust store that point the app at it are set in the pom.
 */
public class PortalRunner extends RobolectricTestRunner {

    static final File PORTAL = new File("target/portal");
    private static Process portal;

    public PortalRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            spustPortal();
        } catch (IOException | InterruptedException e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }

    static synchronized void spustPortal() throws IOException, InterruptedException {
        if (portal != null) return;
        new File(PORTAL, "prijato.txt").delete();
        portal = new ProcessBuilder("python3", "stubs/portal/portal.py", PORTAL.getPath())
                .redirectErrorStream(true).redirectOutput(new File(PORTAL, "portal.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(portal::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IOException("the portal stand-in did not start, see " + PORTAL + "/portal.log");
    }
}
