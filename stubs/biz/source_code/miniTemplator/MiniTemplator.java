/*
 * Stand-in for the outside MiniTemplator library, written from this project's calls: replaces each
 * ${name} of a template text by the value set for it.
 */
package biz.source_code.miniTemplator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiniTemplator {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

	/** What a template is made from. */
	public static class TemplateSpecification {
		public String templateText;
	}

	/** Thrown when a variable is set that the template does not hold. */
	public static class VariableNotDefinedException extends RuntimeException {
		public VariableNotDefinedException(String name) {
			super("Variable \"" + name + "\" not defined in template.");
		}
	}

	private final String templateText;
	private final Map<String, String> values = new HashMap<String, String>();

	public MiniTemplator(TemplateSpecification spec) throws IOException {
		// Only templateText is read here; the library loads templateFileName when the text is
		// null.
		if (spec.templateText == null) {
			throw new IOException("No template text.");
		}
		this.templateText = spec.templateText;
		Matcher matcher = VARIABLE.matcher(templateText);
		while (matcher.find()) {
			values.put(matcher.group(1), "");
		}
	}

	public void setVariable(String name, String value) {
		if (!values.containsKey(name)) {
			throw new VariableNotDefinedException(name);
		}
		values.put(name, value);
	}

	public String generateOutput() {
		StringBuffer output = new StringBuffer();
		Matcher matcher = VARIABLE.matcher(templateText);
		while (matcher.find()) {
			matcher.appendReplacement(output, Matcher.quoteReplacement(values.get(matcher.group(1))));
		}
		matcher.appendTail(output);
		return output.toString();
	}
}
