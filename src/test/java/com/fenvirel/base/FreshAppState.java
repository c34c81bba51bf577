package com.fenvirel.base;

import android.os.Handler;
import android.os.Looper;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * Test infrastructure (registered in META-INF/services): Robolectric runs the tests of one
 * configuration in one class loader, so the static state of the app's classes (singletons holding
 * an earlier test's Application, caches, the logged-in session, IM threads and queues) would pass
 * from test to test. Before each test's Application is created, this puts the static fields of the
 * app's own classes (src/main/java, stubs/) that have been initialised back to what a new process
 * has: what their static initialiser sets them to when that is a constant, a new object made with
 * no arguments, or another field of the class (a field the initialiser sets otherwise, fills, or
 * sets through a static method, stays); a static final collection made empty is emptied. The
 * loopers of handlers kept there (worker threads) are quit, kept connections disconnected and HTTP
 * requests in flight cancelled; the process-wide cookie and uncaught-exception handlers are put
 * back; the stand-in servers are started (once) and forget what earlier tests stored.
 */
public final class FreshAppState implements TestEnvironmentLifecyclePlugin {

    /** Per class: the static fields to put back, each with a maker of its first value. */
    private final Map<String, Map<Field, Callable<Object>>> plans = new LinkedHashMap<>();
    private java.util.Set<String> appClasses;
    private MethodHandle findLoaded;
    private Method shouldBeInitialized;
    private Object unsafe;
    /** Fields that a static initialiser sets through a static method (a class registering itself). */
    private final java.util.Set<String> setByOthers = new java.util.HashSet<>();

