package com.ixnorel.lib.modbus.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Loads a device's Modbus table from a text resource: address;bit;name;scale;unit;access per line. */
public class ModbusTableLoader {

	private final List<ModbusField> mFields = new ArrayList<>();

	/** Load the table from a resource. */
	public ModbusTableLoader(String resource) {
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(getClass().getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] cols = line.split(";", -1);
				mFields.add(new ModbusField(cols[2], Integer.parseInt(cols[0]),
						cols[1].isEmpty() ? -1 : Integer.parseInt(cols[1]),
						Double.parseDouble(cols[3]), cols[4], cols[5].equals("RW")));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Get a field by its name, or null. */
	public ModbusField getFieldFromName(String name) {
		return mFields.stream().filter(f -> f.getName().equals(name)).findFirst().orElse(null);
	}

	/** Get all fields, in the table's order. */
	public List<ModbusField> getFields() {
		return mFields;
	}
}
