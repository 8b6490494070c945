/*
 * Sets a socket's receive buffer to 20000 bytes, printing a message on failure.
 */
import java.net.Socket;
import java.net.SocketException;

class SocketConfigurer {

	public SocketConfigurer(Socket socket) {
		try {
			socket.setReceiveBufferSize(20000);
		}
		catch (SocketException e) {
			System.out.println("Error setting Recv buffer size");
		}
	}

}
