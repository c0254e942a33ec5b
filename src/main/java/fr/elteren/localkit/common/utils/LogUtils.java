package fr.elteren.localkit.common.utils;

/**
 * As there is no easy way to see the calling method name, this method directly returns class.methodName(line) of the caller. 
 *
 */
public class LogUtils {

	public static String getCurrentMethodName(Object... arguments) {
		Exception ex = new Exception();
		// Index 1 is the caller, because index 0 is this method itself; an extra wrapper in
		// between would report the wrong frame.
		StackTraceElement stackTraceElement = ex.getStackTrace()[1];
		String args = "";
		// Each argument is followed by a space, so a non-empty list leaves a trailing space and
		// null prints as "null".
		for (Object argument : arguments) {
			args += argument + " ";
		}
		return stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "(" + stackTraceElement.getLineNumber() + ") " + args;
	}
}
