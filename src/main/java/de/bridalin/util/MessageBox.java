/*
 * Wraps JOptionPane in two helpers: a question that returns the chosen option and a notice titled
 * Hinweis.
 */
package de.bridalin.util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MessageBox {

	/**
	 * Zeigt eine Frage und liefert die Antwort, z.B. JOptionPane.YES_OPTION
	 */
	public static int showConfirm(Component parent, String message, String title, int messageType, int optionType) {
		// JOptionPane takes the option type before the message type, so the two arguments are
		// passed in swapped order.
		return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
	}

	public static void showMessage(String message) {
		JOptionPane.showMessageDialog(null, message, "Hinweis", JOptionPane.INFORMATION_MESSAGE);
	}
}
