/*
 * Runs one command line against a window's session and writes any reply other than "No" to the
 * output stream. A "CHILDWND:<id>:" prefix sends the command to that window instead, or logs and
 * drops it when the id is unknown or zero. Dialog commands run on a new thread; all others run
 * inside the constructor.
 */
import java.io.PrintStream;

class CommandThread
    extends Thread
{

    public CommandThread(ClientWindow window, String line, PrintStream out)
    {
        owner = window;
        output = out;
        command = line;
        ClientWindow clientWindow = owner;
        if(command.startsWith("CHILDWND:")) {
            // The id ends at the first colon after the 9-character prefix, so "CHILDWND:12:beep"
            // gives window 12 and command "beep".
            int colon = command.indexOf(":", 9);
            int windowId = Integer.parseInt(command.substring(9, colon));
            clientWindow = ClientWindow.findWindowById(windowId);
            if(clientWindow == null || windowId == 0) {
                System.out.println("no wnd with prt=[" + windowId + "] command=" + command);
                return;
            }
            command = command.substring(colon + 1);
            owner = clientWindow;
        }
        if(command.startsWith("showColorDialog") || command.startsWith("confirm") || command.startsWith("yesNo")) {
            start();
        } else {
            run();
        }
    }

    public void run()
    {
        if(command.endsWith("\r\n")) {
            command = command.substring(0, command.length() - 2);
        }
        String reply = owner.session.processCommand(command);
        if(!reply.equals("No")) {
            output.println(reply + "\r\n");
            output.flush();
        }
    }

    ClientWindow owner;
    String command;
    PrintStream output;
}
