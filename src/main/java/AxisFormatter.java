import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats axis numbers with a printf-style format such as "%.4e", "%8.2f" or "%d", as the server
 * sends it with graph operation 4. Text around the conversion is kept. The format's own digit
 * count wins; precision gives the digits for a format that names none ("%e", "%f", "%g").
 */
class AxisFormatter {
	private static final Pattern SPEC = Pattern.compile(
			"%([-#+ 0,(]*)(\\d+)?(?:\\.(\\d+))?[hlLqjzt]*([diuoxXeEfFgGaA])");

	int precision = 2;
	String prefix = "";
	String suffix = "";
	String flags = "";
	String width = "";
	int digits = -1; // -1 = none given in the format
	char conversion = 'e';

	AxisFormatter(String printfFormat) {
		Matcher m = SPEC.matcher(printfFormat == null ? "" : printfFormat);
		if (m.find()) {
			prefix = printfFormat.substring(0, m.start());
			suffix = printfFormat.substring(m.end());
			flags = m.group(1);
			width = (m.group(2) == null) ? "" : m.group(2);
			digits = (m.group(3) == null) ? -1 : Integer.parseInt(m.group(3));
			conversion = m.group(4).charAt(0);
		}
	}

	String format(double value) {
		String spec = "%" + flags + width;
		Object arg;
		switch (conversion) {
		case 'd':
		case 'i':
		case 'u':
			spec += "d";
			arg = Long.valueOf(Math.round(value));
			break;
		case 'o':
		case 'x':
		case 'X':
			spec += conversion;
			arg = Long.valueOf(Math.round(value));
			break;
		default:
			spec += "." + (digits >= 0 ? digits : precision) + (conversion == 'F' ? 'f' : conversion);
			arg = Double.valueOf(value);
		}
		try {
			return String.format(Locale.ROOT, prefix + spec + suffix, arg);
		} catch (IllegalFormatException ex) { // flags that do not fit the conversion
			return String.valueOf(value);
		}
	}
}
