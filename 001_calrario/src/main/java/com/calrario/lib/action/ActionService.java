package com.calrario.lib.action;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The actions that AppServer serves, by name "<Holder>/<Action>".
 */
public class ActionService {

	/**
	 * A concurrent map, because requests look names up on many threads. A name added twice keeps
	 * the last class.
	 */
	private static Map<String, Class<? extends Action>> _actions = new ConcurrentHashMap<String, Class<? extends Action>>();

	/**
	 * Registers each public static nested class of the holder that implements Action.
	 */
	public static void addAction(Object holder) {
		for (Class<?> clazz : holder.getClass().getClasses()) {
			// Only static classes, because AppServer creates each with newInstance() and an inner
			// class has no outer instance to take.
			if (Action.class.isAssignableFrom(clazz) && Modifier.isStatic(clazz.getModifiers())) {
				// The key is holder class and nested class by simple name, e.g.
				// "CacheUtilAdmin/ResetJob".
				_actions.put(holder.getClass().getSimpleName() + "/" + clazz.getSimpleName(), clazz.asSubclass(Action.class));
			}
		}
	}

	/**
	 * Returns null when no action has that name.
	 */
	public static Class<? extends Action> getAction(String name) {
		return _actions.get(name);
	}
}
