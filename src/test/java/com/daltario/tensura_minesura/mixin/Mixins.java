/*
 * Reads a mixin's bytecode with ASM, resolves its @Mixin targets through reflection, reports what
 * would keep it from applying, and runs its handlers against real target instances. Checking goes
 * from info() through check() into checkHandler() and, for @Redirect and @ModifyArg,
 * checkInvoke(). Running goes from call() through the synchronized woven() cache into weave().
 * weave() rewrites each non-shadow method into a static method whose first parameter is the
 * target, and points references to the mixin class at the target. The WOVEN map is the only shared
 * state, and it is touched only inside woven().
 */
package com.daltario.tensura_minesura.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

/**
 * Reads the mod's mixin classes as Mixin would (their annotations are class-file only) and runs their handlers
 * as they run once applied: the handler code is copied into a class beside the target (its nestmate when the
 * mixin has {@code @Shadow} members), with {@code this} being the target instance passed as the first argument
 * and {@code @Shadow} members being the target's own.
 */
final class Mixins {
    /**
     * Annotation descriptors in JVM form, compared with AnnotationNode.desc.
     */
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String PSEUDO = "Lorg/spongepowered/asm/mixin/Pseudo;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String REDIRECT = "Lorg/spongepowered/asm/mixin/injection/Redirect;";
    private static final String MODIFY_VARIABLE = "Lorg/spongepowered/asm/mixin/injection/ModifyVariable;";
    private static final String MODIFY_ARG = "Lorg/spongepowered/asm/mixin/injection/ModifyArg;";
    private static final String MODIFY_RETURN = "Lcom/llamalad7/mixinextras/injector/ModifyReturnValue;";
    /**
     * Only these annotations are read as handlers by check(); any other annotation on a method is
     * skipped there.
     */
    private static final Set<String> HANDLERS = Set.of(INJECT, REDIRECT, MODIFY_VARIABLE, MODIFY_ARG, MODIFY_RETURN);
    /**
     * Binary names compared with Type.getClassName(); CIR's name begins with CI's, so the
     * startsWith test in checkHandler matches both.
     */
    private static final String CI = "org.spongepowered.asm.mixin.injection.callback.CallbackInfo";
    private static final String CIR = "org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable";

    /**
     * Woven classes keyed by "mixin -> target" names, so each pair is defined once; defining the
     * same class name twice in one loader would throw a LinkageError.
     */
    private static final Map<String, Class<?>> WOVEN = new HashMap<>();

    private Mixins() {
    }

    /** A mixin's @Mixin: the target classes the host has (missing optional targets of a @Pseudo mixin are left out). */
    record Info(ClassNode node, List<Class<?>> targets, List<String> missing, boolean pseudo) {
    }

    /**
     * Resolves a mixin by simple name within this package and throws ClassNotFoundException if it
     * is absent.
     */
    static Class<?> mixinClass(String simpleName) throws ClassNotFoundException {
        return Class.forName("com.daltario.tensura_minesura.mixin." + simpleName);
    }

    static ClassNode read(Class<?> type) {
        // The resource is looked up relative to the class by the name after its last dot, so a
        // nested class Outer$Inner reads "Outer$Inner.class".
        try (InputStream in = type.getResourceAsStream(type.getName().substring(type.getName().lastIndexOf('.') + 1) + ".class")) {
            ClassNode node = new ClassNode();
            // Stack map frames are skipped here; weave() recomputes them with COMPUTE_FRAMES.
            new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_FRAMES);
            return node;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        // Returns the first annotation with the descriptor, or null for a null list or no match.
        if (annotations != null) for (AnnotationNode a : annotations) if (a.desc.equals(desc)) return a;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T value(AnnotationNode a, String name) {
        if (a == null || a.values == null) return null;
        // AnnotationNode.values alternates name and value, hence the step of 2; defaults are not
        // stored in the class file, so an unwritten attribute reads as null. The caller's T must
        // match ASM's form: Type for class literals, List for arrays, AnnotationNode for nested
        // annotations.
        for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(name)) return (T) a.values.get(i + 1);
        return null;
    }

