// Stand-in for Crashlytics' CustomEvent (com.crashlytics.android.answers): not served by any registry here; a named event with attributes, only logged.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
	private final String name;
	private final Map<String, Object> attribute = new LinkedHashMap<>();

	public CustomEvent(String name) {
		this.name = name;
	}

	public CustomEvent putCustomAttribute(String key, Number value) {
		attribute.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return name + " " + attribute;
	}
}
