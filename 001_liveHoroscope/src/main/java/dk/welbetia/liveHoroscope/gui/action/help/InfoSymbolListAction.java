package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.InfoSymbolListDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Denne Action sørger for at et vindue med Symbol Tabellen bliver vist for brugeren.
 */
public class InfoSymbolListAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private InfoSymbolListDialog infoSymbolListDialog;
	
	public InfoSymbolListAction(LiveHoroscope gui) {
		super("Vis Symboloversigt");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		// The symbol table dialog is created on the first click and then kept. Every later click
		// shows that same window instead of building another.
		if (infoSymbolListDialog == null) {
			infoSymbolListDialog = new InfoSymbolListDialog();
		}
		infoSymbolListDialog.setVisible(true);
	}

	/**
	 * Lukker vinduet.
	 */
	public void dispose() {
		if (infoSymbolListDialog != null) {
			infoSymbolListDialog.dispose();
		}
	}
}
