import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs an ssh command line ("executeDOSprog" with a command starting with "ssh ") as a local
 * process; a non-empty argument is passed as one more argument. The process shares the client's
 * console.
 */
class SshLauncher
{
	public SshLauncher(String cmd, String arg)
	{
		List<String> command = new ArrayList<String>(Arrays.asList(cmd.trim().split("\\s+")));
		if ((arg != null) && !arg.equals(""))
			command.add(arg);
		try {
			new ProcessBuilder(command).inheritIO().start();
		} catch (Exception e) {
			System.out.println("Cannot run [" + cmd + "]: " + e);
		}
	}
}
