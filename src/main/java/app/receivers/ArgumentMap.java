package app.receivers;

import java.util.HashMap;

/**
 * The argument map ActionReceiver sends with a "pipAction" call: string keys, any values.
 */
public final class ArgumentMap extends HashMap<String, Object> {
}
