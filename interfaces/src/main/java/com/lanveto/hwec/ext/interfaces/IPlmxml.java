package com.lanveto.hwec.ext.interfaces;

import com.lanveto.hwec.common.PDMConnErrorHandler;
import com.lanveto.hwec.plmxml.bindings.PLMXMLType;

import java.io.File;
import java.net.URL;

/** 
 * The collectivity of the methods of this API can be used to manage data given in PLMXML format.
 */
public interface IPlmxml {
    
    /**
     * Validates the PLMXML file.
     * @param plmxml - The file of the PLMXML.
     * @param errorHandler - The errorHandler of the PLMXML error handler.
     */
    public void validate(final File plmxml, final PDMConnErrorHandler errorHandler);

    /**
     * Validates the PLMXML file given by URL.
     * @param plmxml - The URL of the PLMXML.
     * @param errorHandler - The errorHandler of the PLMXML error handler.
     */
    public void validate(final URL plmxml, final PDMConnErrorHandler errorHandler);

    /**
     * Validates the PLMXML represented as PLMXMLType instance.
     * @param plmxmlTop - The PLMXMLType instance of the PLMXML.
     * @param errorHandler - The errorHandler of the PLMXML error handler.
     */
    public void validate(final PLMXMLType plmxmlTop, final PDMConnErrorHandler errorHandler);

    /**
     * Updates the PLMXML given as File instance.
     * @param plmxml - The File of the PLMXML to be updated.
     * @param errorHandler - The errorHandler of the PLMXML error handler.
     */
    public void update(final File plmxml, final PDMConnErrorHandler errorHandler);

    /**
     * Updates the PLMXML given as URL instance.
     * @param plmxml - The URL of the PLMXML to be updated.
     * @param errorHandler - The errorHandler of the PLMXML error handler.
     */
    public void update(final URL plmxml, final PDMConnErrorHandler errorHandler);

    /**
     * Updates the PLMXML given as PLMXMLType instance.
     * @param plmxmlTop - The PLMXMLType instance of the PLMXML to be updated.
     * @param errorHandler - The errorHandler of the PLMXML error handler.
     */
    public void update(final PLMXMLType plmxmlTop, final PDMConnErrorHandler errorHandler);

}
