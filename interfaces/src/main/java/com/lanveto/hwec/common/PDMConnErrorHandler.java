package com.lanveto.hwec.common;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * The error handler of the PDM connector: keeps every warning and error of an operation for the caller to read.
 * A fatal error is kept as an error.
 */
public class PDMConnErrorHandler implements ErrorHandler {

    private final List<SAXParseException> warnings = new ArrayList<SAXParseException>();

    private final List<SAXParseException> errors = new ArrayList<SAXParseException>();

    @Override
    public void warning(final SAXParseException exception) {
        warnings.add(exception);
    }

    @Override
    public void error(final SAXParseException exception) {
        errors.add(exception);
    }

    @Override
    public void fatalError(final SAXParseException exception) {
        errors.add(exception);
    }

    /**
     * @return - The warnings, in the order they came.
     */
    public List<SAXParseException> getWarnings() {
        return warnings;
    }

    /**
     * @return - The errors and fatal errors, in the order they came.
     */
    public List<SAXParseException> getErrors() {
        return errors;
    }
}
