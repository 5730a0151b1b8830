package com.lanveto.hwec.ext.interfaces;

import com.lanveto.hwec.common.PDMConnErrorHandler;
import com.lanveto.udm.schema.udm2.UDMCType;

import java.io.File;

/**
 * The collectivity of the methods of this API can be used to map data from one System to another.
 */
public interface IUdm {
    
    /**
     * Performs the post-operation for the given source and target files.
     * @param source - The source of the operation.
     * @param target - The target of the operation.
     * @param errorHandler - The errorHandler of the PDM connector error handler.
     */
    public void postOp(final File source, final File target, final PDMConnErrorHandler errorHandler);

    /**
     * Performs the post-operation for the given source and target files.
     * @param source - The source of the operation.
     * @param target - The target of the operation.
     * @return - The error handler of the PDM connector.
     */
    public PDMConnErrorHandler postOp(final File source, final File target);

    /**
     * Performs the post-operation for the given source and target UDMCType instances.
     * @param source - The source of the operation.
     * @param target - The UDMCType target of the operation.
     * @param errorHandler - The errorHandler of the PDM connector error handler.
     */
    public void postOp(final UDMCType source, final UDMCType target, final PDMConnErrorHandler errorHandler);
    
    /**
     * Performs the post-operation for the given source and target UDMCType instances.
     * @param source - The source of the operation.
     * @param target - The UDMCType target of the operation.
     * @return - The error handler of the PDM connector.
     */
    public PDMConnErrorHandler postOp(final UDMCType source, final UDMCType target);
    
}
