package com.pririria.location.engine;

/**
 * Told of each change of the serving cell or of its signal strength.
 */
public interface OnCellinfoChangeListener {
    /**
     * HxGSMCellEngine calls this only with a non-null Cellinfo.
     */
    void onCellinfoChange(Cellinfo result);
}
