package com.ixnorel.lib.modbus.view;

import com.ixnorel.lib.modbus.model.ModbusField;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/** A round LED and its label, lit in its colour while its field is not zero. */
public class PnlMbLed extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final int SIZE = 14;
	private final Color mColor;
	private final ModbusField mField;

	/** Create the LED. */
	public PnlMbLed(String label, Color color, ModbusField field) {
		mColor = color;
		mField = field;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel lbl = new JLabel(label);
		lbl.setBorder(new EmptyBorder(0, SIZE + 4, 0, 0));
		add(lbl);
		field.addListener(() -> SwingUtilities.invokeLater(this::repaint));
	}

	/** Is the LED lit. */
	public boolean isLit() {
		return mField.getValue() != 0;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(isLit() ? mColor : Color.GRAY);
		g.fillOval(6, (getHeight() - SIZE) / 2, SIZE, SIZE);
	}
}
