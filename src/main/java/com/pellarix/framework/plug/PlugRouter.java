package com.pellarix.framework.plug;

import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.annotation.AFunc;
import com.pellarix.framework.plug.annotation.AFuncMethod;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 插件路由：按 @APlug 名找插件实例、按 @AFuncMethod 名找静态功能方法并调用。
 * (name, func, args...) 调插件功能；(name, args...) 调功能方法。异步调用把回调作为第一个参数传给目标方法；
 * 唯一的 Object[] 参数会被展开。
 */
public class PlugRouter implements IRouter {
    private static final PlugRouter ROUTER = new PlugRouter();

    private final Map<String, Plug> mPlugs = new ConcurrentHashMap<>();
    private final Map<String, List<Method>> mFuncs = new ConcurrentHashMap<>();
    private IPlugExecuteResultListener mListener;

    private PlugRouter() {
    }

    public static PlugRouter getRouter() {
        return ROUTER;
    }

    /**
     * 登记 @APlug 插件类或 @AFunc 功能类，其他类忽略
     */
    public void register(Class<?> clazz) throws ReflectiveOperationException {
        if (Plug.class.isAssignableFrom(clazz) && clazz.isAnnotationPresent(APlug.class)
                && !Modifier.isAbstract(clazz.getModifiers())) {
            Plug plug = (Plug) clazz.getDeclaredConstructor().newInstance();
            mPlugs.put(plug.getPlugName(), plug);
        } else if (clazz.isAnnotationPresent(AFunc.class)) {
            for (Method method : clazz.getMethods()) {
                if (method.isAnnotationPresent(AFuncMethod.class) && Modifier.isStatic(method.getModifiers())) {
                    mFuncs.computeIfAbsent(method.getName(), k -> new CopyOnWriteArrayList<>()).add(method);
                }
            }
        }
    }

    public void clear() {
        mPlugs.clear();
        mFuncs.clear();
    }

    public void registerPlugExecuteResultListener(IPlugExecuteResultListener listener) {
        mListener = listener;
    }

    public boolean isSupportPlug(String plugName) {
        return plugName != null && mPlugs.containsKey(plugName);
    }

    public Plug getPlug(String plugName) {
        return plugName == null ? null : mPlugs.get(plugName);
    }

    /**
     * 全部插件，按 priority 升序
     */
    public List<Plug> getPlugs() {
        List<Plug> plugs = new ArrayList<>(mPlugs.values());
        plugs.sort(Comparator.comparingInt(plug -> plug.getClass().getAnnotation(APlug.class).priority()));
        return plugs;
    }

    public List<Plug> getPlugsByCategory(String category) {
        List<Plug> plugs = getPlugs();
        plugs.removeIf(plug -> !plug.getClass().getAnnotation(APlug.class).category().equals(category));
        return plugs;
    }

    @Override
    public Object executeSDKFuncSync(String name, Object... args) {
        return execute(null, false, name, args);
    }

    @Override
    public void executeSDKFuncAsync(OptCallBack callBack, String name, Object... args) {
        execute(callBack, true, name, args);
    }

    private Object execute(OptCallBack callBack, boolean async, String name, Object[] args) {
        if (args == null) {
            args = new Object[0];
        }
        Plug plug = getPlug(name);
        String func = name;
        Object[] params = args;
        List<Method> candidates = new ArrayList<>();
        if (plug != null) {
            func = args.length > 0 ? String.valueOf(args[0]) : "";
            params = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);
            for (Method method : plug.getClass().getMethods()) {
                APlugFunc plugFunc = method.getAnnotation(APlugFunc.class);
                if (plugFunc != null && func.equals(plugFunc.value().isEmpty() ? method.getName() : plugFunc.value())) {
                    candidates.add(method);
                }
            }
        } else if (name != null && mFuncs.containsKey(name)) {
            candidates.addAll(mFuncs.get(name));
        }
        if (params.length == 1 && params[0] instanceof Object[]) {
            params = (Object[]) params[0];
        }
        if (async) {
            Object[] withCallBack = new Object[params.length + 1];
            withCallBack[0] = callBack;
            System.arraycopy(params, 0, withCallBack, 1, params.length);
            params = withCallBack;
        }

        Object result = null;
        Throwable error = null;
        Object[] invokeArgs = null;
        Method target = null;
        for (Method method : candidates) {
            invokeArgs = adapt(method, params);
            if (invokeArgs != null) {
                target = method;
                break;
            }
        }
        if (target == null) {
            error = new NoSuchMethodException("SDK func not found: " + name + (plug != null ? "." + func : "")
                    + " with " + params.length + " args");
            MLog.e(error.getMessage());
        } else {
            try {
                result = target.invoke(plug, invokeArgs);
            } catch (InvocationTargetException e) {
                error = e.getCause();
            } catch (Exception e) {
                error = e;
            }
            if (error != null) {
                MLog.e("SDK func failed: " + name + "." + func, error);
            }
        }
        if (mListener != null) {
            mListener.onExecuteResult(name, args, result, error);
        }
        if (error != null && async && callBack != null) {
            callBack.onError(error);
        }
        return result;
    }

    /**
     * 参数适配方法签名（可变参数打包成数组）；不匹配返回 null
     */
    private static Object[] adapt(Method method, Object[] params) {
        Class<?>[] types = method.getParameterTypes();
        int fixed = method.isVarArgs() ? types.length - 1 : types.length;
        if (params.length < fixed || (!method.isVarArgs() && params.length != fixed)) {
            return null;
        }
        Object[] invokeArgs = new Object[types.length];
        for (int i = 0; i < fixed; i++) {
            if (!accepts(types[i], params[i])) {
                return null;
            }
            invokeArgs[i] = params[i];
        }
        if (method.isVarArgs()) {
            Class<?> component = types[fixed].getComponentType();
            Object rest = Array.newInstance(component, params.length - fixed);
            for (int i = fixed; i < params.length; i++) {
                if (!accepts(component, params[i])) {
                    return null;
                }
                Array.set(rest, i - fixed, params[i]);
            }
            invokeArgs[fixed] = rest;
        }
        return invokeArgs;
    }

    private static final List<Class<?>> PRIMITIVES = Collections.unmodifiableList(Arrays.asList(
            boolean.class, Boolean.class, int.class, Integer.class, long.class, Long.class, double.class, Double.class));

    private static boolean accepts(Class<?> type, Object value) {
        if (value == null) {
            return !type.isPrimitive();
        }
        int index = PRIMITIVES.indexOf(type);
        if (type.isPrimitive() && index >= 0) {
            return PRIMITIVES.get(index + 1).isInstance(value);
        }
        return type.isInstance(value);
    }
}