    private static List<AnnotationNode> all(List<AnnotationNode> visible, List<AnnotationNode> invisible) {
        // Mixin annotations have class retention and land in the invisible list, so both lists are
        // merged to make lookups ignore retention.
        List<AnnotationNode> both = new ArrayList<>();
        if (visible != null) both.addAll(visible);
        if (invisible != null) both.addAll(invisible);
        return both;
    }

    private static boolean has(List<AnnotationNode> annotations, String desc) {
        return annotation(annotations, desc) != null;
    }

    static Info info(Class<?> mixin) {
        ClassNode node = read(mixin);
        // A class without @Mixin is rejected at once, before any target is resolved.
        AnnotationNode m = annotation(all(node.visibleAnnotations, node.invisibleAnnotations), MIXIN);
        if (m == null) throw new IllegalStateException(mixin + " has no @Mixin");
        List<String> names = new ArrayList<>();
        // Class literals from value come as Types, and names from targets come as strings that may
        // use slashes; both go into one list.
        List<Type> types = value(m, "value");
        if (types != null) for (Type t : types) names.add(t.getClassName());
        List<String> strings = value(m, "targets");
        if (strings != null) names.addAll(strings);
        List<Class<?>> targets = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            try {
                // Targets are loaded without being initialized, and any that cannot be found go to
                // missing instead of throwing.
                targets.add(Class.forName(name.replace('/', '.'), false, mixin.getClassLoader()));
            } catch (ClassNotFoundException e) {
                missing.add(name);
            }
        }
        return new Info(node, targets, missing, has(all(node.visibleAnnotations, node.invisibleAnnotations), PSEUDO));
    }

    /** A class only the client has: in (or extending a class in) a client package. */
    static boolean clientOnly(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            // Wrapping the package in dots matches whole segments: "net.minecraft.client.renderer"
            // becomes ".net.minecraft.client.renderer." and matches, while a segment like
            // "clientside" does not. Each superclass is tested too.
            if (("." + c.getPackageName() + ".").contains(".client.")) return true;
        }
        return false;
    }

    // ---- checks -----------------------------------------------------------------------------

    private static List<Executable> members(Class<?> type, String name) {
        List<Executable> found = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            // Constructors are not inherited, so for "<init>" only the type's own are collected.
            // Other names gather declared methods, private and overridden ones included, up the
            // superclass chain but not from interfaces.
            if (name.equals("<init>")) {
                if (c == type) for (Constructor<?> k : c.getDeclaredConstructors()) found.add(k);
            } else {
                for (Method method : c.getDeclaredMethods()) if (method.getName().equals(name)) found.add(method);
            }
        }
        return found;
    }

    private static String descriptor(Executable e) {
        // JVM descriptors, so reflective members can be compared with MethodNode.desc strings.
        return e instanceof Method m ? Type.getMethodDescriptor(m) : Type.getConstructorDescriptor((Constructor<?>) e);
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            // The nearest declaration up the superclass chain wins; interface fields are not
            // searched.
            for (Field f : c.getDeclaredFields()) if (f.getName().equals(name)) return f;
        }
        return null;
    }

    /** What keeps the mixin from applying to the host: missing targets, members, or handlers that do not fit. */
    static List<String> check(Class<?> mixin) {
        Info info = info(mixin);
        List<String> problems = new ArrayList<>();
        String who = mixin.getSimpleName();
        // Each unresolved name becomes a problem unless the mixin is @Pseudo.
        if (!info.pseudo()) for (String name : info.missing()) problems.add(who + ": no target class " + name);
        // Missing targets of a @Pseudo mixin belong to an optional mod that is absent; present ones are checked.
        for (Class<?> target : info.targets()) {
            for (FieldNode f : info.node().fields) {
                // A shadow field may be declared on the target or on any of its superclasses.
                if (has(all(f.visibleAnnotations, f.invisibleAnnotations), SHADOW) && field(target, f.name) == null)
                    problems.add(who + ": no field " + target.getSimpleName() + "." + f.name);
            }
            for (MethodNode method : info.node().methods) {
                // Shadow methods must match on name and on the exact descriptor.
                if (has(all(method.visibleAnnotations, method.invisibleAnnotations), SHADOW)
                        && members(target, method.name).stream().noneMatch(e -> descriptor(e).equals(method.desc)))
                    problems.add(who + ": no method " + target.getSimpleName() + "." + method.name + method.desc);
                AnnotationNode accessor = annotation(all(method.visibleAnnotations, method.invisibleAnnotations), ACCESSOR);
                if (accessor != null && field(target, value(accessor, "value")) == null)
                    problems.add(who + ": no field " + target.getSimpleName() + "." + value(accessor, "value"));
                for (AnnotationNode handler : all(method.visibleAnnotations, method.invisibleAnnotations)) {
                    if (!HANDLERS.contains(handler.desc)) continue;
                    List<String> selectors = value(handler, "method");
                    // Each selector is checked against each target, and every failure is reported
                    // with the mixin, handler, target and selector.
                    for (String selector : selectors) {
                        String problem = checkHandler(target, method, handler, selector);
                        if (problem != null) problems.add(who + "." + method.name + " -> " + target.getSimpleName() + "." + selector + ": " + problem);
                    }
                }
            }
        }
        return problems;
    }

    private static String checkHandler(Class<?> target, MethodNode handler, AnnotationNode annotation, String selector) {
        int paren = selector.indexOf('(');
        // A selector is either "name" or "name(desc)"; for "tick()V" the name is "tick" and only
        // candidates whose descriptor is exactly "()V" are kept.
        String name = paren < 0 ? selector : selector.substring(0, paren);
        List<Executable> candidates = new ArrayList<>(members(target, name));
        if (paren >= 0) candidates.removeIf(e -> !descriptor(e).equals(selector.substring(paren)));
        if (candidates.isEmpty()) return "no such method";
        Type[] params = Type.getArgumentTypes(handler.desc);
        Type result = Type.getReturnType(handler.desc);
        boolean staticHandler = (handler.access & Opcodes.ACC_STATIC) != 0;
        String last = null;
        // With overloads the handler passes if any candidate fits; otherwise the reason from the
        // last candidate tried is returned.
        for (Executable e : candidates) {
            boolean staticTarget = Modifier.isStatic(e.getModifiers());
            Type[] args = Type.getArgumentTypes(descriptor(e));
            Type returns = Type.getReturnType(descriptor(e));
            // Staticness must agree except for @Redirect, whose staticness is not compared here.
            if (staticHandler != staticTarget && !annotation.desc.equals(REDIRECT)) {
                last = "handler static=" + staticHandler + " but target static=" + staticTarget;
                continue;
            }
            switch (annotation.desc) {
                case INJECT -> {
                    // Void targets need a CallbackInfo and others a CallbackInfoReturnable.
                    String callback = returns.getSort() == Type.VOID ? CI : CIR;
                    int ci = params.length - 1;
                    // The callback slot defaults to the last parameter and becomes the last one
                    // whose type starts with CI. For a handler (Player, int,
                    // CallbackInfoReturnable) on a target (Player, int)Z, ci is 2, and the two
                    // leading parameters must equal the target's arguments. Parameters after the
                    // callback are not checked.
                    for (int i = 0; i < params.length; i++) if (params[i].getClassName().startsWith(CI)) ci = i;
                    if (params.length == 0 || !params[ci].getClassName().equals(callback)) {
                        last = "expects a " + callback;
                    } else if (ci != 0 && !prefix(params, args, ci)) {
                        last = "arguments differ from the target's";
                    } else {
                        return null;
                    }
                }
                case MODIFY_RETURN -> {
                    // Any two object types count as matching, but arrays have sort ARRAY and
                    // primitives have their own sorts, so those must match exactly.
                    if (result.equals(returns) || result.getSort() == Type.OBJECT && returns.getSort() == Type.OBJECT) return null;
                    last = "returns " + result + " but the target returns " + returns;
                }
                case MODIFY_VARIABLE -> {
                    // The first parameter is the variable and must equal the return type, and the
                    // rest must match the target's leading arguments: a handler (F, Player)F fits
                    // a target (Player, int)V.
                    boolean fits = params.length > 0 && result.equals(params[0])
                            && (params.length == 1 || prefix(java.util.Arrays.copyOfRange(params, 1, params.length), args, params.length - 1));
                    if (fits) return null;
                    last = "does not take and return one of the target's variables with its arguments";
                }
                case REDIRECT, MODIFY_ARG -> {
                    String problem = checkInvoke(annotation, params, result);
                    if (problem == null) return null;
                    last = problem;
                }
                // Any other annotation descriptor is accepted without checks.
                default -> {
                    return null;
                }
            }
        }
        return last;
    }

    private static boolean prefix(Type[] params, Type[] args, int count) {
        // Returns false when the target has fewer than count arguments, then compares the first
        // count types in order.
        if (count > args.length) return false;
        for (int i = 0; i < count; i++) if (!params[i].equals(args[i])) return false;
        return true;
    }

    /** The method a @Redirect or @ModifyArg is aimed at (its @At target) exists and matches the handler. */
    private static String checkInvoke(AnnotationNode annotation, Type[] params, Type result) {
        Object at = value(annotation, "at");
        // at may be a single @At or a list of them; the first is used, and an empty list leads to
        // "no @At target".
        AnnotationNode node = at instanceof AnnotationNode a ? a : ((List<?>) at).isEmpty() ? null : (AnnotationNode) ((List<?>) at).get(0);
        String target = value(node, "target");
        if (target == null) return "no @At target";
        // A target such as
        // "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"
        // splits into the owner up to and including the first ';', the name "hurt", and the
        // descriptor from '('.
        int semi = target.indexOf(';');
        int paren = target.indexOf('(');
        String owner = Type.getType(target.substring(0, semi + 1)).getClassName();
        String name = target.substring(semi + 1, paren);
        String desc = target.substring(paren);
        Class<?> ownerClass;
        try {
            ownerClass = Class.forName(owner, false, Mixins.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // Only an explicit require = 0 lets a missing owner pass, since an unwritten require
            // reads as null.
            Integer require = value(annotation, "require");
            return require != null && require == 0 ? null : "no class " + owner;
        }
        Executable invoked = members(ownerClass, name).stream().filter(e -> descriptor(e).equals(desc)).findFirst().orElse(null);
        if (invoked == null) return "no invoked method " + owner + "." + name + desc;
        if (annotation.desc.equals(MODIFY_ARG)) {
            // For @ModifyArg the handler must take the indexed argument's type first and return
            // that same type.
            int index = value(annotation, "index");
            Type arg = Type.getArgumentTypes(desc)[index];
            return result.equals(arg) && params.length >= 1 && params[0].equals(arg) ? null : "argument " + index + " is " + arg;
        }
        List<Type> expected = new ArrayList<>();
        // A @Redirect handler takes the receiver when the invoked method is an instance method,
        // then its arguments, and may take more after them: redirecting Entity.hurt expects
        // (Entity, DamageSource, F) and a Z result. The receiver must be exactly the owner type.
        if (!Modifier.isStatic(invoked.getModifiers())) expected.add(Type.getType(ownerClass));
        expected.addAll(List.of(Type.getArgumentTypes(desc)));
        if (params.length < expected.size()) return "takes fewer arguments than the invoked method";
        for (int i = 0; i < expected.size(); i++) if (!params[i].equals(expected.get(i))) return "argument " + i + " should be " + expected.get(i);
        return result.equals(Type.getReturnType(desc)) ? null : "should return " + Type.getReturnType(desc);
    }

    // ---- running handlers -------------------------------------------------------------------

    /**
     * Runs a handler of the mixin as it runs once applied to {@code target}: for an instance handler the first
     * argument is the target instance ({@code this}); a static handler takes its own arguments only. With no
     * target (a missing optional mod), a static handler runs as written in the mixin class.
     */
    static Object call(Class<?> mixin, Class<?> target, String handler, Object... args) {
        // Handlers are invoked with a null receiver, so without a target only static methods of
        // the mixin can run.
        Class<?> woven = target == null ? mixin : woven(mixin, target); // no target: a static handler of an optional mod's mixin
        // The first declared method with the name and argument count is used, so overloads of
        // equal arity are not told apart.
        for (Method method : woven.getDeclaredMethods()) {
            if (!method.getName().equals(handler) || method.getParameterCount() != args.length) continue;
            try {
                method.setAccessible(true);
                return method.invoke(null, args);
            } catch (InvocationTargetException e) {
                // Runtime exceptions and errors thrown by the handler propagate unchanged; checked
                // ones are wrapped.
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(mixin.getSimpleName() + " has no handler " + handler + " taking " + args.length + " arguments");
    }

    private static synchronized Class<?> woven(Class<?> mixin, Class<?> target) {
        // synchronized guards the plain HashMap and keeps the weave of any pair from running twice
        // at once.
        return WOVEN.computeIfAbsent(mixin.getName() + " -> " + target.getName(), k -> weave(mixin, target));
    }

    private static Class<?> weave(Class<?> mixin, Class<?> target) {
        ClassNode source = read(mixin);
        String from = source.name;
        String to = Type.getInternalName(target);
        // The new class lives in the target's package, which Lookup.defineClass requires;
        // MerfolkWaterMixin woven onto net/minecraft/world/entity/Entity becomes
        // net/minecraft/world/entity/MerfolkWaterMixin$OnEntity.
        String self = to.substring(0, to.lastIndexOf('/') + 1) + mixin.getSimpleName() + "$On" + target.getSimpleName();
        // Set once any @Shadow field or method exists; it chooses a hidden nestmate over a plain
        // class at the end.
        boolean shadows = false;

        Set<String> fields = new HashSet<>();
        // Keyed by name plus original descriptor; only copied methods are entered, so a call to a
        // key not here belongs to the target.
        Map<String, Boolean> methods = new HashMap<>(); // name+desc -> was an instance method
        ClassNode out = new ClassNode();
        out.visit(source.version, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER, self, null, "java/lang/Object", null);
        for (FieldNode f : source.fields) {
            if (has(all(f.visibleAnnotations, f.invisibleAnnotations), SHADOW)) {
                shadows = true;
                continue;
            }
            // Handlers receive the target as this and there is no mixin instance, so instance
            // fields cannot be carried. Static ones are copied non-final and non-private, keeping
            // their constant value.
            if ((f.access & Opcodes.ACC_STATIC) == 0) throw new IllegalStateException("instance field " + f.name + " in " + mixin);
            fields.add(f.name);
            out.fields.add(new FieldNode((f.access & ~Opcodes.ACC_FINAL & ~Opcodes.ACC_PRIVATE) | Opcodes.ACC_STATIC, f.name, retype(f.desc, from, to), null, f.value));
        }
        for (MethodNode m : source.methods) {
            shadows |= has(all(m.visibleAnnotations, m.invisibleAnnotations), SHADOW);
            // @Shadow and @Accessor methods, abstract methods and constructors are not copied;
            // calls to them are sent to the target below. A static initializer is copied under its
            // own name and still runs as one.
            if (has(all(m.visibleAnnotations, m.invisibleAnnotations), SHADOW) || has(all(m.visibleAnnotations, m.invisibleAnnotations), ACCESSOR)
                    || (m.access & Opcodes.ACC_ABSTRACT) != 0 || m.name.equals("<init>")) continue;
            methods.put(m.name + m.desc, (m.access & Opcodes.ACC_STATIC) == 0);
        }
        for (MethodNode m : source.methods) {
            Boolean instance = methods.get(m.name + m.desc);
            if (instance == null) continue;
            // Instance methods get the target as a new first parameter: "(I)V" becomes
            // "(Lnet/x/Foo;I)V". Slot 0, which held this, now holds the target, so the bytecode is
            // unchanged.
            String desc = instance ? "(L" + to + ";" + m.desc.substring(1) : m.desc;
            MethodNode copy = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | (m.access & Opcodes.ACC_VARARGS),
                    m.name, retype(desc, from, to), null, null);
            m.accept(copy);
            // The copied local variable table still describes the mixin's types, so it is dropped,
            // along with the mixin annotations.
            copy.localVariables = null;
            copy.invisibleAnnotations = null;
            copy.visibleAnnotations = null;
            copy.invisibleParameterAnnotations = null;
            copy.visibleParameterAnnotations = null;
            for (AbstractInsnNode insn : copy.instructions) {
                if (insn instanceof FieldInsnNode f) {
                    f.desc = retype(f.desc, from, to);
                    // The mixin's own static fields now live on the woven class, and shadow fields
                    // are read from the target.
                    if (f.owner.equals(from)) f.owner = fields.contains(f.name) ? self : to;
                } else if (insn instanceof MethodInsnNode call) {
                    if (call.owner.equals(from)) {
                        Boolean own = methods.get(call.name + call.desc);
                        if (own != null) {
                            // Calls to copied methods become static calls on the woven class, with
                            // the target prepended for former instance methods. Other calls on the
                            // mixin go to the target, using an interface call when the target is
                            // an interface.
                            call.setOpcode(Opcodes.INVOKESTATIC);
                            call.desc = own ? "(L" + to + ";" + call.desc.substring(1) : call.desc;
                            call.owner = self;
                            call.itf = false;
                        } else {
                            call.owner = to;
                            call.itf = target.isInterface();
                        }
                    }
                    call.desc = retype(call.desc, from, to);
                } else if (insn instanceof TypeInsnNode t) {
                    // Casts, instanceof checks and allocations of the mixin type now refer to the
                    // target.
                    if (t.desc.equals(from)) t.desc = to;
                } else if (insn instanceof LdcInsnNode ldc && ldc.cst instanceof Type t) {
                    if (t.getInternalName().equals(from)) ldc.cst = Type.getObjectType(to);
                } else if (insn instanceof InvokeDynamicInsnNode indy) {
                    indy.desc = retype(indy.desc, from, to);
                    for (int i = 0; i < indy.bsmArgs.length; i++) {
                        // Method handles into the mixin, such as lambdas, are pointed at the
                        // static copy on the woven class, with the target prepended when the
                        // method was an instance method.
                        if (indy.bsmArgs[i] instanceof Handle h && h.getOwner().equals(from)) {
                            Boolean own = methods.get(h.getName() + h.getDesc());
                            String hd = own != null && own ? "(L" + to + ";" + h.getDesc().substring(1) : h.getDesc();
                            indy.bsmArgs[i] = new Handle(Opcodes.H_INVOKESTATIC, self, h.getName(), retype(hd, from, to), false);
                        } else if (indy.bsmArgs[i] instanceof Type t && t.getSort() == Type.METHOD) {
                            indy.bsmArgs[i] = Type.getMethodType(retype(t.getDescriptor(), from, to));
                        }
                    }
                }
            }
            out.methods.add(copy);
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS) {
            @Override
            protected String getCommonSuperClass(String a, String b) {
                try {
                    Class<?> x = Class.forName(a.replace('/', '.'), false, target.getClassLoader());
                    Class<?> y = Class.forName(b.replace('/', '.'), false, target.getClassLoader());
                    if (x.isAssignableFrom(y)) return a;
                    if (y.isAssignableFrom(x)) return b;
                    if (x.isInterface() || y.isInterface()) return "java/lang/Object";
                    // Climbs x's superclasses until one is assignable from y; it stops at Object
                    // at the latest.
                    do x = x.getSuperclass(); while (!x.isAssignableFrom(y));
                    return Type.getInternalName(x);
                } catch (ClassNotFoundException e) {
                    return "java/lang/Object";
                }
            }
        };
        out.accept(writer);
        try {
            // Beside the target; a nestmate of it when the mixin reaches the target's own (maybe private) members.
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(target, MethodHandles.lookup());
            // A hidden NESTMATE can reach the target's private members, and references to its own
            // name resolve to the hidden class itself, so calls to self still work. Without
            // shadows it is defined as a normal class beside the target.
            return shadows
                    ? lookup.defineHiddenClass(writer.toByteArray(), true, MethodHandles.Lookup.ClassOption.NESTMATE).lookupClass()
                    : lookup.defineClass(writer.toByteArray());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String retype(String desc, String from, String to) {
        // A plain text replace of "L<from>;", so arrays change too: from a/B to c/D turns
        // "(La/B;[La/B;)V" into "(Lc/D;[Lc/D;)V". The trailing ';' keeps names that only share a
        // prefix from matching.
        return desc.replace("L" + from + ";", "L" + to + ";");
    }
}
