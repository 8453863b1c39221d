package com.ixnorel.lib.common.view;

import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Messages one under the other, each shown while its condition holds. */
public class PnlMessages extends JPanel {

	private static final long serialVersionUID = 1L;
	private final List<PnlMessage> mMessages;

	/** Create the panel. */
	public PnlMessages(List<PnlMessage> messages) {
		mMessages = messages;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		messages.forEach(this::add);
		update();
	}

	/** Show the messages whose condition holds and hide the others. */
	public void update() {
		SwingUtilities.invokeLater(() -> {
			mMessages.forEach(m -> m.setVisible(m.isConditionTrue()));
			revalidate();
		});
	}
}
