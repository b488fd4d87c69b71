/*
 * Runs a named method of an object on the main thread or on a new thread, chosen by whether its
 * name ends in UI or BG. call scans the object's class once, making each declared method with
 * either suffix accessible and caching it. It then finds the requested method by name and wraps it
 * in a MethodInvoker. That invoker is posted to a lazily made main-looper Handler or started on
 * its own Thread. call is synchronized, so the cache and handler are built under one lock.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 方法执行工具类, 对象的方法名以BG或UI结尾的方法，将会在bg线程(new Thread)和ui线程(主线程)中执行它<br/>
 * 使用者需要自己找出那些方法以BG而UI。<br/>
 * 比如: <br/>
 * private void eventAUI(){<br/>
 * //TODO do something in ui thread<br/>
 * }<br/>
 * private void eventBBG(){<br/>
 * //TODO do something in bg thread<br/>
 * }<br/>
 * 要以ui线程(主线程)执行eventAUI方法时: LooperUtil.call(this,&quot;eventAUI&quot;);<br/>
 * 要以bg线程执行eventBBG方法时: LooperUtil.call(this,&quot;eventBBG&quot;);
 */
public class LooperUtil {
    private static Handler mainHandler;
    private static HashMap<Class<?>, ArrayList<Method>> methodCache;

    static {
        methodCache = new HashMap<Class<?>, ArrayList<Method>>();
    }

    /**
     * 方法执行工具类, 对象的方法名以BG或UI结尾的方法，将会在bg线程(new Thread)和ui线程(主线程)中执行它<br/>
     * 使用者需要自己找出那些方法以BG而UI。<br/>
     * 比如: <br/>
     * private void eventAUI(){<br/>
     * //TODO do something in ui thread<br/>
     * }<br/>
     * private void eventBBG(){<br/>
     * //TODO do something in bg thread<br/>
     * }<br/>
     * 要以ui线程(主线程)执行eventAUI方法时: LooperUtil.call(this,&quot;eventAUI&quot;);<br/>
     * 要以bg线程执行eventBBG方法时: LooperUtil.call(this,&quot;eventBBG&quot;);
     *
     * @param object     被执行的对象
     * @param methodName 要执行的方法名
     * @param args       方法调用的参数
     */
    public static synchronized void call(Object object, String methodName, Object... args) {
        if (object == null) {
            return;
        }
        Class<?> cls = object.getClass();
        ArrayList<Method> methods;
        methods = methodCache.get(cls);
        if (methods == null) {
            methods = new ArrayList<Method>();
            // getDeclaredMethods covers only the runtime class itself, so suffixed methods
            // inherited from a superclass are never found. The cache is filled even when the name
            // turns out null or invalid.
            for (Method m : cls.getDeclaredMethods()) {
                String add = m.getName();
                if (add.endsWith("UI") || add.endsWith("BG")) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
            methodCache.put(cls, methods);
        }
        if (methodName == null) {
            return;
        }
        boolean runInUI = true;
        // A name ending in neither suffix returns below without running anything.
        if (methodName.endsWith("UI")) {
            runInUI = true;
        } else if (methodName.endsWith("BG")) {
            runInUI = false;
        } else {
            return;
        }
        Method method = null;
        for (Method m : methods) {
            // Matching is by name only, so with overloads the first declared match is used and
            // args must fit it.
            if (m.getName().equals(methodName)) {
                method = m;
                break;
            }
        }
        if (method == null) {
            // An unknown name throws only in debug mode; otherwise the call is silently dropped.
            if (LogUtil.isDebug()) {
                throw new UnsupportedOperationException("looperUtil err className:" + object.getClass().getSimpleName() + ",methodName:" + methodName);
            }
        } else {
            Runnable run = new MethodInvoker(object, method, args);
            if (runInUI) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                mainHandler.post(run);
            } else {
                new Thread(run).start();
            }
        }
    }

    private static class MethodInvoker implements Runnable {
        private Object target;
        private Method method;
        private Object[] args;

        public MethodInvoker(Object object, Method method, Object[] args) {
            this.method = method;
            this.args = args;
            target = object;
        }

        @Override
        public void run() {
            try {
                // Exceptions from the target arrive wrapped in InvocationTargetException. Like
                // wrong arguments, they are printed, not rethrown to the caller.
                method.invoke(target, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
