/*
 * Reflection helpers that turn lookup failures into null instead of exceptions. Each method
 * returns null at once when CrashShieldHandler.isObjectReported is true for ReflectUtils. It
 * swallows the expected not-found exception, and passes any other Throwable to
 * CrashShieldHandler.handleThrowable before returning null, so callers must check for null.
 */
package iap.util

import android.content.Context
import crash.shield.CrashShieldHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

internal object ReflectUtils {
    @JvmStatic
    fun findClass(className: String): Class<*>? {
        if (CrashShieldHandler.isObjectReported(ReflectUtils::class.java)) {
            return null
        }
        try {
            try {
                // Class.forName uses the loader of ReflectUtils and runs the target class's static
                // initializers.
                return Class.forName(className)
            } catch (e: ClassNotFoundException) {
                // empty
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, ReflectUtils::class.java)
        }
        return null
    }

    @JvmStatic
    fun findClassByLoader(context: Context, className: String): Class<*>? {
        if (CrashShieldHandler.isObjectReported(ReflectUtils::class.java)) {
            return null
        }
        try {
            try {
                // Looks the class up through the given context's class loader; loadClass does not
                // run static initializers.
                return context.classLoader.loadClass(className)
            } catch (e: ClassNotFoundException) {
                // empty
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, ReflectUtils::class.java)
        }
        return null
    }

    @JvmStatic
    fun findDeclaredMethod(
        clazz: Class<*>,
        methodName: String,
        vararg parameterTypes: Class<*>,
    ): Method? {
        if (CrashShieldHandler.isObjectReported(ReflectUtils::class.java)) {
            return null
        }
        try {
            try {
                // Matches methods of any visibility declared on clazz itself; inherited methods
                // are not found.
                return clazz.getDeclaredMethod(methodName, *parameterTypes)
            } catch (e: NoSuchMethodException) {
                // empty
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, ReflectUtils::class.java)
        }
        return null
    }

    @JvmStatic
    fun findMethod(
        clazz: Class<*>,
        methodName: String,
        vararg parameterTypes: Class<*>,
    ): Method? {
        if (CrashShieldHandler.isObjectReported(ReflectUtils::class.java)) {
            return null
        }
        try {
            try {
                // Finds public methods only, including those inherited from superclasses and
                // interfaces.
                return clazz.getMethod(methodName, *parameterTypes)
            } catch (e: NoSuchMethodException) {
                // empty
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, ReflectUtils::class.java)
        }
        return null
    }

    @JvmStatic
    fun invokeMethod(
        clazz: Class<*>, method: Method, instance: Any?, vararg args: Any?,
    ): Any? {
        if (CrashShieldHandler.isObjectReported(ReflectUtils::class.java)) {
            return null
        }
        try {
            // An instance that is not a clazz throws ClassCastException here, which the outer
            // catch handles; a null instance invokes the method statically.
            val castedInstance = if (instance != null) clazz.cast(instance) else null
            try {
                // An exception thrown by the invoked method, an access failure and a void method
                // all yield null, so null alone does not tell them apart.
                return method.invoke(castedInstance, *args)
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, ReflectUtils::class.java)
        }
        return null
    }
}
