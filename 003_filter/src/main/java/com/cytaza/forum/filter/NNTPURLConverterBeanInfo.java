/*
 * Describes NNTPURLConverter's configurable properties by name and resolves its class by name on
 * first request, caching it in a static field.
 */
package com.cytaza.forum.filter;

import com.cytaza.forum.util.JiveBeanInfo;

public class NNTPURLConverterBeanInfo extends JiveBeanInfo {

	/**
	 * Each name matches a getter and setter pair on NNTPURLConverter.
	 */
	public static final String[] PROPERTY_NAMES = {
		"filteringSubject",
		"filteringBody",
		"newWindowEnabled",
        "googleLinksAllowed",
        "internalLinkURL"
		};

	static Class converterClass;

	public Class getBeanClass() {
		return converterClass == null
			? (converterClass =
			classForName("com.cytaza.forum.filter.NNTPURLConverter"))
			: converterClass;
	}
	public String[] getPropertyNames() {
		return PROPERTY_NAMES;
	}
	public String getName() {
		return "NNTPURLConverter";
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch(java.lang.ClassNotFoundException e) {
			// Rethrown as an unchecked Error, so callers need no checked handling.
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
