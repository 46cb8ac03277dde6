package com.midadex.itl.recordstore.forge;

/**
 * The type of read that the Record Store source should perform.
 */
public enum ReadType
{
    /**
     * BASELINE reads all records up to the latest committed generation. DELTA reads from the
     * client's last read generation up to that one.
     */
    BASELINE, DELTA
}
