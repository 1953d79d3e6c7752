/*
 * Wraps Java reflection to look up fields and methods, force them accessible, and invoke methods
 * by name, with the argument types choosing the overload. invoke and invokeStatic build a
 * signature from the runtime classes of the arguments, pass it to findMatchingMethod, and call the
 * method it returns. findClasses reads the class names in the app's APK dex file, loads those
 * under a package prefix and keeps the ones a predicate accepts. findClassesWithAnnotation
 * supplies a predicate that checks for annotations.
 */
package net.zenvevik.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.zenvevik.core.functions.Function1;

@SuppressWarnings("unused")
public class Reflection {

	/**
	 * declared picks getDeclaredField (any visibility, this class only) or getField (public only,
	 * inherited included). A missing field gives null instead of an exception.
	 */
	public static Field getAccessibleField(Class<?> cls, boolean declared, String name) {
		try {
			Field field = declared ? cls.getDeclaredField(name) : cls.getField(name);
			if (!field.isAccessible())
				field.setAccessible(true);
			return field;

		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	public static Method getAccessibleMethod(Class<?> cls, boolean declared, String name, Class<?>... parameterTypes) {
		try {
			Method method = declared ? cls.getDeclaredMethod(name, parameterTypes) : cls.getMethod(name, parameterTypes);
			if (!method.isAccessible())
				method.setAccessible(true);
			return method;

		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Returns the first method whose name matches, whose return type fits returnType (null skips
	 * this check), and whose parameters accept the given types in order. Returns null if none
	 * does. When several overloads fit, the order of the reflection array decides which one wins.
	 */
	public static Method findMatchingMethod(Class<?> cls, boolean declared, String name, Class<?> returnType, Class<?>... parameterTypes) {

		Method[] methods = declared ? cls.getDeclaredMethods() : cls.getMethods();
		for (Method method : methods) {
			if (method.getName().equals(name)) {
				if (returnType != null && !returnType.isAssignableFrom(method.getReturnType()))
					continue;

				Class<?>[] types = method.getParameterTypes();

				if (types.length != parameterTypes.length)
					continue;

				// a null argument type matches any non-primitive parameter
				boolean found = true;
				for (int i = 0; i < types.length; i++) {
					if (parameterTypes[i] == null) {
						if (!types[i].isPrimitive())
							continue;
						else {
							found = false;
							break;
						}
					} else if (types[i].isPrimitive()) {
						// A wrapper argument fits a primitive parameter only when it unboxes to
						// exactly that type: Integer.class matches int but not long, because
						// widening is not checked.
						if (types[i] != getPrimitiveType(parameterTypes[i])
								&& !types[i].isAssignableFrom(parameterTypes[i])) {
							found = false;
							break;
						}
					} else if (!types[i].isAssignableFrom(parameterTypes[i])) {
						found = false;
						break;
					}
				}

				if (!found)
					continue;

				return method;
			}
		}

		return null;
	}

	public static boolean classExists(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException ignored) {
		}
		return false;
	}

	public static Class<?> getPrimitiveType(Class<?> cls) {
		if (cls.equals(Boolean.class)) {
			return Boolean.TYPE;
		} else if (cls.equals(Integer.class)) {
			return Integer.TYPE;
		} else if (cls.equals(Long.class)) {
			return Long.TYPE;
		} else if (cls.equals(Short.class)) {
			return Short.TYPE;
		} else if (cls.equals(Float.class)) {
			return Float.TYPE;
		} else if (cls.equals(Double.class)) {
			return Double.TYPE;
		} else if (cls.equals(Byte.class)) {
			return Byte.TYPE;
		} else if (cls.equals(Character.class)) {
			return Character.TYPE;
		}
		// Returns null for anything other than the eight wrapper classes, including the primitive
		// classes themselves.
		return null;
	}

	public static Class<?>[] getObjectClasses(Object... args) {
		Class<?>[] classes = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			// A null argument gives a null entry, which findMatchingMethod treats as fitting any
			// non-primitive parameter.
			if (args[i] != null)
				classes[i] = args[i].getClass();
			else
				classes[i] = null;
		}
		return classes;
	}

	public static Object invoke(Object object, String methodName, Object... args) {
		// object must not be null. The lookup uses only the methods declared by its runtime class,
		// so inherited methods are not found.
		Class<?> cls = object.getClass();
		return invoke(cls, object, methodName, getObjectClasses(args), args);
	}

	public static Object invokeStatic(Class<?> cls, String methodName, Object... args) {
		return invoke(cls, null, methodName, getObjectClasses(args), args);
	}

	public static Object invoke(Class<?> cls, Object object, String methodName, Class<?>[] signature, Object... args) {
		try {
			// If no method matches, method is null and the next line throws NullPointerException.
			Method method = findMatchingMethod(cls, true, methodName, null, signature);
			method.setAccessible(true);
			return method.invoke(object, args);

		} catch (InvocationTargetException | IllegalAccessException e) {
			// An exception thrown by the invoked method arrives wrapped in
			// InvocationTargetException and is rethrown inside this RuntimeException.
			throw new RuntimeException(e);
		}
	}

	@SafeVarargs
	public static List<Class<?>> findClassesWithAnnotation(final Context context, String packagePrefix, final Class<? extends Annotation>... annotations) {
		return findClasses(context, packagePrefix, new Function1<Class<?>, Boolean>() {
			@Override
			public Boolean call(Class<?> aClass) {
				// Accepts a class that carries any one of the given annotations; with no
				// annotations, no class is accepted.
				for (Class<? extends Annotation> annotation : annotations) {
					if (aClass.isAnnotationPresent(annotation))
						return true;
				}
				return false;
			}
		});
	}

	public static List<Class<?>> findClasses(Context context, String packagePrefix, Function1<Class<?>, Boolean> included) {
		ApplicationInfo pi = context.getApplicationInfo();
		// sourceDir is the path of the installed base APK, whose dex entries give the app's class
		// names.
		String apkPath = pi.sourceDir;

		List<Class<?>> classes = null;
		try {
			classes = new ArrayList<Class<?>>();

			DexFile dexFile = new DexFile(apkPath);
			for (Enumeration<String> iterator = dexFile.entries(); iterator.hasMoreElements(); ) {
				String className = iterator.nextElement();

				// A null prefix keeps every class. The test is a plain string prefix, so "com.a"
				// also admits "com.ab.X".
				if (packagePrefix != null && !className.startsWith(packagePrefix))
					continue;

				try {
					// A class that cannot be found by the app's class loader is skipped without
					// notice.
					Class<?> scanClass = context.getClassLoader().loadClass(className);
					if (scanClass == null)
						continue;
					if (included.call(scanClass))
						classes.add(scanClass);
				} catch (ClassNotFoundException ignored) {
				}
			}
		} catch (IOException e) {
			Logger.e(e);
			// Returns null rather than an empty list when the dex file cannot be read, so callers
			// must check for null.
			return null;
		}
		return classes;
	}
}
