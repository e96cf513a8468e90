// Stand-in replacement server for the app's remote services, for tests and local runs:
// JUnit listener (surefire "listener" property) that runs the server for the whole test run.
// It starts the server before Robolectric loads, so TLS is set up with the JDK's own provider.
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

@RunListener.ThreadSafe
public class ServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        ReplacementServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        ReplacementServer.stop();
    }
}
