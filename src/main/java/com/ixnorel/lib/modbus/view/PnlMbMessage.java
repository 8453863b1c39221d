package com.ixnorel.lib.modbus.view;

import com.ixnorel.lib.common.view.PnlMessage;
import com.ixnorel.lib.modbus.model.ModbusField;

/** A message shown while its field is not zero. */
public class PnlMbMessage extends PnlMessage {

	private static final long serialVersionUID = 1L;

	/** Create the message. */
	public PnlMbMessage(String title, String text, ModbusField field) {
		super(title, text, () -> field.getValue() != 0);
	}
}
