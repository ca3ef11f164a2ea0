package ui.tray;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * An implementation of a {@link TrayIcon} which allows for a {@link JPopupMenu}
 * to be shown when the trayicon is clicked.
 */
public class PopupTrayIcon extends TrayIcon {
	
	/*
	 * FIELDS
	 */
	
	/**
	 * The menu to display when the trayicon is clicked
	 */
	private JPopupMenu popupMenu;
	
	/**
	 * A dummy dialog used to place the popup menu in it.
	 * This object is shared by every trayicon
	 */
	private static JDialog trayDialog = new JDialog((Frame)null,"TrayDialog");
	
	/**
	 * A listener that detects when the {@link JPopupMenu} is closed.
	 * It is shared by every associated {@link JPopupMenu}     
	 */
	private static PopupMenuListener popupListener;
	
	
	/**
	 * Static block to set the properties of the dummy dialog and create the shared listener
	 */
	static {
		// Undecorated, so no title bar or frame shows at the click point.
		trayDialog.setUndecorated(true);
		trayDialog.setAlwaysOnTop(true); //Always on top, so it is not placed behind another window
		
		// One listener serves every attached menu. Whichever menu closes or is cancelled hides the
		// shared dialog.
		popupListener = new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {//When the popup menu disappears, hide the dialog
				trayDialog.setVisible(false);
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				trayDialog.setVisible(false);
			}
		};
	}
	
	
	
	/*
	 * CONSTRUCTORS 
	 */
	
	/**
	 * Creates a new PopupTrayIcon with no menu attached yet
	 * @param image
	 */
	public PopupTrayIcon(Image image) {
		super(image);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				PopupTrayIcon.this.showPopup(e);
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				PopupTrayIcon.this.showPopup(e);
			}
		});
	}
	
	/**
	 * Creates a new PopupTrayIcon with no menu attached yet
	 * @param image
	 * @param tooltip
	 */
	public PopupTrayIcon(Image image, String tooltip) {
		super(image, tooltip);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				PopupTrayIcon.this.showPopup(e);
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				PopupTrayIcon.this.showPopup(e);
			}
		});
	}
	
	/**
	 * Creates a new PopupTrayIcon, with the given menu attached
	 * @param image
	 * @param tooltip
	 * @param menu
	 */
	public PopupTrayIcon(Image image, String tooltip, JPopupMenu menu) {
		this(image, tooltip);
		popupMenu = menu;
		if (menu != null)
			menu.addPopupMenuListener(popupListener);
	}
	
	
	
	/*
	 * SHOW MENU
	 * 
	 * The main feature, implemented using a dummy dialog
	 */
	
	private void showPopup(MouseEvent e) {
		// Both press and release reach here because platforms differ on which one is the popup
		// trigger. Nothing is shown while no menu is set.
		if (e.isPopupTrigger() && popupMenu != null) {
			//Determine where to place the menu.  The normal way will result in the menu being placed above the tray.
			//In case there is no tray at the top, the menu will be positioned downwards.
	        Dimension size = popupMenu.getPreferredSize();
			// Example: for a 100-pixel-tall menu, a click at y 900 puts the dialog at 800 so the
			// menu sits above the click. A click at y 20 gives -80, so the dialog stays at 20 and
			// the menu opens downward.
			int adjustedY = e.getY()-size.height;
			trayDialog.setLocation(e.getX(), adjustedY < 0 ? e.getY() : adjustedY);		
			
			//Show the dialog and the menu
			trayDialog.setVisible(true);
			// The menu is placed relative to the dialog's content pane, so moving the dialog moves
			// the menu.
			popupMenu.show(trayDialog.getContentPane(),0,0);
			
			//Make sure the menu is on top
			trayDialog.toFront();
		}
	}
	

	/*
	 * TRIVIAL GETTERS/SETTERS
	 */
	
	public JPopupMenu getJPopupMenu() {
		return popupMenu;
	}
	
	public void attachPopupMenu(JPopupMenu menu) {
		// Detach from the previous menu so its later closing no longer hides the dialog.
		if (popupMenu != null)
			popupMenu.removePopupMenuListener(popupListener); //Remove current listener
		popupMenu = menu;
		// menu must not be null here; it is dereferenced without a check.
		menu.addPopupMenuListener(popupListener);			  //Set new listener
	}
}
