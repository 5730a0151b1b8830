package com.lanveto.hwec.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Reads the translator settings from plmxmludm.properties on the class path, once: the delimiters of
 * values stored in UDM metadata, the PLMXML form attribute types, and the PLMXML data type of each UDM
 * attribute type.
 */
public class PLMXMLUDMConfigReader {

	/**
	 * Export modes of the translator; any other mode creates new entities.
	 */
	public enum PLMXMLExportModeValues {
		exportAll
	}

	private static PLMXMLUDMConfigReader instance;

	private final Properties settings = new Properties();

	private PLMXMLUDMConfigReader() {
		try (InputStream in = PLMXMLUDMConfigReader.class.getResourceAsStream("/plmxmludm.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized PLMXMLUDMConfigReader getInstance() {
		if (instance == null) {
			instance = new PLMXMLUDMConfigReader();
		}
		return instance;
	}

	/**
	 * @return the delimiter that encloses each value stored in UDM metadata
	 */
	public static String GetUdmxmlStoredValueDelimiter() {
		return getInstance().settings.getProperty("udmxml.storedValueDelimiter");
	}

	/**
	 * @return the delimiter between the items of a list attribute value, or null when none is set
	 */
	public static String GetUdmxmlAttribDelimiter() {
		return getInstance().settings.getProperty("udmxml.attribDelimiter");
	}

	/**
	 * @param attribName - the name of the form attribute
	 * @return its PLMXML form attribute type, such as "List", or null when none is set
	 */
	public String GetPLMXMLFormAttribType(String attribName) {
		return settings.getProperty("plmxml.formAttribType." + attribName);
	}

	/**
	 * @param udmType - the UDM attribute type
	 * @return the PLMXML UserValueDataType value that it maps to, or null when none is set
	 */
	public String GetPLMXMLDataType(String udmType) {
		return settings.getProperty("plmxml.dataType." + udmType);
	}
}
