/*
 * Stand-in for the array helper under the names the app calls: it reverses the gallery's file
 * names in place, handing on to Commons Lang's ArrayUtils.
 */

package org.a.a.a;

import org.apache.commons.lang3.ArrayUtils;

public class a {
	public static void a(Object[] array) {
		ArrayUtils.reverse(array);
	}
}
