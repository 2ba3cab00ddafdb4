// Stands in for the host platform, the collaboration client that loads sharedlets: an example that does
// the host's part for the communication sharedlet and shows its view in a window.
package com.zenvotro.sharedlet;

import com.zenvotro.commsharedlet.CommunicationControlView;
import com.zenvotro.commsharedlet.CommunicationSessionLogic;
import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ExampleHost {
	/** The first argument is this user's ID; the system's user name when none is given. */
	public static void main(String[] args) {
		String userID = args.length > 0 ? args[0] : System.getProperty("user.name");
		Context ctx = ContextManager.getInitialContext();
		ctx.bind("services/SessionManager", new SessionManager(new User(new UserID(userID))));
		CapabilitiesManager capabilities = new CapabilitiesManager();
		capabilities.setCapable("application/x-sharedlet-communication", "talk", true);
		ctx.bind("services/CapabilitiesManager", capabilities);
		ctx.bind("services/CommunicationService", new CommunicationService());

		// The session logic goes first: it creates the stream that the view only looks up.
		CommunicationSessionLogic logic = new CommunicationSessionLogic();
		logic.init(ctx);

		SwingUtilities.invokeLater(() -> {
			SharedletView view = new CommunicationControlView();
			JFrame frame = new JFrame(view.getID());
			frame.getContentPane().add(view.getRenderer("application/java").getComponent());
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					view.deactivate();
					logic.shutdown();
					System.exit(0);
				}
			});
			frame.pack();
			frame.setVisible(true);
		});
	}
}