    @Override
    public void onSetupApplicationState() {
        try {
            ClassLoader loader = getClass().getClassLoader();
            if (appClasses == null) {
                init(loader);
            }
            awaitStrayThreads(loader);
            List<Class<?>> started = new ArrayList<>();
            for (String name : appClasses) {
                Class<?> c = (Class<?>) findLoaded.invoke(loader, name);
                if (c != null && !(Boolean) shouldBeInitialized.invoke(unsafe, c)) {
                    started.add(c);
                    if (!plans.containsKey(name)) {
                        plans.put(name, plan(c));
                    }
                }
            }
            for (Class<?> c : started) {
                reset(c);
            }
            // process-wide handlers the app installs (a cinema player sets the cookie handler)
            java.net.CookieHandler.setDefault(null);
            Object first = System.getProperties().computeIfAbsent("fresh.uncaughtHandler",
                    k -> Thread.getDefaultUncaughtExceptionHandler() != null ? Thread.getDefaultUncaughtExceptionHandler() : "none");
            Thread.setDefaultUncaughtExceptionHandler(first instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) first : null);
            // the app's servers are up before its Application starts (its first request asks for the address strategy)
            standin.StandIns.start();
            standin.ApiServer.reset();
            // what those threads handed the main looper since the last test ended
            org.robolectric.shadows.ShadowPausedLooper.resetLoopers();
        } catch (Throwable e) {
            throw new IllegalStateException("resetting the app's static state", e);
        }
    }

    /**
     * Gives the one-off threads that earlier tests' app code started (new Thread(...), unnamed) and
     * that are still at work up to a second to end, so that they do not bind services or post to
     * the next test's app.
     */
    private static void awaitStrayThreads(ClassLoader loader) throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t != Thread.currentThread() && !t.isDaemon() && t.getContextClassLoader() == loader && t.getName().matches("Thread-\\d+")
                    && t.getState() != Thread.State.WAITING) { // waiting without end: an idle looper or pool
                t.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
    }

    private void init(ClassLoader loader) throws Exception {
        findLoaded = MethodHandles.privateLookupIn(loader.getClass(), MethodHandles.lookup())
                .findVirtual(loader.getClass(), "findLoadedClass", MethodType.methodType(Class.class, String.class));
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        unsafe = theUnsafe.get(null);
        shouldBeInitialized = unsafeClass.getMethod("shouldBeInitialized", Class.class);
        Path classes = Paths.get(loader.getResource("com/fenvirel/base/VideoHomeApplication.class").toURI())
                .getParent().getParent().getParent().getParent();
        String base = System.getProperty("user.dir");
        appClasses = new java.util.LinkedHashSet<>();
        try (Stream<Path> files = Files.walk(classes)) {
            files.map(p -> classes.relativize(p).toString()).filter(p -> p.endsWith(".class")).forEach(p -> {
                String outer = p.replaceAll("(\\$.*)?\\.class$", "");
                if (!outer.startsWith("standin/") && !outer.endsWith("/R") && !p.contains("/R$")
                        && (new File(base, "src/main/java/" + outer + ".java").exists() || new File(base, "stubs/" + outer + ".java").exists())) {
                    appClasses.add(p.replace(File.separatorChar, '.').replace('/', '.').replaceAll("\\.class$", ""));
                }
            });
        }
    }

    private void reset(Class<?> c) throws Exception {
        for (Map.Entry<Field, Callable<Object>> e : plans.get(c.getName()).entrySet()) {
            Field f = e.getKey();
            if (setByOthers.contains(c.getName() + "." + f.getName())) {
                continue;
            }
            Object old = f.get(null);
            if (old instanceof Handler && ((Handler) old).getLooper() != Looper.getMainLooper()) {
                ((Handler) old).getLooper().quit();
            }
            if (old instanceof app.request.RequestQueue) {
                // requests still in flight: cancelled, so that their answers do not reach the next
                // test's main looper before its Application exists
                Field pending = app.request.RequestQueue.class.getDeclaredField("allRequests");
                pending.setAccessible(true);
                Collection<?> requests = (Collection<?>) pending.get(old);
                synchronized (requests) {
                    requests.forEach(request -> ((org.kymjs.kjframe.http.Request) request).a());
                }
            }
            try {
                if (old != null && Boolean.TRUE.equals(old.getClass().getMethod("isConnected").invoke(old))) {
                    old.getClass().getMethod("disconnect").invoke(old);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // not a connection
            }
            if (Modifier.isFinal(f.getModifiers())) {
                if (old instanceof Collection) {
                    ((Collection<?>) old).clear();
                } else if (old instanceof Map) {
                    ((Map<?, ?>) old).clear();
                }
            } else {
                f.set(null, e.getValue().call());
            }
        }
    }

    private static ClassNode read(ClassLoader loader, String internalName) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(internalName + ".class")) {
            if (in != null) {
                new ClassReader(in).accept(node, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
        return node;
    }

    /** Reads the class's static initialiser: which static fields it sets, and to what. */
    private Map<Field, Callable<Object>> plan(Class<?> c) throws Exception {
        ClassNode node = read(c.getClassLoader(), Type.getInternalName(c));
        Map<String, Callable<Object>> set = new LinkedHashMap<>();
        List<String> kept = new ArrayList<>();
        String own = Type.getInternalName(c);
        for (MethodNode m : node.methods) {
            if (!m.name.equals("<clinit>")) {
                continue;
            }
            for (AbstractInsnNode i = m.instructions.getFirst(); i != null; i = i.getNext()) {
                if (i.getOpcode() == Opcodes.INVOKESTATIC) {
                    // a static method of an app class (this or another) that sets that class's fields
                    MethodInsnNode call = (MethodInsnNode) i;
                    if (appClasses.contains(call.owner.replace('/', '.'))) {
                        for (MethodNode other : read(c.getClassLoader(), call.owner).methods) {
                            if (other.name.equals(call.name) && other.desc.equals(call.desc)) {
                                for (AbstractInsnNode j = other.instructions.getFirst(); j != null; j = j.getNext()) {
                                    if (j.getOpcode() == Opcodes.PUTSTATIC && ((FieldInsnNode) j).owner.equals(call.owner)) {
                                        setByOthers.add(call.owner.replace('/', '.') + "." + ((FieldInsnNode) j).name);
                                    }
                                }
                            }
                        }
                    }
                }
                if (i.getOpcode() == Opcodes.PUTSTATIC && !((FieldInsnNode) i).owner.equals(own)) {
                    setByOthers.add(((FieldInsnNode) i).owner.replace('/', '.') + "." + ((FieldInsnNode) i).name);
                }
                if (!(i instanceof FieldInsnNode) || !((FieldInsnNode) i).owner.equals(own)) {
                    continue;
                }
                String name = ((FieldInsnNode) i).name;
                AbstractInsnNode next = i.getNext();
                if (i.getOpcode() == Opcodes.GETSTATIC) {
                    if (next == null || next.getOpcode() != Opcodes.PUTSTATIC || !((FieldInsnNode) next).owner.equals(own)) {
                        kept.add(name); // read (filled, passed on) while the class starts
                    }
                    continue;
                }
                if (i.getOpcode() != Opcodes.PUTSTATIC) {
                    continue;
                }
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                Callable<Object> value = firstValue(c, f, i.getPrevious(), set);
                if (value == null || set.containsKey(name)) {
                    kept.add(name);
                }
                set.put(name, value);
            }
        }
        Map<Field, Callable<Object>> plan = new LinkedHashMap<>();
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.isSynthetic() && !set.containsKey(f.getName())) {
                f.setAccessible(true);
                Object zero = f.getType().isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(f.getType(), 1), 0) : null;
                plan.put(f, () -> zero);
            }
        }
        for (Map.Entry<String, Callable<Object>> e : set.entrySet()) {
            Field f = c.getDeclaredField(e.getKey());
            f.setAccessible(true);
            if (!kept.contains(e.getKey()) && !f.isSynthetic() && (!Modifier.isFinal(f.getModifiers())
                    || Collection.class.isAssignableFrom(f.getType()) || Map.class.isAssignableFrom(f.getType()))) {
                plan.put(f, e.getValue());
            }
        }
        return plan;
    }

    /** The value pushed by the instruction(s) ending at last, or null when it is not a plain one. */
    private static Callable<Object> firstValue(Class<?> c, Field f, AbstractInsnNode last, Map<String, Callable<Object>> set) throws Exception {
        Object constant;
        int op = last.getOpcode();
        if (op == Opcodes.ACONST_NULL) {
            constant = null;
        } else if (op >= Opcodes.ICONST_M1 && op <= Opcodes.ICONST_5) {
            constant = op - Opcodes.ICONST_0;
        } else if (op == Opcodes.LCONST_0 || op == Opcodes.LCONST_1) {
            constant = (long) (op - Opcodes.LCONST_0);
        } else if (op >= Opcodes.FCONST_0 && op <= Opcodes.FCONST_2) {
            constant = (float) (op - Opcodes.FCONST_0);
        } else if (op == Opcodes.DCONST_0 || op == Opcodes.DCONST_1) {
            constant = (double) (op - Opcodes.DCONST_0);
        } else if (op == Opcodes.BIPUSH || op == Opcodes.SIPUSH) {
            constant = ((IntInsnNode) last).operand;
        } else if (op == Opcodes.LDC && !(((LdcInsnNode) last).cst instanceof Type)) {
            constant = ((LdcInsnNode) last).cst;
        } else if (op == Opcodes.GETSTATIC && ((FieldInsnNode) last).owner.equals(Type.getInternalName(c))
                && set.get(((FieldInsnNode) last).name) != null) {
            Field from = c.getDeclaredField(((FieldInsnNode) last).name);
            from.setAccessible(true);
            return () -> from.get(null); // the other field, already set again
        } else if (op == Opcodes.INVOKESPECIAL && ((MethodInsnNode) last).name.equals("<init>") && ((MethodInsnNode) last).desc.equals("()V")
                && last.getPrevious() != null && last.getPrevious().getOpcode() == Opcodes.DUP
                && last.getPrevious().getPrevious() instanceof TypeInsnNode && last.getPrevious().getPrevious().getOpcode() == Opcodes.NEW) {
            java.lang.reflect.Constructor<?> make = Class.forName(((MethodInsnNode) last).owner.replace('/', '.'), false, c.getClassLoader())
                    .getDeclaredConstructor();
            make.setAccessible(true);
            return make::newInstance;
        } else {
            return null;
        }
        Class<?> t = f.getType();
        Object v = constant;
        if (constant instanceof Integer) {
            int n = (Integer) constant;
            v = t == boolean.class ? (Object) (n != 0) : t == char.class ? (Object) (char) n : t == byte.class ? (Object) (byte) n
                    : t == short.class ? (Object) (short) n : constant;
        }
        Object value = v;
        return () -> value;
    }
}
