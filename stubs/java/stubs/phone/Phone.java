// Stand-in for the phone: starts the app under Robolectric (the Android host here) against the
// server stand-in on the port the app ships (8080), then takes the steps of a steps file, one a
// line. A step is either a public Melrerel call an app would make ("setAlias alice") or the host's
// part, a public static method (Phone, String[]) of a class stubs.phone.<Area>Host ("push
// simple"). Callback arguments print what they are called with.
// Run: mvn -q test -Dtest=Phone -Dsteps=stubs/steps/start.txt
package stubs.phone;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.melrerel.Melrerel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import stubs.server.ServerStub;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    private static final String[] HOST_AREAS = {"", "Push", "InApp", "Geo"};
    public static ServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerStub.start(8080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        Host.boot();
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps", "stubs/steps/start.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            Object result = step(words[0], Arrays.copyOfRange(words, 1, words.length));
            settle();
            if (result != null) {
                System.out.println("< " + (result instanceof String ? result : new Gson().toJson(result)));
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the SDK's background work and the server have gone quiet. */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        int requests = -1;
        // Each poll idles the main looper and waits 50 ms. The loop stops once the server's
        // request count has held for 6 polls in a row (about 300 ms), or after 200 polls (about 10
        // s) even if requests are still arriving. A phone has no such point where its work stops.
        for (int i = 0; i < 200 && quiet < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            int now = server.requests().size();
            quiet = now == requests ? quiet + 1 : 0;
            requests = now;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object step(String name, String[] args) throws Exception {
        for (String area : HOST_AREAS) {
            Class<?> host;
            try {
                host = Class.forName("stubs.phone." + area + "Host");
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Method method : host.getMethods()) {
                if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())) {
                    return method.invoke(null, this, args);
                }
            }
        }
        Method[] methods = Melrerel.class.getMethods();
        // typed overloads first: setAttribute age 42 takes the Number form, setAttribute name bob the String one
        Arrays.sort(methods, (a, b) -> Long.compare(Arrays.stream(a.getParameterTypes()).filter(t -> t == String.class).count(),
                Arrays.stream(b.getParameterTypes()).filter(t -> t == String.class).count()));
        for (Method method : methods) {
            if (method.getName().equals(name) && !Modifier.isStatic(method.getModifiers()) && fits(method, args)) {
                return method.invoke(Melrerel.instance(), arguments(method, args));
            }
        }
        throw new IllegalArgumentException("No such step: " + name + " " + Arrays.toString(args));
    }

    private static boolean fits(Method method, String[] args) {
        Class<?>[] types = method.getParameterTypes();
        int given = 0;
        for (Class<?> type : types) {
            if ((type.isInterface() && type != List.class) || type == Context.class) {
                continue;
            }
            given++;
            if (type == Boolean.class || type == boolean.class) {
                if (given > args.length || !args[given - 1].matches("true|false")) {
                    return false;
                }
            } else if (type == Number.class || type == int.class) {
                if (given > args.length || !args[given - 1].matches("-?[0-9.]+")) {
                    return false;
                }
            } else if (type == java.util.Date.class) {
                if (given > args.length || !args[given - 1].matches("\\d{4}-\\d\\d-\\d\\d")) {
                    return false;
                }
            }
        }
        return types.length > 0 && types[types.length - 1].isArray() ? given <= args.length + 1 : given == args.length;
    }

    private static Object[] arguments(Method method, String[] args) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == Context.class) {
                values[i] = app();
            } else if (type == List.class) {
                values[i] = Arrays.asList(args[next++].split(","));
            } else if (type.isInterface()) {
                values[i] = printing(type);
            } else if (type.isArray()) {
                values[i] = Arrays.copyOfRange(args, next, args.length);
            } else {
                values[i] = value(type, args[next++]);
            }
        }
        return values;
    }

    private static Object value(Class<?> type, String arg) throws Exception {
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.parseBoolean(arg);
        } else if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == Number.class) {
            return arg.contains(".") ? (Number) Double.parseDouble(arg) : (Number) Long.parseLong(arg);
        } else if (type == java.util.Date.class) {
            return new SimpleDateFormat("yyyy-MM-dd").parse(arg);
        }
        return arg;
    }

    /** A callback that prints each call it gets. */
    public static Object printing(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(type, args);
            }
            System.out.println("< " + type.getSimpleName() + "." + method.getName() + " " + (args == null ? "" : Arrays.deepToString(args)));
            return null;
        });
    }
}
