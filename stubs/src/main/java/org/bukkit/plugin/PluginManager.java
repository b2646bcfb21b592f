// Stands in for the Spigot server API.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();

	/**
	 * The plugin argument and any EventPriority or ignoreCancelled setting are ignored, so
	 * handlers run in the order that getMethods and registration give.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
				handlers.put(method, listener);
			}
		}
	}

	/** Calls each handler whose parameter takes the event; a handler's exception is reported. */
	public void callEvent(Object event) {
		for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
			Method method = handler.getKey();
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler.getValue(), event);
				} catch (InvocationTargetException e) {
					System.out.println("Could not pass " + event.getClass().getSimpleName() + " to " + method.getName() + ": " + e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
