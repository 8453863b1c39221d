package com.ixnorel.lib.common.view;

import java.awt.BorderLayout;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/** A message, a title and a text, shown only while its condition holds. */
public class PnlMessage extends JPanel {

	private static final long serialVersionUID = 1L;
	private final BooleanSupplier mCondition;

	/** Create the message. */
	public PnlMessage(String title, String text, BooleanSupplier condition) {
		mCondition = condition;
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(title));
		add(new JLabel("<html>" + text + "</html>"));
	}

	/** Does the condition hold. */
	public boolean isConditionTrue() {
		return mCondition.getAsBoolean();
	}
}
