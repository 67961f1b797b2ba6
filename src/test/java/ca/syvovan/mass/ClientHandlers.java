package ca.syvovan.mass;

import ca.syvovan.mass.net.BridgeNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The snapshot handlers the client installed on {@link BridgeNetwork.ClientPayloadBridge}, for tests that listen in. */
public final class ClientHandlers {
    /** The handler now in the bridge's field {@code field}, read so that a test can put it back. */
    @SuppressWarnings("unchecked")
    public static <T> Consumer<T> installed(String field) {
        try {
            Field handler = BridgeNetwork.ClientPayloadBridge.class.getDeclaredField(field);
            handler.setAccessible(true);
            return (Consumer<T>) handler.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What reaches the handler in {@code field} while {@code action} runs; the client's handler is put back after. */
    public static <T> List<T> caught(String field, Consumer<Consumer<T>> install, Runnable action) {
        Consumer<T> previous = installed(field);
        List<T> got = new ArrayList<>();
        install.accept(got::add);
        try {
            action.run();
        } finally {
            install.accept(previous);
        }
        return got;
    }

    private ClientHandlers() {}
}
