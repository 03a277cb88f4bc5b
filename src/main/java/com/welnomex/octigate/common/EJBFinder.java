package com.welnomex.octigate.common;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Finds the homes of other beans through the calling bean's ejb-refs, java:comp/env/ejb/NAME.
 */
public class EJBFinder {
	private static final EJBFinder INSTANCE = new EJBFinder();

	public static EJBFinder getInstance() {
		return INSTANCE;
	}

	public Object findEJBHome(String name, Class homeClass)
			throws NamingException {
		return homeClass.cast(new InitialContext().lookup("java:comp/env/ejb/"
				+ name));
	}
}
