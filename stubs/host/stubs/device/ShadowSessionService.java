// Stands in for Android's media session service, which keeps what each media session publishes (metadata, queue,
// playback state), hands it to the session's controllers and forwards a controller's calls to the session; here the
// session and its controllers are in the same process. Controller lets the framework's own MediaController code
// run against it. robolectric.properties lists both.
package stubs.device;

import android.content.pm.ParceledListSlice;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ParcelableListBinder;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(MediaSessionManager.class)
public class ShadowSessionService extends ShadowMediaSessionManager {

    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle info) {
        return new Record(callback).session;
    }

    /** Replaces Robolectric's controller shadow, which keeps metadata and callbacks of its own: calls reach the record. */
    @Implements(MediaController.class)
    public static class Controller {
    }

    /** One session: what it published (by the name after "set"), and its controllers' callbacks. */
    private static final class Record {
        final Map<String, Object> published = Collections.synchronizedMap(new HashMap<>());
        final List<ISessionControllerCallback> controllers = new CopyOnWriteArrayList<>();
        final ISessionController controller;
        final ISession session;

        Record(ISessionCallback callback) {
            controller = proxy(ISessionController.class, (m, args) -> {
                String name = m.getName();
                if (name.equals("registerCallback")) controllers.add((ISessionControllerCallback) args[1]);
                else if (name.equals("unregisterCallback")) controllers.remove(args[0]);
                else if (name.startsWith("get")) return published.get(name.substring(3));
                else forward(callback, name, args);
                return null;
            });
            session = proxy(ISession.class, (m, args) -> {
                String name = m.getName();
                if (name.equals("getController")) return controller;
                if (name.equals("getBinderForSetQueue"))
                    return new ParcelableListBinder<>(MediaSession.QueueItem.class,
                            queue -> publish("Queue", new ParceledListSlice<>(queue)));
                if (name.startsWith("set")) publish(name.substring(3), args[0]);
                return null;
            });
        }

        /** Stores the value and tells each controller of it through its on...Changed, where it has one. */
        void publish(String what, Object value) {
            published.put(what, value);
            for (ISessionControllerCallback c : controllers)
                for (Method m : ISessionControllerCallback.class.getMethods())
                    if (m.getName().equals("on" + what + "Changed")) invoke(m, c, value);
        }

        /** A controller's play(pkg), seekTo(pkg, pos), sendCommand(pkg, ...)... reach the session as onPlay(pkg, pid, uid), ... */
        static void forward(ISessionCallback callback, String name, Object[] args) {
            String on = name.equals("skipToQueueItem") ? "SkipToTrack" : name.replaceFirst("^send", "");
            on = "on" + Character.toUpperCase(on.charAt(0)) + on.substring(1);
            for (Method m : ISessionCallback.class.getMethods()) {
                if (!m.getName().equals(on) || m.getParameterCount() != args.length + 2) continue;
                Object[] with = new Object[args.length + 2];
                with[0] = args[0];
                with[1] = Process.myPid();
                with[2] = Process.myUid();
                System.arraycopy(args, 1, with, 3, args.length - 1);
                invoke(m, callback, with);
            }
        }
    }

    interface Calls {
        Object call(Method m, Object[] args) throws Exception;
    }

    /** An in-process binder interface whose calls go to handler; asBinder, equals and hashCode are the proxy's own. */
    static <T> T proxy(Class<T> type, Calls handler) {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            switch (m.getName()) {
                case "asBinder": return binder;
                case "equals": return p == args[0];
                case "hashCode": return System.identityHashCode(p);
                case "toString": return type.getSimpleName();
            }
            Object result = handler.call(m, args == null ? new Object[0] : args);
            Class<?> r = m.getReturnType();
            if (r == long.class) return result == null ? 0L : ((Number) result).longValue();
            if (r == int.class) return result == null ? 0 : result;
            if (r == boolean.class) return result != null && (Boolean) result;
            return result;
        }));
    }

    static void invoke(Method m, Object target, Object... args) {
        try {
            m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
